package org.draletro.utils;

import android.util.Log;

/**
 * The SDK's logger. Messages at or above the minimum priority (Log.INFO by default) go to
 * android.util.Log, to the ILightLogger when one is set, and to the TELog file once it is open.
 */
public class LightLogUtil {
    /**
     * Volatile so a level set on one thread applies to logging on others without locking.
     */
    private static volatile int minPriority = Log.INFO;
    private static volatile ILightLogger lightLogger;

    /**
     * Opens the log file; later calls do nothing.
     */
    public static void init() {
        TELog.init();
    }

    public static void setMinPriority(int priority) {
        minPriority = priority;
    }

    /**
     * Null removes the logger.
     */
    public static void setLightLogger(ILightLogger logger) {
        lightLogger = logger;
    }

    public static void flush() {
        TELog.flush();
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Messages below the level reach none of the three outputs.
        if (priority < minPriority) {
            return;
        }
        // The stack trace is appended only for Log and the file; the ILightLogger gets tr on its
        // own.
        String text = tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        // Read once into a local so a concurrent setLightLogger(null) cannot clear it between the
        // check and the call.
        ILightLogger logger = lightLogger;
        if (logger != null) {
            if (tr == null) {
                logger.log(priority, tag, msg);
            } else {
                logger.log(priority, tag, msg, tr);
            }
        }
        // Goes to the file only after init() has opened it.
        TELog.logIfInited(toTELogLevel(priority), tag, text);
    }

    // The same mapping as XmagicApi.setXmagicLogLevel; WARN and unknown values give LOG_WARNING.
    private static int toTELogLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return TELog.LOG_VERBOSE;
            case Log.DEBUG:
                return TELog.LOG_DEBUG;
            case Log.INFO:
                return TELog.LOG_INFO;
            case Log.ERROR:
                return TELog.LOG_ERROR;
            case Log.ASSERT:
                return TELog.LOG_FATAL;
            default:
                return TELog.LOG_WARNING;
        }
    }
}
