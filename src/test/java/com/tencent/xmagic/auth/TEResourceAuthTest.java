/*
 * Checks TEResourceAuth's refusals. Each one reaches the listener as a negative code with its
 * text, a null listener or context causes no exception, and a non-empty auth file that cannot be
 * verified gives -6.
 */
package com.tencent.xmagic.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TEResourceAuthTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();

    @Test
    public void anAuthFileWithContentIsRefusedAsUnverifiable() throws Exception {
        File auth = tmp.newFile("auth.dat");
        // Any non-empty content passes the existence and emptiness checks, so the refusal comes
        // from signature verification.
        Files.write(auth.toPath(), "signed content".getBytes("UTF-8"));
        TEResourceAuth.doSetResourceAuth(RuntimeEnvironment.getApplication(), auth.getPath(), "{\"a\":1}",
                (code, msg) -> heard.add(code + " " + msg));
        assertEquals(List.of("-6 Digital signature verification failed"), heard);
    }

    @Test
    public void updateReportsEachRefusalWithItsTextAndAllowsNullListenerAndContext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String empty = tmp.newFile("empty.dat").getPath();
        String missing = new File(tmp.getRoot(), "missing.dat").getPath();
        TEResourceAuth.doUpdateResourceAuth(context, missing, "{}", (code, msg) -> heard.add(code + " " + msg));
        TEResourceAuth.doUpdateResourceAuth(context, empty, "{}", (code, msg) -> heard.add(code + " " + msg));
        // A null context with an empty path is reported as -1.
        TEResourceAuth.doUpdateResourceAuth(null, "", "{}", (code, msg) -> heard.add(code + " " + msg));
        // An empty JSON string also gives -1, even though the file exists and is empty.
        TEResourceAuth.doUpdateResourceAuth(context, empty, "", (code, msg) -> heard.add(code + " " + msg));
        // With a null listener nothing is added to heard, so the list holds only the four lines
        // above.
        TEResourceAuth.doUpdateResourceAuth(context, empty, "{}", null);
        TEResourceAuth.doSetResourceAuth(context, missing, "{}", null);
        assertEquals(List.of("-2 Authorization file not found at the specified path",
                "-3 Authorization file exists but contains no data",
                "-1 Invalid parameters: required parameters are not set or contain invalid values",
                "-1 Invalid parameters: required parameters are not set or contain invalid values"), heard);
    }
}
