// Stand-in for the rendering engine's camera controller: logs what it is given; renders nothing.
package org.draletro;

import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraController {
    private static final String TAG = "LightEngineStub";

    public void release() {
        Log.i(TAG, "CameraController.release");
    }

    public void removeComponent(int entityId, String componentType) {
        Log.i(TAG, "CameraController.removeComponent " + entityId + ", " + componentType);
    }

    public void setAssetData(HashMap<String, String> data) {
        Log.i(TAG, "CameraController.setAssetData " + data);
    }

    public void updateCameraTextureTimestamp(long timestampMs) {
        Log.i(TAG, "CameraController.updateCameraTextureTimestamp " + timestampMs);
    }

    public void updateComponent(int entityId, String componentJson) {
        Log.i(TAG, "CameraController.updateComponent " + entityId + ", " + componentJson);
    }

    public void updateResource(String resource) {
        Log.i(TAG, "CameraController.updateResource " + resource);
    }

    public void updateTouchEvent(int action, long downTime, long eventTime, ArrayList<PointF> points,
                                 int displayWidth, int displayHeight) {
        Log.i(TAG, "CameraController.updateTouchEvent " + action + ", " + downTime + ", " + eventTime + ", "
                + points + ", " + displayWidth + "x" + displayHeight);
    }
}
