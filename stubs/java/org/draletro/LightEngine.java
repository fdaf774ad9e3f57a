// Stand-in for the rendering engine: logs what it is given; renders nothing and makes no sound.
package org.draletro;

import android.util.Log;

import java.util.Arrays;

public class LightEngine {
    private static final String TAG = "LightEngineStub";

    public static LightEngine make(Object context, Object eglContext, RendererConfig config) {
        Log.i(TAG, "LightEngine.make " + context + ", " + eglContext + ", " + config.resourceDir
                + ", enablePerfReport=" + config.enablePerfReport);
        return new LightEngine();
    }

    // The key itself is not written out.
    public static void setSecretKey(String key) {
        Log.i(TAG, "LightEngine.setSecretKey " + (key == null ? "null" : key.length() + " chars"));
    }

    public AudioOutput audioOutput() {
        Log.i(TAG, "LightEngine.audioOutput");
        return new AudioOutput();
    }

    public void nativePlayAvatarAnimation(String path) {
        Log.i(TAG, "LightEngine.nativePlayAvatarAnimation " + path);
    }

    public void release() {
        Log.i(TAG, "LightEngine.release");
    }

    public CameraController setAssetForCamera(LightAsset asset) {
        Log.i(TAG, "LightEngine.setAssetForCamera " + asset);
        return new CameraController();
    }

    public void setConfig(CameraConfig config) {
        Log.i(TAG, "LightEngine.setConfig " + config);
    }

    public void setSurface(LightSurface surface) {
        Log.i(TAG, "LightEngine.setSurface " + surface);
    }

    public void updateAssetConfig(String config) {
        Log.i(TAG, "LightEngine.updateAssetConfig " + config);
    }

    public void updateAvatarByExpression(float[] expression) {
        Log.i(TAG, "LightEngine.updateAvatarByExpression " + Arrays.toString(expression));
    }

    public VideoOutput videoOutput() {
        Log.i(TAG, "LightEngine.videoOutput");
        return new VideoOutput();
    }
}
