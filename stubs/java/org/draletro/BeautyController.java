// Stand-in for the rendering engine's beauty controller: logs what it is given; authorises nothing.
package org.draletro;

import android.util.Log;

public class BeautyController {
    private static final String TAG = "LightEngineStub";

    // The licence stays in force: no feature is ever authorised here.
    public boolean isAnyFeatureAuthorized() {
        Log.i(TAG, "BeautyController.isAnyFeatureAuthorized -> false");
        return false;
    }

    public boolean isBeautyAuthorized(String feature) {
        Log.i(TAG, "BeautyController.isBeautyAuthorized " + feature + " -> false");
        return false;
    }

    public void setCameraConfig(CameraConfig config) {
        Log.i(TAG, "BeautyController.setCameraConfig " + config);
    }

    public void updateBasicBeauty(int slot, String maskPath, boolean enabled, String value) {
        Log.i(TAG, "BeautyController.updateBasicBeauty " + slot + ", " + maskPath + ", " + enabled + ", " + value);
    }
}
