package org.draletro.utils;

/**
 * Receives the messages LightLogUtil lets through; priority is an android.util.Log priority.
 */
public interface ILightLogger {
    void log(int priority, String tag, String msg);

    /**
     * msg comes without the stack trace; the throwable is passed on its own.
     */
    void log(int priority, String tag, String msg, Throwable tr);
}
