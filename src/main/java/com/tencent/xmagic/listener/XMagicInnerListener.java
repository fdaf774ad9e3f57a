package com.tencent.xmagic.listener;

/**
 * Receives the non-zero status codes raised while the SDK runs.
 */
public interface XMagicInnerListener {
    /**
     * Called only with non-zero codes, so zero needs no handling.
     */
    void notifyStatus(int errorCode);
}
