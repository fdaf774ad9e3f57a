// Stand-in for the rendering engine's output surface: logs what it is given; draws nothing.
package org.draletro;

import android.util.Log;

public class LightSurface {
    private static final String TAG = "LightEngineStub";

    public static LightSurface makeFromTexture(int textureId, int width, int height, boolean flipped) {
        Log.i(TAG, "LightSurface.makeFromTexture " + textureId + ", " + width + "x" + height + ", " + flipped);
        return new LightSurface();
    }

    public void release() {
        Log.i(TAG, "LightSurface.release");
    }

    public void updateSize(int width, int height) {
        Log.i(TAG, "LightSurface.updateSize " + width + "x" + height);
    }
}
