package com.tencent.xmagic;

import com.tencent.xmagic.implement.XmagicApiImpl;

import org.draletro.utils.LightLogUtil;

/**
 * State behind XmagicApi: the implementation and the init and destroy flags.
 */
public class XmagicApiWrapper {
    private static final String TAG = "XmagicApiWrapper";

    protected XmagicApiImpl impl;
    protected boolean initialized = false;
    protected boolean destroyed = false;
    protected int initErrorCode = 0;

    /**
     * True while the instance is usable; otherwise logs that the named call was refused.
     */
    protected boolean ensureInitialized(String name) {
        // Both flags count: after onDestroy the instance stays refused even though initialized is
        // still true.
        if (initialized && !destroyed) {
            return true;
        }
        LightLogUtil.e(TAG, name + " refused: " + (destroyed ? "destroyed" : "not initialized") + ", error=" + getInitError());
        return false;
    }

    /**
     * The init error code if init failed, else TE_SDK_DESTROYED after onDestroy, else 0 when
     * initialized and TE_SDK_NOT_INITIALIZED before.
     */
    protected int getInitError() {
        // An init failure code wins over the destroyed state, so it is still reported after
        // onDestroy.
        if (initErrorCode != 0) {
            return initErrorCode;
        }
        if (destroyed) {
            return XmagicConstant.TEErrorCode.TE_SDK_DESTROYED;
        }
        return initialized ? 0 : XmagicConstant.TEErrorCode.TE_SDK_NOT_INITIALIZED;
    }

    /**
     * Uses impl without ensureInitialized or a null check, so callers must guard this call.
     */
    protected void onPauseAudio() {
        impl.pauseAudio();
    }
}
