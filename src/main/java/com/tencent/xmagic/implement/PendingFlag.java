/*
 * Process-wide one-shot flag; takePending reads and clears it under the class lock, so each raised
 * flag is seen by exactly one caller.
 */
package com.tencent.xmagic.implement;

public final class PendingFlag {

    private static volatile boolean pending = false;

    private PendingFlag() {}

    public static synchronized void setPending(boolean value) {
        pending = value;
    }

    // 读取标记并将其清除
    public static synchronized boolean takePending() {
        boolean result = pending;
        pending = false;
        return result;
    }
}
