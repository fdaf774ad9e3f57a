// Stand-in for the rendering engine's camera config: logs and keeps what it is given; renders nothing.
package org.draletro;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.draletro.listener.OnAIDataListener;
import org.draletro.listener.OnLightGameListener;
import org.draletro.listener.OnLoadAssetListener;
import org.draletro.listener.OnTipsStatusListener;

public class CameraConfig {
    private static final String TAG = "LightEngineStub";

    public enum DeviceCameraOrientation { ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270 }

    public enum ImageOrigin { TopLeft }

    private final Map<String, String> configData = new HashMap<>();
    private int renderWidth;
    private int renderHeight;
    // The real engine calls these back; a test can fetch them and call them as the engine would.
    private OnAIDataListener aiDataListener;
    private OnLightGameListener lightGameListener;
    private OnLoadAssetListener loadAssetListener;
    private OnTipsStatusListener tipsStatusListener;

    public static CameraConfig make() {
        Log.i(TAG, "CameraConfig.make");
        return new CameraConfig();
    }

    public void cameraSwitched(int cameraIndex) {
        Log.i(TAG, "CameraConfig.cameraSwitched " + cameraIndex);
    }

    // Computed from what this config was given.
    public String getReportData() {
        return "{\"render_width\":" + renderWidth + ",\"render_height\":" + renderHeight
                + ",\"config_keys\":" + configData.size() + "}";
    }

    public void performFinalize() {
        Log.i(TAG, "CameraConfig.performFinalize");
    }

    public void sensorOrientationChanged(DeviceCameraOrientation orientation) {
        Log.i(TAG, "CameraConfig.sensorOrientationChanged " + orientation);
    }

    public void setAIDataListener(OnAIDataListener listener) {
        Log.i(TAG, "CameraConfig.setAIDataListener " + listener);
        aiDataListener = listener;
    }

    public OnAIDataListener getAIDataListener() {
        return aiDataListener;
    }

    public void setBGMusicHidden(boolean hidden) {
        Log.i(TAG, "CameraConfig.setBGMusicHidden " + hidden);
    }

    public void setCameraTexture(int textureId, int width, int height, DeviceCameraOrientation orientation,
                                 ImageOrigin origin) {
        Log.i(TAG, "CameraConfig.setCameraTexture " + textureId + ", " + width + "x" + height + ", "
                + orientation + ", " + origin);
    }

    public void setConfigData(Map<String, String> data) {
        Log.i(TAG, "CameraConfig.setConfigData " + data);
        configData.putAll(data);
    }

    public void setDefaultBeautyVersion(String fileName) {
        Log.i(TAG, "CameraConfig.setDefaultBeautyVersion " + fileName);
    }

    public void setDisableRendererFlag(boolean disable) {
        Log.i(TAG, "CameraConfig.setDisableRendererFlag " + disable);
    }

    public void setDowngradeStrategy(String feature, int perfLevel) {
        Log.i(TAG, "CameraConfig.setDowngradeStrategy " + feature + ", " + perfLevel);
    }

    public void setLightAIModelPath(String path, String agent) {
        Log.i(TAG, "CameraConfig.setLightAIModelPath " + path + ", " + agent);
    }

    public void setLightGameListener(OnLightGameListener listener) {
        Log.i(TAG, "CameraConfig.setLightGameListener " + listener);
        lightGameListener = listener;
    }

    public OnLightGameListener getLightGameListener() {
        return lightGameListener;
    }

    public void setLoadAssetListener(OnLoadAssetListener listener) {
        Log.i(TAG, "CameraConfig.setLoadAssetListener " + listener);
        loadAssetListener = listener;
    }

    public OnLoadAssetListener getLoadAssetListener() {
        return loadAssetListener;
    }

    public void setPreInitAgents(String[] agents) {
        Log.i(TAG, "CameraConfig.setPreInitAgents " + Arrays.toString(agents));
    }

    public void setRenderSize(int width, int height) {
        Log.i(TAG, "CameraConfig.setRenderSize " + width + "x" + height);
        renderWidth = width;
        renderHeight = height;
    }

    public void setSyncMode(boolean syncMode) {
        Log.i(TAG, "CameraConfig.setSyncMode " + syncMode);
    }

    public void setTipsStatusListener(OnTipsStatusListener listener) {
        Log.i(TAG, "CameraConfig.setTipsStatusListener " + listener);
        tipsStatusListener = listener;
    }

    public OnTipsStatusListener getTipsStatusListener() {
        return tipsStatusListener;
    }

    public void setUseLowFaceModel(boolean useLowFaceModel) {
        Log.i(TAG, "CameraConfig.setUseLowFaceModel " + useLowFaceModel);
    }
}
