/*
 * Wraps a LightEngine that renders camera effects into an OpenGL texture. configLightEngine
 * (reached through initWithResourceDir) checks the resource folder, creates the engine and camera
 * config, and loads the template asset; this must come first because most later calls use the
 * engine, cameraConfig and currentAsset. startEngine then builds the output texture and surface on
 * the calling GL context and binds the asset to a camera controller. renderFrame runs once per
 * frame: it feeds the camera texture, picks a timeline time from frameStartNanos,
 * pendingTimeMicros and lastTargetTime, and reads a sample into that texture. The updateAsset
 * methods replace or merge assets through applyAsset, which swaps currentAsset and
 * cameraController and restarts the timeline; release tears everything down.
 */
package com.tencent.xmagic.implement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.xmagic.GlUtil;
import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.XmagicProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.draletro.BeautyController;
import org.draletro.CameraConfig;
import org.draletro.CameraController;
import org.draletro.Config;
import org.draletro.DeviceCameraConfig;
import org.draletro.DeviceSupportUtil;
import org.draletro.LightAsset;
import org.draletro.LightEngine;
import org.draletro.LightSurface;
import org.draletro.RendererConfig;
import org.draletro.VideoOutput;
import org.draletro.device.LightDeviceUtils;
import org.draletro.device.OfflineConfig;
import org.draletro.lightAssetKit.Consumer;
import org.draletro.lightAssetKit.Entity;
import org.draletro.lightAssetKit.LightAssetDataContext;
import org.draletro.lightAssetKit.LightAssetDataMergeType;
import org.draletro.lightAssetKit.LightAssetDataType;
import org.draletro.lightAssetKit.components.EntityIdentifier;
import org.draletro.listener.OnAIDataListener;
import org.draletro.listener.OnLightGameListener;
import org.draletro.listener.OnLoadAssetListener;
import org.draletro.listener.OnTipsStatusListener;
import org.draletro.utils.LightLogUtil;

public class LightEffectNode {

    /**
     * Entity names that updateComponents accepts; a call must supply image data for every name
     * listed here, no more and no fewer.
     */
    private static final String[] overlayIdentifiers = new String[]{
        "TAV_Obj_Back",
        "TAV_Obj_Front"
    };

    private Context appContext;
    private LightEngine engine;
    private LightSurface surface;
    /**
     * Both names are generated, but only the first is configured, wrapped by the surface, returned
     * from renderFrame and read back for export.
     */
    private int[] textureIds = new int[2];
    private CameraConfig cameraConfig;
    private CameraController cameraController;
    private LightAsset currentAsset;
    private VideoOutput videoOutput;
    private BeautyController beautyController;
    /**
     * Origin of the effect timeline: the elapsed time since this value, in microseconds, is the
     * sample time unless a seek, pause or fixed-time mode overrides it.
     */
    private long frameStartNanos = 0;
    private String resourceDir;
    /**
     * Path of the asset last applied by an update call; it starts empty and is compared against
     * new requests to skip reloading the same path.
     */
    private String currentResPath = "";
    /** 标记当前是否使用默认 path（初始 template 或 updateAsset(null/templatePath)），用于追加判断 */
    private boolean usingDefaultPath = true;
    private String templatePath;
    private int renderWidth = 0;
    private int renderHeight = 0;
    /**
     * In fixed-time mode the sample time is this index times 80,000 microseconds, so index 3 gives
     * 240,000.
     */
    private int stillFrameIndex = 0;
    private boolean fixedTimeMode = false;
    private boolean engineStarted = false;
    private boolean disableRenderer;
    private boolean perfReportEnabled = false;

    // Audio output
    private AudioPlayer audioPlayer = null;
    /**
     * When false, computeTargetTime holds the timeline at lastTargetTime instead of advancing it.
     */
    private boolean duetPlaying = true;
    private long lastTargetTime = 0;
    /**
     * A seek target in microseconds waiting to be used by the next frame; -1 means no seek is
     * pending.
     */
    private long pendingTimeMicros = -1;

    private XmagicConstant.EffectMode effectMode = XmagicConstant.EffectMode.PRO;
    /**
     * One-shot: renderFrame clears it after delivering a single bitmap, so each frame capture
     * needs a new call to setExportTextureCallback.
     */
    private volatile XmagicApi.ExportTextureCallback exportCallback;

    private boolean syncMode = false;
    /**
     * Shared by all instances; startEngine passes each entry to the camera config as value first
     * and key second.
     */
    private static HashMap<String, String> aiModelPaths;
    private DeviceCameraConfig deviceCameraConfig;
    private OnAIDataListener aiDataListener;
    private OnLightGameListener gameListener;
    private OnTipsStatusListener tipsListener;
    private String assetBaseDir;
    private int assetWidth;
    private int assetHeight;
    /**
     * Tag of the last overlay request, compared when mergeWithCurrentMotion is set to ignore a
     * repeat of the same path and tag.
     */
    private String lastOverlayTag;
    
    /**
     * Last request handled by the non-camera-move branch of updateAssetInternal; it is replayed on
     * top whenever a camera-move asset replaces the current one.
     */
    private PendingAssetUpdate pendingUpdate;
    
    /**
     * Volatile so the unlocked first check in configLightEngine sees a completed initialization;
     * DeviceSupportUtil.init runs once per process, not once per instance.
     */
    private static volatile boolean deviceSupportInitialized = false;
    private static final Object initLock = new Object();

    public interface Hook {}

    /**
     * Holds the arguments of one updateAssetInternal call, except mergeWithCurrent and mergeType,
     * which the replay fixes to true and Front.
     */
    private class PendingAssetUpdate {
        private String effectType;
        private int intensity;
        private String resPath;
        private Map<String, String> customConfigs;
        private String extraConfig;
        private boolean mergeWithCurrentMotion;
        private String tag;
    }

    public LightEffectNode(Context context) {
        // The application context is kept, not the one passed in; startEngine uses it to read the
        // phone performance level.
        this.appContext = context.getApplicationContext();
    }
    
    // ==================== Asset Loading ====================
    
    private int configLightEngine(String resourceDir, String templatePath, OnLoadAssetListener listener) {
        // The checks run in order and the first failure's error code is returned; resourceDir and
        // templatePath are stored only after all file checks pass.
        File dir = new File(resourceDir);
        if (!dir.exists()) {
            LightLogUtil.e("LightNode", "configLightEngine dir not exist");
            return XmagicConstant.TEErrorCode.TE_INIT_MODEL_DIR_NOT_EXIST;
        }
        File file = new File(templatePath);
        if (!file.exists()) {
            LightLogUtil.e("LightNode", "configLightEngine template not exist");
            return XmagicConstant.TEErrorCode.TE_INIT_TEMPLATE_JSON_NOT_EXIST;
        }
        int checkResult = checkKeyModelFiles(resourceDir);
        if (checkResult != 0) {
            LightLogUtil.e("LightNode", "configLightEngine check key model files failed");
            return checkResult;
        }
        this.resourceDir = resourceDir;
        this.templatePath = templatePath;

        // Double-checked locking: the outer test avoids taking the lock on every init, and the
        // inner test stops two threads that both passed the outer test from initializing twice.
        if (!deviceSupportInitialized) {
            synchronized (initLock) {
                if (!deviceSupportInitialized) {
                    DeviceSupportUtil.init(this.resourceDir);
                    deviceSupportInitialized = true;
                }
            }
        }
        beautyController = new BeautyController();
        RendererConfig rendererConfig = new RendererConfig(this.resourceDir);
        // The perf-report flag is read only here, so it must be set before init to have any
        // effect.
        rendererConfig.enablePerfReport = perfReportEnabled;
        engine = LightEngine.make(null, null, rendererConfig);
        if (engine == null) {
            LightLogUtil.e("LightNode", "configLightEngine fail, LightEngine.make returned null");
            return XmagicConstant.TEErrorCode.TE_INIT_MAKE_ENGINE_FAILED;
        }
        cameraConfig = CameraConfig.make();
        this.engine.setConfig(cameraConfig);
        // Calling setConfig before the listener is attached means only the config object, not the
        // listener, is handed over at that step; the listener is added to the same object
        // afterwards.
        cameraConfig.setLoadAssetListener(listener);
        
        // The template is loaded as the default asset with no base dir and zero size; startEngine
        // later binds it to the camera.
        currentAsset = LightAsset.Load(this.templatePath, 0,
                LightAsset.ASSETS_TEMPLATE_TYPE_DEFAULT, null, 0, 0);
        if (currentAsset == null) {
            LightLogUtil.e("LightNode", "configLightEngine load assets null");
            return XmagicConstant.TEErrorCode.TE_INIT_LOAD_EMPTY_TEMPLATE_FAILED;
        }
        int errorCode = currentAsset.getErrorCode();
        // An asset that loaded but reports an error is finalized here, so currentAsset still holds
        // a finalized object when this error code returns.
        if (errorCode != 0) {
            LightLogUtil.e("LightNode", "configLightEngine load assets error, errorCode = " + errorCode);
            currentAsset.performFinalize();
            return XmagicConstant.TEErrorCode.TE_INIT_EMPTY_TEMPLATE_ASSET_ERROR;
        }
        LightLogUtil.i("LightNode", "configLightEngine load assets success");
        return 0;
    }

    // Checks that the face model bundle and the key resource files exist under the resource dir
    private int checkKeyModelFiles(String resourceDir) {
        // The face model is checked on its own first and has its own error code; the other files
        // share one code.
        String faceModelPath = resourceDir + "/models/LightFaceModel.bundle";
        if (!new File(faceModelPath).exists()) {
            LightLogUtil.e("LightNode", "checkKeyModelFiles, LightFaceModel is not exists path = " + faceModelPath);
            return XmagicConstant.TEErrorCode.TE_INIT_FACE_MODEL_NOT_EXIST;
        }
        String[] keyFiles = new String[]{
            "template.json",
            "device_config.json",
            "default/defaultBeautyV7.json",
            "default/defaultBeautyV8.json",
            "default/basic/nature.json",
            "images/beauty/lut0.jpg",
            "images/beauty/lut2.jpg",
            "images/beauty/baixi_lf.png",
            "images/beauty/whiten_3.jpg",
            "images/liquify/mesh_data.png",
            "images/makeup_face/faceoffmask.png",
            "images/pinch_face/face_config_v7.png",
            "images/smooth/smooth_mask.png",
            "images/smooth/v7_facemask_new.png",
            "personface/mask256.txt",
            "personface/model_v6.txt",
            "personface/pinface_model_v7.txt",
            "shaders/essl/fs_lut.bin",
            "shaders/essl/fs_pinch_face_v7.bin",
            "shaders/essl/fs_v7smooth_smooth.bin",
            "shaders/essl/fs_var.bin",
            "shaders/essl/fs_youtu_basic_beauty.bin",
            "shaders/essl/vs_v7smooth_smooth.bin"
        };
        // Missing names are collected rather than returning at the first, so every absent file is
        // logged before the single error code is returned.
        StringBuilder missingFiles = new StringBuilder();
        for (String keyFile : keyFiles) {
            if (!new File(resourceDir, keyFile).exists()) {
                LightLogUtil.e("LightNode", "checkKeyModelFiles,model file not found: " + keyFile);
                missingFiles.append(keyFile).append(",");
            }
        }
        if (missingFiles.length() > 0) {
            return XmagicConstant.TEErrorCode.TE_INIT_MODEL_FILES_INCOMPLETE;
        }
        LightLogUtil.i("LightNode", "checkKeyModelFiles,model files check passed");
        return 0;
    }
    
    public int initWithResourceDir(String sdkDir, OnLoadAssetListener listener) {
        // sdkDir is joined with no separator, so it must end with one: "/data/sdk/" gives
        // "/data/sdk/light_assets" and "/data/sdk/light_assets/template.json".
        String resourceDir = sdkDir + "light_assets";
        String templatePath = resourceDir + "/template.json";
        return configLightEngine(resourceDir, templatePath, listener);
    }

    /**
     * These values are passed to LightAsset.Load for overlay assets, so they must be set before
     * the update calls that load them.
     */
    public void setAssetBaseConfig(String assetsDir, int assetWidth, int assetHeight) {
        this.assetBaseDir = assetsDir;
        this.assetWidth = assetWidth;
        this.assetHeight = assetHeight;
    }

    public boolean isEngineStarted() {
        return engineStarted;
    }

    public void setEffectMode(XmagicConstant.EffectMode effectMode) {
        // NORMAL sets performance level 1 and PRO sets -1; any other mode leaves the level
        // unchanged. The mode also selects the default beauty file in startEngine, so it must be
        // set before that call.
        this.effectMode = effectMode;
        if (this.effectMode == XmagicConstant.EffectMode.NORMAL) {
            OfflineConfig.setPhonePerfLevel(1);
        } else if (this.effectMode == XmagicConstant.EffectMode.PRO) {
            OfflineConfig.setPhonePerfLevel(-1);
        }
    }

    public XmagicConstant.EffectMode getEffectMode() {
        return effectMode;
    }

    public void startEngine() {
        // Repeated calls do nothing until release resets engineStarted.
        if (engineStarted)
            return;

        long startTimeMs = System.currentTimeMillis();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The surface takes the render size stored at this moment, so setRenderSize must run
        // first; otherwise the size stays at zero until updateRenderSize.
        surface = LightSurface.makeFromTexture(textureIds[0], renderWidth, renderHeight, false);
        engine.setSurface(surface);

        // NORMAL mode uses the V8 default beauty file and every other mode uses V7;
        // checkKeyModelFiles requires both files.
        if (effectMode == XmagicConstant.EffectMode.NORMAL) {
            this.cameraConfig.setDefaultBeautyVersion("defaultBeautyV8.json");
        } else {
            this.cameraConfig.setDefaultBeautyVersion("defaultBeautyV7.json");
        }

        videoOutput = engine.videoOutput();
        beautyController.setCameraConfig(cameraConfig);

        HashMap<String, String> configMap = new HashMap<>();
        configMap.put(Config.ConfigKeys.ResourceDir.value(), resourceDir);
        cameraConfig.setConfigData(configMap);
        cameraConfig.setRenderSize(renderWidth, renderHeight);
        // The smooth effect is downgraded according to the device performance level read from the
        // application context.
        cameraConfig.setDowngradeStrategy("smooth", LightDeviceUtils.getPhonePerfLevel(appContext));
        cameraController = engine.setAssetForCamera(currentAsset);
        // The timeline starts when the asset is bound, so the first rendered frame samples at
        // about zero.
        frameStartNanos = System.nanoTime();
        cameraConfig.setDisableRendererFlag(disableRenderer);

        // Entries are passed as value first and key second, the same order setAIModelPaths uses.
        if (aiModelPaths != null && aiModelPaths.size() > 0) {
            for (Map.Entry<String, String> entry : aiModelPaths.entrySet()) {
                cameraConfig.setLightAIModelPath(entry.getValue(), entry.getKey());
            }
        }
        engineStarted = true;
        long endTimeMs = System.currentTimeMillis();
        LightLogUtil.i("[launchTime]", "LightNode time:" + (endTimeMs - startTimeMs));
    }

    /**
     * The player is created on the first unmute and started at once; a mute before that finds no
     * player and does nothing. It needs the engine, so init must come first.
     */
    public void setAudioMuted(boolean muted) {
        if (!muted) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer(engine.audioOutput());
                audioPlayer.start();
            }
        }
        if (audioPlayer != null) {
            audioPlayer.setMuted(muted);
        }
    }

    /**
     * Returns the texture to display and an error code. On failure the input camera texture comes
     * back unchanged with the code, so the caller can still show the raw frame.
     */
    public Pair<Integer, Integer> renderFrame(int cameraTextureId, int width, int height) {
        if (cameraConfig == null) {
            // Clearing the timeline state means a frame rendered after a missing config starts
            // again from zero with no pending seek.
            lastTargetTime = 0;
            pendingTimeMicros = -1;
            return new Pair<>(cameraTextureId, XmagicConstant.TEErrorCode.TE_RENDER_CAMERA_CONFIG_NULL);
        }
        // The camera texture is declared at the stored render size, not at width and height; those
        // two only size the export readback below.
        cameraConfig.setCameraTexture(cameraTextureId,
                renderWidth, renderHeight,
                CameraConfig.DeviceCameraOrientation.ROTATION_0,
                CameraConfig.ImageOrigin.TopLeft);

        long deltaStampMicros = computeTargetTime();
        if (cameraController != null) {
            long timestampNanos = SystemClock.elapsedRealtimeNanos();
            // The controller receives milliseconds: 2,500,000,000 ns becomes 2,500.
            cameraController.updateCameraTextureTimestamp(timestampNanos / 1_000_000);
        }

        if (videoOutput == null) {
            return new Pair<>(cameraTextureId, XmagicConstant.TEErrorCode.TE_RENDER_RENDER_VIDEO_OUTPUT_NULL);
        }

        videoOutput.readSample(deltaStampMicros);
        // Resets the vertex-array binding to none after the engine has drawn, so the caller's GL
        // state does not keep a vertex array bound by the engine.
        GLES30.glBindVertexArray(0);

        // The volatile field is read once into a local, so the null check and the call use the
        // same callback even if another thread sets a new one.
        XmagicApi.ExportTextureCallback callback = exportCallback;
        if (callback != null) {
            exportCallback = null;
            Bitmap bitmap = GlUtil.readTexture(textureIds[0], width, height);
            callback.onCallback(bitmap);
        }

        return new Pair<>(textureIds[0], 0);
    }

    /**
     * Picks the sample time in microseconds; lastTargetTime always ends equal to the returned
     * value, which is what a pause holds on.
     */
    private long computeTargetTime() {
        long deltaStampMicros = (System.nanoTime() - frameStartNanos) / 1000;
        // A pending seek wins over elapsed time and moves the origin back, so later frames
        // continue from the seek: seekTo(2,000,000) gives 2,000,000 now and about 2,033,000 one 33
        // ms frame later.
        if (pendingTimeMicros >= 0) {
            deltaStampMicros = pendingTimeMicros;
            frameStartNanos = System.nanoTime() - (pendingTimeMicros * 1000);
            lastTargetTime = pendingTimeMicros;
            pendingTimeMicros = -1;
        }
        // While paused the last time repeats and is also stored as a pending seek, so on resume
        // the timeline continues from it: paused at 5,000,000 for three seconds, it resumes at
        // 5,000,000 rather than 8,000,000.
        if (!duetPlaying) {
            deltaStampMicros = lastTargetTime;
            pendingTimeMicros = lastTargetTime;
        }
        // Fixed-time mode overrides both seek and pause.
        if (fixedTimeMode) {
            deltaStampMicros = stillFrameIndex * 80_000;
        }
        lastTargetTime = deltaStampMicros;
        return deltaStampMicros;
    }

    public void setExportTextureCallback(XmagicApi.ExportTextureCallback callback) {
        this.exportCallback = callback;
    }

    public BeautyController getBeautyController() {
        return beautyController;
    }

    public void release() {
        // Textures exist only after startEngine, so they are deleted only in that case.
        if (engineStarted) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
        if (videoOutput != null) {
            videoOutput.release();
            videoOutput = null;
        }
        releaseAudioOutput();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (currentAsset != null) {
            currentAsset.performFinalize();
            currentAsset = null;
        }
        // The engine and cameraConfig are nulled, so a new initWithResourceDir is required before
        // startEngine or any update call can run again.
        if (engine != null) {
            engine.release();
            engine = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (cameraConfig != null) {
            cameraConfig.performFinalize();
            cameraConfig = null;
        }
        engineStarted = false;
    }

    /**
     * Pause and resume only affect a player that setAudioMuted has already created.
     */
    public void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    public void resumeAudio() {
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }

    private void releaseAudioOutput() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Only logs when the value changes; the pause itself takes effect in computeTargetTime on the
     * next frame.
     */
    public void setDuetPlaying(boolean playing) {
        if (duetPlaying != playing) {
            LightLogUtil.d("LightNode", "setDuetPlaying: " + playing + ", lastTargetTime=" + lastTargetTime);
        }
        duetPlaying = playing;
    }

    /**
     * Unlike setRenderSize, which only stores the size for startEngine, this also pushes it to the
     * running config and surface.
     */
    public void updateRenderSize(int newWidth, int newHeight) {
        setRenderSize(newWidth, newHeight);
        if (cameraConfig != null) {
            cameraConfig.setRenderSize(newWidth, newHeight);
        }
        if (surface != null) {
            surface.updateSize(newWidth, newHeight);
        }
    }

    public void setRenderSize(int width, int height) {
        this.renderWidth = width;
        this.renderHeight = height;
    }

    /**
     * Without a camera config the call is dropped and the requested mode is not stored. A repeated
     * value is skipped; a change re-reports the current camera index when a device config is
     * known.
     */
    public void setSyncMode(boolean syncMode) {
        if (cameraConfig != null) {
            if (syncMode == this.syncMode)
                return;
            this.syncMode = syncMode;
            cameraConfig.setSyncMode(syncMode);
            if (deviceCameraConfig != null) {
                cameraConfig.cameraSwitched(deviceCameraConfig.cameraIndex);
            }
        }
    }

    /**
     * Only the orientation is tracked. It is recorded only when cameraConfig exists, so a change
     * sent before init is seen as a change again on a later call.
     */
    public void updateDeviceCameraConfig(DeviceCameraConfig deviceCameraConfig) {
        if (deviceCameraConfig == null)
            return;
        boolean configChanged = false;

        if (this.deviceCameraConfig == null)
            this.deviceCameraConfig = new DeviceCameraConfig();
        if (deviceCameraConfig.deviceCameraOrientation != this.deviceCameraConfig.deviceCameraOrientation) {
            if (this.cameraConfig != null) {
                this.cameraConfig.sensorOrientationChanged(deviceCameraConfig.deviceCameraOrientation);
                configChanged = true;
                this.deviceCameraConfig.deviceCameraOrientation = deviceCameraConfig.deviceCameraOrientation;
            }
        }

        // After an orientation change the config is handed to the engine again.
        if (configChanged) {
            if (engine != null && cameraConfig != null) {
                engine.setConfig(cameraConfig);
            }
        }
    }

    /**
     * Null maps are ignored, and the data is dropped if the engine has not been initialized.
     */
    public void setConfigData(Map<String, String> configs) {
        if (configs == null)
            return;
        if (cameraConfig != null)
            cameraConfig.setConfigData(configs);
    }

    /**
     * Wraps one key and value in a map for the controller; a null value is still sent, and the
     * call does nothing before startEngine creates a controller.
     */
    public void setAssetData(String key, String value) {
        if (key == null)
            return;
        if (cameraController != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put(key, value);
            cameraController.setAssetData(data);
        }
    }

    public void updateTouchEvent(int action, long downTime, long eventTime,
                                  ArrayList<PointF> points, int displayWidth, int displayHeight) {
        if (cameraController != null) {
            cameraController.updateTouchEvent(action, downTime, eventTime, points, displayWidth, displayHeight);
        }
    }

    /**
     * Both setters dereference cameraConfig directly, so they must run after a successful init.
     */
    public void setPreInitAgents(String[] preInitAgents) {
        this.cameraConfig.setPreInitAgents(preInitAgents);
    }

    public void setUseLowFaceModel(boolean useLowFaceModel) {
        this.cameraConfig.setUseLowFaceModel(useLowFaceModel);
    }

    /**
     * Uses the Back merge type and no motion merge; it is a shortcut for updateAssetWithTag with
     * no tag.
     */
    public int updateAsset(String resPath, boolean mergeWithCurrent) {
        return updateAssetWithTag(resPath, mergeWithCurrent, false, null);
    }
    
    public int updateAssetWithTag(String resPath, boolean mergeWithCurrent, boolean mergeWithCurrentMotion, String tag) {
        return updateAssetInternal(null, 0, resPath, null, null, mergeWithCurrent, LightAssetDataMergeType.Back, mergeWithCurrentMotion, tag);
    }

    public int updateAssetWithParams(String effectType, int intensity, String resPath, Map<String, String> customConfigs,
                                      boolean mergeWithCurrent) {
        return updateAssetInternal(effectType, intensity, resPath, customConfigs, null,
                mergeWithCurrent, LightAssetDataMergeType.Back, false, null);
    }

    @Deprecated
    public int updateAssetFromProperty(XmagicProperty<?> property, boolean forceReload) {
        if (property == null || property.resPath == null)
            return 1;

        if (!forceReload && property.resPath.equals(this.currentResPath))
            return 2;

        LightAsset newAsset = LightAsset.Load(property.resPath, property.customConfigs, 0,
                LightAsset.ASSETS_TEMPLATE_TYPE_MOTION, assetBaseDir, assetWidth, assetHeight);
        if (newAsset == null) {
            LightLogUtil.d("LightNode", "updateAssetOverlay: newAsset is null");
            return 1;
        }
        int errorCode = newAsset.getErrorCode();
        if (errorCode != 0) {
            LightLogUtil.e("LightNode", "updateAssetOverlay: LightAsset ErrorCode is " + errorCode);
            newAsset.performFinalize();
            return 1;
        }

        // Merges only when a non-default asset is current, the property id is not "ID_NONE" and
        // the property asks for a motion merge; otherwise the new asset replaces the current one.
        if (currentAsset != null && !usingDefaultPath && !property.id.equals("ID_NONE")
                && property.mergeWithCurrentMotion) {
            LightAssetDataContext context = LightAssetDataContext.make(currentAsset);
            if (context == null) {
                return 3;
            }
            boolean addResult = context.addLightAsset(newAsset, LightAssetDataMergeType.Back);
            LightLogUtil.d("LightNode", "updateAssetOverlay: addResult=" + addResult);
            if (!addResult) {
                context.release();
                return 4;
            }
            LightAsset mergedAsset = context.exportLightAsset();
            context.release();
            if (mergedAsset == null) {
                LightLogUtil.d("LightNode", "updateAssetOverlay: mergedAsset is null");
                return 5;
            }
            this.currentResPath = property.resPath;
            this.usingDefaultPath = property.id.equals("ID_NONE");
            return applyAsset(mergedAsset) == 0 ? 0 : 1;
        } else {
            this.currentResPath = property.resPath;
            this.usingDefaultPath = property.id.equals("ID_NONE");
            return applyAsset(newAsset) == 0 ? 0 : 1;
        }
    }

    private int updateAssetInternal(String effectType, int intensity, String resPath, Map<String, String> customConfigs,
                                     String extraConfig, boolean mergeWithCurrent,
                                     LightAssetDataMergeType mergeType, boolean mergeWithCurrentMotion, String tag) {
        // A path containing "video_camera_move_" with mergeWithCurrent replaces the whole asset,
        // then replays the last effect request merged in front of it. Every other request is
        // recorded as that last request and applied by the else branch.
        if (resPath != null && resPath.contains("video_camera_move_") && mergeWithCurrent) {
            // Unlike other overlays, the camera-move asset is loaded without the base dir and base
            // size.
            LightAsset newAsset = LightAsset.Load(resPath, null, 0, LightAsset.ASSETS_TEMPLATE_TYPE_MOTION, null, 0, 0);
            if (newAsset == null) {
                LightLogUtil.d("LightNode", "updateAssetYunjing: newAsset is null");
                return XmagicConstant.TEErrorCode.TE_LOAD_ASSET_BY_PATH_FAILED;
            }
            int errorCode = newAsset.getErrorCode();
            if (errorCode != 0) {
                LightLogUtil.e("LightNode", "updateAssetYunjing: LightAsset ErrorCode is " + errorCode);
                newAsset.performFinalize();
                return XmagicConstant.TEErrorCode.TE_LOAD_ASSET_ERROR_FOUND;
            }
            int result;
            result = applyAsset(newAsset);
            if (result != 0) {
                return result;
            }
            this.currentResPath = resPath;
            this.usingDefaultPath = false;
            
            // Re-apply the last pending effect on top of the camera-move asset
            int pendingStrength=100;
            int pendingLut=-1;
            // The replay is skipped when there is no recorded request or when it was a reset to
            // the template.
            if (pendingUpdate!=null&&pendingUpdate.resPath!=null&&!pendingUpdate.resPath.equals(templatePath)) {
            	// Only a makeup request takes its intensity as the strength: intensity 60 becomes
            	// "0.6". The LUT strength is read from the "makeupLutStrength" custom config in
            	// percent, "80" becoming "0.8"; a value that does not parse as an integer is
            	// skipped.
            	if(!TextUtils.isEmpty(pendingUpdate.effectType) && pendingUpdate.effectType.equals(MAKEUP)) {
            		pendingStrength=pendingUpdate.intensity;
            		if (pendingUpdate.customConfigs != null) {
            			String lutStrengthStr = pendingUpdate.customConfigs.get(MAKEUP_LUT_STRENGTH);
                        if (!TextUtils.isEmpty(lutStrengthStr)) {
                            try {
                                pendingLut = Integer.parseInt(lutStrengthStr);
                            } catch (Exception e) {
                            }
                        }
            		}
            	}
        		// The recorded path differs from the camera-move path just applied and
        		// usingDefaultPath is now false, so the nested call loads it again and merges it
        		// in Front. Its result becomes this call's result.
        		result = updateAssetInternal(pendingUpdate.effectType, pendingUpdate.intensity, pendingUpdate.resPath,
                            pendingUpdate.customConfigs, pendingUpdate.extraConfig, true, LightAssetDataMergeType.Front,
                              pendingUpdate.mergeWithCurrentMotion, pendingUpdate.tag);
        		
        		if(pendingLut!=-1) {
        			// Written after the replay because the replay replaces the controller that
        			// receives asset data.
        			setAssetData("makeup.lutStrength", Float.toString(pendingLut / 100.0f));
        		}
            }
            setAssetData("makeup.strength", Float.toString(pendingStrength / 100.0f));
            return result;
        } else {
        	boolean resetToDefault=false;
            // An empty path or the template path both mean reset to the default template, which is
            // never merged.
            if (TextUtils.isEmpty(resPath)||resPath.equals(templatePath)) {
            	resetToDefault=true;
            	resPath=templatePath;
            }
        	
        	// The request is recorded before the duplicate checks, so even a skipped repeat
        	// becomes the one replayed after a camera-move asset.
        	pendingUpdate=new PendingAssetUpdate();
        	pendingUpdate.effectType = effectType;
            pendingUpdate.intensity = intensity;
            pendingUpdate.resPath = resPath;
            pendingUpdate.customConfigs = customConfigs;
            pendingUpdate.extraConfig = extraConfig;
            pendingUpdate.mergeWithCurrentMotion = mergeWithCurrentMotion;
            pendingUpdate.tag = tag;
            
        	// Without motion merge the same path returns 0 with no work. With motion merge the
        	// same path is ignored only if the tag also matches, null and empty tags counting as
        	// equal.
        	if (!mergeWithCurrentMotion && resPath.equals(this.currentResPath))
                return 0;
            else if (mergeWithCurrentMotion && resPath.equals(this.currentResPath)
                    && (TextUtils.isEmpty(lastOverlayTag) ? TextUtils.isEmpty(tag) : lastOverlayTag.equals(tag))) {
                // same asset with the same tag is already applied
                return XmagicConstant.TEErrorCode.TE_UPDATE_ASSET_IGNORE;
            }
            // The tag is recorded before loading, so it changes even if the load below fails.
            lastOverlayTag=tag;
        	
        	LightAsset newAsset = LightAsset.Load(resPath, extraConfig, 0,
                    LightAsset.ASSETS_TEMPLATE_TYPE_MOTION, assetBaseDir, assetWidth, assetHeight);
		    if (newAsset == null) {
		        LightLogUtil.d("LightNode", "updateAssetOverlay: newAsset is null");
		        return XmagicConstant.TEErrorCode.TE_LOAD_ASSET_BY_PATH_FAILED;
		    }
		    int errorCode = newAsset.getErrorCode();
		    if (errorCode != 0) {
		        LightLogUtil.e("LightNode", "updateAssetOverlay: LightAsset ErrorCode is " + errorCode);
		        newAsset.performFinalize();
		        return XmagicConstant.TEErrorCode.TE_LOAD_ASSET_ERROR_FOUND;
		    }
		
		    int result;
		    // Merges only onto a non-default current asset and only when the caller asked for it;
		    // the merged export, not newAsset, becomes the applied asset.
		    if (currentAsset != null && !usingDefaultPath && !resetToDefault && mergeWithCurrent) {
		        LightAssetDataContext context = LightAssetDataContext.make(currentAsset);
		        if (context == null) {
		            newAsset.performFinalize();
		            return XmagicConstant.TEErrorCode.TE_MERGE_ASSET_CONTEXT_ERROR;
		        }
		        boolean addResult = context.addLightAsset(newAsset, mergeType);
		        LightLogUtil.d("LightNode", "updateAssetOverlay: addResult=" + addResult);
		        if (!addResult) {
		            context.release();
		            newAsset.performFinalize();
		            return XmagicConstant.TEErrorCode.TE_MERGE_ASSET_ADD_FAIL;
		        }
		        LightAsset mergedAsset = context.exportLightAsset();
		        context.release();
		        if (mergedAsset == null) {
		            LightLogUtil.d("LightNode", "updateAssetOverlay: mergedAsset is null");
		            newAsset.performFinalize();
		            return XmagicConstant.TEErrorCode.TE_MERGE_ASSET_EXPORT_FAIL;
		        }
		        this.currentResPath = resPath;
		        this.usingDefaultPath = resetToDefault;
		        result = applyAsset(mergedAsset);
		    } else {
		        this.currentResPath = resPath;
		        this.usingDefaultPath = resetToDefault;
		        result = applyAsset(newAsset);
		    }
		    return result;
        }
    }

    /**
     * Custom-config key holding the makeup LUT strength as an integer percent.
     */
    private static final String MAKEUP_LUT_STRENGTH = "makeupLutStrength";
    private final static String MAKEUP = "makeup";
    /**
     * Returns -40030 for null, for the asset already current, or when no controller is made. The
     * new controller is obtained before the old asset is finalized, so a failure leaves the
     * current asset and controller in place; an asset refused for want of a controller is
     * finalized. Success restarts the timeline at zero.
     */
    private int applyAsset(LightAsset newAsset) {
        if (newAsset == null || currentAsset == newAsset) {
            return XmagicConstant.TEErrorCode.TE_UPDATE_ASSET_FAILED;
        }
        CameraController newController = engine.setAssetForCamera(newAsset);
        if (newController == null) {
            LightLogUtil.e("LightNode", "updateAsset failed: setAssetForCamera returned null");
            newAsset.performFinalize();
            return XmagicConstant.TEErrorCode.TE_UPDATE_ASSET_FAILED;
        }
        if (currentAsset != null) {
            currentAsset.performFinalize();
        }
        currentAsset = newAsset;
        cameraController = newController;
        cameraConfig.setBGMusicHidden(false);
        frameStartNanos = System.nanoTime();
        pendingTimeMicros = -1;
        lastTargetTime = 0;
        return 0;
    }

    /**
     * Returns the empty string until the first update call sets a path.
     */
    public String getCurrentResPath() {
        return currentResPath;
    }

    /**
     * These three forward straight to the engine and need a prior successful init.
     */
    public void playAvatarAnimation(String resPath) {
        engine.nativePlayAvatarAnimation(resPath);
    }

    public void setAssetConfig(String config) {
        engine.updateAssetConfig(config);
    }

    public void updateAvatarExpression(float[] expression) {
        engine.updateAvatarByExpression(expression);
    }
    
    /**
     * Does nothing until startEngine has created a controller.
     */
    public void updateResource(String extraRes) {
        if (cameraController == null)
            return;
        cameraController.updateResource(extraRes);
    }

    /**
     * Replaces the image components of the two overlay entities. The input must be a JSON array of
     * exactly two objects, one per name in overlayIdentifiers, each with a "data" object whose
     * "type" is "Image"; any other shape returns with nothing changed.
     */
    public void updateComponents(String componentsJson) {
        if (cameraController == null || currentAsset == null)
            return;
        if (TextUtils.isEmpty(componentsJson))
            return;

        LightAssetDataContext context = null;
        try {
            JsonElement root = new JsonParser().parse(componentsJson);
            if (!root.isJsonArray()) {
                return;
            }
            Map<String, JsonObject> componentDataMap = new HashMap<>();
            Iterator<JsonElement> iterator = root.getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                JsonElement item = iterator.next();
                if (!item.isJsonObject()) {
                    return;
                }
                JsonObject itemObj = item.getAsJsonObject();
                String identifier = itemObj.has("identifier") ? itemObj.get("identifier").getAsString() : null;
                JsonObject dataObj = (itemObj.has("data") && itemObj.get("data").isJsonObject()) ? itemObj.getAsJsonObject("data") : null;

                boolean validIdentifier = false;
                for (String overlayIdentifier : overlayIdentifiers) {
                    if (overlayIdentifier.equals(identifier)) {
                        validIdentifier = true;
                        break;
                    }
                }
                if (!validIdentifier) {
                    return;
                }
                if (dataObj == null) {
                    return;
                }
                if (!dataObj.has("type")) {
                    return;
                }
                if (!"Image".equals(dataObj.get("type").getAsString())) {
                    return;
                }
                // A second entry for the same identifier rejects the whole input, so together with
                // the size check below each name appears exactly once.
                JsonObject previous = componentDataMap.put(identifier, dataObj);
                if (previous != null) {
                    return;
                }
            }
            if (componentDataMap.size() != overlayIdentifiers.length) {
                return;
            }

            // The entity tree of the current asset is searched by name; both entities must be
            // found before anything is changed.
            context = LightAssetDataContext.make(currentAsset, LightAssetDataType.EntityTree);
            if (context == null || context.getRootEntity() == null) {
                return;
            }
            final Map<String, Integer> entityIdMap = new HashMap<>();
            context.getRootEntity().forEach(new Consumer<Entity>() {
                @Override
                public void accept(Entity entity) {
                    EntityIdentifier identifier = entity.getComponent(EntityIdentifier.class);
                    if (identifier != null &&
                            ("TAV_Obj_Back".equals(identifier.getName()) || "TAV_Obj_Front".equals(identifier.getName()))) {
                        entityIdMap.put(identifier.getName(), entity.getId());
                    }
                }
            });
            if (entityIdMap.size() != overlayIdentifiers.length) {
                return;
            }
            // All old image components are removed before any new one is added, so the two
            // overlays are replaced together.
            for (String identifier : overlayIdentifiers) {
                cameraController.removeComponent(entityIdMap.get(identifier), "Image");
            }
            for (String identifier : overlayIdentifiers) {
                cameraController.updateComponent(entityIdMap.get(identifier), componentDataMap.get(identifier).toString());
            }
        } catch (RuntimeException e) {
            return;
        } finally {
            if (context != null) {
                context.release();
            }
        }
    }

    /**
     * The listeners are forwarded immediately only when a camera config exists.
     */
    public void setAIDataListener(OnAIDataListener dataListener) {
        aiDataListener = dataListener;
        if (cameraConfig != null) {
            cameraConfig.setAIDataListener(dataListener);
        }
    }

    public void setLightGameListener(OnLightGameListener gameListener) {
        this.gameListener = gameListener;
        if (cameraConfig != null) {
            cameraConfig.setLightGameListener(gameListener);
        }
    }

    /**
     * Returns null before init or after release.
     */
    public String getReportData() {
        if (cameraConfig != null) {
            return cameraConfig.getReportData();
        }
        return null;
    }

    public void setTipsStatusListener(OnTipsStatusListener tipsListener) {
        this.tipsListener = tipsListener;
        if (cameraConfig != null) {
            cameraConfig.setTipsStatusListener(tipsListener);
        }
    }

    /**
     * Unlike the static map read by startEngine, these paths are applied only to an existing
     * config and are not stored.
     */
    public void setAIModelPaths(Map<String, String> paths) {
        if (paths != null && paths.size() > 0) {
            if (cameraConfig != null) {
                for (Map.Entry<String, String> entry : paths.entrySet()) {
                    cameraConfig.setLightAIModelPath(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Loads with the base dir and size but neither applies nor keeps the asset.
     */
    public LightAsset loadAsset(String resPath) {
        return LightAsset.Load(resPath, 0, LightAsset.ASSETS_TEMPLATE_TYPE_MOTION, assetBaseDir, assetWidth, assetHeight);
    }

    public void seekTo(long timestampUs) {
        // Negative times clamp to 0. The seek takes effect on the next frame; an asset change
        // before that frame clears it, because applyAsset resets pendingTimeMicros.
        if (timestampUs < 0)
            timestampUs = 0;
        this.frameStartNanos = System.nanoTime() - (timestampUs * 1000);
        this.pendingTimeMicros = timestampUs;
    }


    public Map<String, Boolean> getDeviceAbilities(){
        // A new map is filled on each call, so callers can keep or change the result.
        HashMap<String,Boolean> abilities=new HashMap<>();
        DeviceSupportUtil.getDeviceSupportAbilities(abilities);
        return abilities;
    }
}
