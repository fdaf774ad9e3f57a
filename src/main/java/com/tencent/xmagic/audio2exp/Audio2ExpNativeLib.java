/*
 * Declares the JNI methods behind Audio2ExpApi. The constructor calls nativeBindInfo before
 * nativeCreateObj, and no Java method here reads or writes mPtr.
 */
package com.tencent.xmagic.audio2exp;

public class Audio2ExpNativeLib {

    private long mPtr;

    public Audio2ExpNativeLib() {
        nativeBindInfo();
        nativeCreateObj();
    }

    public native int nativeInit(String path);

    public native int nativeRelease();

    public native float[] nativeParseAudio(float[] audio);

    private native void nativeBindInfo();

    private native void nativeCreateObj();
}
