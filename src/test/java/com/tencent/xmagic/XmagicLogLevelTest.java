/*
 * Checks that setXmagicLogLevel sets one minimum priority for both LightLogUtil and TELog, passes
 * lines at or above it to an optional ITELogger, and writes them to XMagic.log in TELog's
 * directory. Each test points TELog at a temporary folder and afterwards restores the saved
 * directory, the INFO level and the absence of a logger, because this logging state is static.
 * Android priorities are mapped to TELog levels, and the call on an api that is not initialized
 * changes nothing.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.draletro.utils.LightLogUtil;
import org.draletro.utils.TELog;
import org.junit.After;
import org.junit.Before;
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
public class XmagicLogLevelTest {
    private static final String TAG = "XmagicLogLevelTest";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    /**
     * Records only lines carrying this test's tag, as "priority message" with the throwable's
     * message appended, so other log traffic does not disturb the asserted list.
     */
    private final ITELogger logger = new ITELogger() {
        @Override
        public void log(int priority, String tag, String msg) {
            if (TAG.equals(tag)) {
                heard.add(priority + " " + msg);
            }
        }

        @Override
        public void log(int priority, String tag, String msg, Throwable tr) {
            if (TAG.equals(tag)) {
                heard.add(priority + " " + msg + " " + tr.getMessage());
            }
        }
    };
    private String oldDir;
    private File logDir;

    @Before
    public void moveLog() throws Exception {
        TELog.init();
        // The current directory is saved before redirecting, so restoreLogging can put it back.
        oldDir = TELog.mLogDir;
        logDir = tmp.newFolder("log");
        TELog.setLogDirPath(logDir.getPath());
    }

    @After
    public void restoreLogging() {
        // Resets the static level and logger, so the next test does not inherit this test's
        // settings.
        LightLogUtil.setMinPriority(Log.INFO);
        LightLogUtil.setLightLogger(null);
        TELog.setLevel(TELog.LOG_INFO);
        TELog.setLogDirPath(oldDir);
    }

    private XmagicApi licensedApi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmagicApi api = TestSupport.licensedApi(context, TestSupport.makeResDir(tmp.newFolder()).getPath(), null);
        assertTrue(api.isInitialized());
        return api;
    }

    private String logFile() throws Exception {
        // Flushes buffered lines, so the file reflects every call made so far.
        TELog.flush();
        return new String(Files.readAllBytes(new File(logDir, "XMagic.log").toPath()), "UTF-8");
    }

    @Test
    public void warnLevelSendsWarningsAndErrorsToTheLoggerAndTheFile() throws Exception {
        XmagicApi api = licensedApi();
        api.setXmagicLogLevel(Log.WARN, logger);
        LightLogUtil.i(TAG, "info line");
        LightLogUtil.w(TAG, "warning line");
        LightLogUtil.e(TAG, "error line", new IllegalStateException("boom"));
        TELog.i(TAG, "telog info");
        TELog.w(TAG, "telog warning");
        // Android's WARN is 5 and ERROR is 6. Both info lines fall below the WARN threshold and
        // are dropped.
        assertEquals(List.of("5 warning line", "6 error line boom"), heard);
        String text = logFile();
        // The error line ends right after its message: the throwable's text reaches the logger but
        // not this file line.
        assertTrue(text.contains("W " + TAG + " warning line") && text.contains("E " + TAG + " error line\n"));
        assertTrue(text.contains("W " + TAG + " telog warning"));
        assertFalse(text.contains("info line") || text.contains("telog info"));
    }

    @Test
    public void levelsMapToTELogLevelsNullRemovesTheLoggerAndNothingHappensBeforeInit() throws Exception {
        XmagicApi api = licensedApi();
        int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT, 42};
        // Pairs each Android priority with the lowest TELog level expected in the file: VERBOSE
        // maps to 0 up to ASSERT at 5, and an unknown value such as 42 falls back to 3, the same
        // as WARN.
        int[] levels = {0, 1, 2, 3, 4, 5, 3};
        for (int i = 0; i < priorities.length; i++) {
            api.setXmagicLogLevel(priorities[i]);
            for (int level = TELog.LOG_VERBOSE; level <= TELog.LOG_FATAL; level++) {
                TELog.log(level, TAG, "p" + priorities[i] + "l" + level);
            }
        }
        String text = logFile();
        for (int i = 0; i < priorities.length; i++) {
            for (int level = TELog.LOG_VERBOSE; level <= TELog.LOG_FATAL; level++) {
                // Each line must be in the file exactly when its level is at or above the level
                // that the just-set priority maps to.
                assertEquals("p" + priorities[i] + "l" + level, level >= levels[i], text.contains("p" + priorities[i] + "l" + level + "\n"));
            }
        }

        api.setXmagicLogLevel(Log.DEBUG, logger);
        LightLogUtil.d(TAG, "kept");
        // A null logger removes the one set just above, so the error logged next is not heard.
        api.setXmagicLogLevel(Log.DEBUG, null);
        LightLogUtil.e(TAG, "removed");

        // This api has no licence and is not initialized, so its setXmagicLogLevel neither adds
        // the logger nor lowers the level to VERBOSE.
        XmagicApi unlicensed = new XmagicApi(RuntimeEnvironment.getApplication(), TestSupport.makeResDir(tmp.newFolder()).getPath(), null);
        unlicensed.setXmagicLogLevel(Log.VERBOSE, logger);
        LightLogUtil.e(TAG, "still removed");
        // Only the debug line logged while the logger was set was heard; 3 is Android's DEBUG.
        assertEquals(List.of("3 kept"), heard);
        TELog.v(TAG, "verbose after refused call");
        assertFalse(logFile().contains("verbose after refused call"));
    }
}
