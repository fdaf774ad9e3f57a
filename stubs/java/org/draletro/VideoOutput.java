// Stand-in for the rendering engine's video output: logs each read; draws nothing.
package org.draletro;

import android.util.Log;

public class VideoOutput {
    private static final String TAG = "LightEngineStub";

    public void readSample(long timeMicros) {
        Log.i(TAG, "VideoOutput.readSample " + timeMicros);
    }

    public void release() {
        Log.i(TAG, "VideoOutput.release");
    }
}
