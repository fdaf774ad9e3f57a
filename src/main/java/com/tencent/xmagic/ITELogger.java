package com.tencent.xmagic;

/**
 * Receives the SDK's log messages; priority is an android.util.Log priority.
 */
public interface ITELogger {
    void log(int priority, String tag, String msg);

    /**
     * Carries the throwable on its own so its stack trace can be kept with the message.
     */
    void log(int priority, String tag, String msg, Throwable tr);
}
