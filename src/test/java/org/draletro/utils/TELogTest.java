/*
 * Checks TELog. Lines at or above the set level are written to XMagic.log in the current log
 * folder once flush is called. Moving the folder sends later lines to a new file. A listener
 * receives every line with its numeric level. Each test saves the old folder and restores it, with
 * the default level and no listener, in finally, because TELog's state is static.
 */
package org.draletro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TELogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File file) throws Exception {
        // A missing file reads as empty, so contains checks fail instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void linesAtOrAboveTheLevelLandInTheLogFileAfterFlush() throws Exception {
        assertTrue(TELog.init());
        String oldDir = TELog.mLogDir;
        File dir = tmp.newFolder();
        try {
            TELog.setLogDirPath(dir.getPath());
            // At warning level, the info line below must not be written.
            TELog.setLevel(TELog.LOG_WARNING);
            TELog.i("TELogTest", "info %d", 1);
            TELog.w("TELogTest", "warning %d", 1);
            TELog.e("TELogTest", "error");
            // The log file is read only after flush.
            TELog.flush();
            String text = read(new File(dir, "XMagic.log"));
            // Each line is the level letter, the tag and the message with its arguments filled in.
            assertTrue(text.contains("W TELogTest warning 1\n") && text.contains("E TELogTest error\n"));
            assertFalse(text.contains("info 1"));
        } finally {
            TELog.setLevel(TELog.LOG_INFO);
            TELog.setLogDirPath(oldDir);
        }
    }

    @Test
    public void setLogDirPathMovesTheFileAndTheListenerHearsEachLine() throws Exception {
        TELog.init();
        String oldDir = TELog.mLogDir;
        File first = tmp.newFolder();
        // This folder is not created beforehand. The check of its file needs TELog to create it.
        File second = new File(tmp.getRoot(), "moved/log");
        List<String> heard = new ArrayList<>();
        try {
            TELog.setLogDirPath(first.getPath());
            // Only this test's tag is kept, so lines logged by other code do not change the count.
            TELog.setListener((level, tag, content) -> {
                if ("TELogTest".equals(tag)) {
                    heard.add(level + " " + content);
                }
            });
            TELog.i("TELogTest", "before");
            TELog.setLogDirPath(second.getPath());
            // The throwable's text follows the message on the next line, both in the file and for
            // the listener.
            TELog.e("TELogTest", "after", new IllegalStateException("cause"));
            TELog.flush();
            String firstText = read(new File(first, "XMagic.log"));
            String secondText = read(new File(second, "XMagic.log"));
            assertTrue(firstText.contains("I TELogTest before") && !firstText.contains("after"));
            assertTrue(secondText.contains("E TELogTest after\njava.lang.IllegalStateException: cause"));
            assertFalse(secondText.contains("before"));
            assertEquals(2, heard.size());
            // Info is heard as level 2 and error as level 4.
            assertEquals("2 before", heard.get(0));
            assertTrue(heard.get(1).startsWith("4 after\njava.lang.IllegalStateException: cause"));
        } finally {
            TELog.setListener(null);
            TELog.setLogDirPath(oldDir);
        }
    }
}
