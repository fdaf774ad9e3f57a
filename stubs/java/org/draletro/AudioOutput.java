// Stand-in for the rendering engine's audio output: the stand-in engine makes no sound, so it has no frames.
package org.draletro;

import android.util.Log;

public class AudioOutput {
    private static final String TAG = "LightEngineStub";

    public AudioFrame copyNextSample() {
        Log.i(TAG, "AudioOutput.copyNextSample -> null");
        return null;
    }

    public void release() {
        Log.i(TAG, "AudioOutput.release");
    }
}
