/*
 * Applies beauty, makeup, motion, segmentation and avatar effects to textures or bitmaps through a
 * render node (lightNode), and maps the node's AI point data back to the caller's coordinates. API
 * callers queue work from any thread: properties, feature switches, custom events and sync
 * settings. processTexture drains those queues on the render thread before each frame, in a fixed
 * order: size and downscale, sync mode, defaults, properties, avatar, events, features, params,
 * then camera config. On the first frame, default beauty values and user values are merged in the
 * pendingParams buffer and sent in one setConfigData call. Switches in BOOLEAN_FEATURE_KEYS are
 * held and sent together at the end of the second frame. init must return 0 before the other
 * methods are used, since most of them dereference lightNode.
 */
package com.tencent.xmagic.implement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.xmagic.GlUtil;
import com.tencent.xmagic.PropertyHelper;
import com.tencent.xmagic.TextureBlitter;
import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.XmagicProperty;
import com.tencent.xmagic.avatar.AnimationPlayConfig;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.bean.TEBodyData;
import com.tencent.xmagic.bean.TEFaceData;
import com.tencent.xmagic.bean.TEHandData;
import com.tencent.xmagic.bean.TEImageOrientation;
import com.tencent.xmagic.listener.AddBundleToLightAssetsListener;
import com.tencent.xmagic.listener.UpdateAvatarListener;
import com.tencent.xmagic.listener.UpdatePropertyListener;
import com.tencent.xmagic.listener.XMagicInnerListener;
import com.tencent.xmagic.opengl.GlProcessor;
import com.tencent.xmagic.resource.XmagicResourceUtil;
import com.tencent.xmagic.telicense.TELicenseCheck;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.draletro.BeautyController;
import org.draletro.CameraConfig;
import org.draletro.DeviceCameraConfig;
import org.draletro.DeviceSupportUtil;
import org.draletro.LightAsset;
import org.draletro.LightEngine;
import org.draletro.bean.BodyData;
import org.draletro.bean.FaceData;
import org.draletro.bean.HandData;
import org.draletro.device.OfflineConfig;
import org.draletro.listener.OnAIDataListener;
import org.draletro.listener.OnLightGameListener;
import org.draletro.listener.OnLoadAssetListener;
import org.draletro.listener.OnTipsStatusListener;
import org.draletro.utils.LightLogUtil;
import org.draletro.utils.XmagicLibHelper;

/**
 * Instance state falls into two groups: queues written by API callers, guarded by the
 * pendingFeatures or pendingCustomEvents monitor or by a copy-on-write set, and frame state that
 * processTexture reads and writes on the render thread.
 */
public class XmagicEngine {
    private static final String LOG_TAG = "l";
    /**
     * A copy-on-write set lets setProperties add entries from another thread while
     * processPendingProperties copies and clears it. Being a Set, it does not queue a second
     * property equal to one already waiting.
     */
    private final Set<XmagicProperty<?>> pendingProperties = new CopyOnWriteArraySet<>();
    /**
     * Guarded by its own monitor. Within one frame, a later event with the same name replaces the
     * earlier one.
     */
    private final Map<String, String> pendingCustomEvents = new HashMap<>();


    // Feature values set through setFeatureEnableDisable, sent to the engine with the next frame
    private final Map<String, String> pendingFeatures = new HashMap<>();
    /**
     * Replaced on every setProperties call; notifyAssetLoad reports asset load results to
     * whichever listener was set last.
     */
    protected UpdatePropertyListener propertyListener;
    /**
     * Shared by all instances; -1 means not yet computed. It is volatile so the unlocked fast path
     * in initPerfLevel sees the value written under the class lock.
     */
    private static volatile int perfLevel = -1;
    private static volatile String perfLevelReason = "unknown";

    /**
     * Cleared by the first applyDefaultBeauty call, so defaults are injected once per instance;
     * onDestroy does not set it back.
     */
    private boolean needInitDefaults = true;
    /**
     * Non-null only during the first frame, from applyDefaultBeauty until flushPendingParams.
     * While it is non-null, putParams collects values here instead of sending them, so defaults
     * and user values leave in one batch.
     */
    private Map<String, String> pendingParams;
    /**
     * Holds the orientation chosen by setImageOrientation or onSensorChanged; processTexture
     * pushes it to the engine on every frame.
     */
    private DeviceCameraConfig cameraConfig = new DeviceCameraConfig();
    /**
     * Makes sure the background segmentation agent is requested from the node only once; onDestroy
     * resets it.
     */
    private boolean bgSegAgentEnabled = false;
    /**
     * Always ends with a file separator after a successful init, so paths can be appended
     * directly.
     */
    protected String resourcePath;



    /**
     * Created lazily the first time the render size differs from the caller's size.
     */
    private TextureBlitter textureBlitter;
    /**
     * Factor from the render size back to the input size, for example 4/3 when frames render at
     * 0.75 scale. The AI data mapping multiplies points by it.
     */
    private float previewScale = 1.0f;



    // Feature switches that are held back and sent together on the second frame
    private static final Set<String> BOOLEAN_FEATURE_KEYS = new HashSet<>(Arrays.asList(
            "ai.segmentation.skin.enable",
            "ai.segmentation.faceBlock.enable",
            "ai.skin.retouch.enable",
            "ai.skin.retouch.ai.enable",
            "ai.segmentation.tnnTest.enable"
    ));
    /**
     * Null before init and after onDestroy. processTexture and processBitmap return their input
     * unchanged while it is null; most other public methods dereference it without a check.
     */
    protected LightEffectNode lightNode;
    /**
     * Created in init around lightNode; processTexture commits its avatar configuration and matrix
     * on every frame.
     */
    private AvatarConfigParser avatarController;
    /**
     * Ability name mapped to whether the device supports it. Abilities absent from the map count
     * as supported in isPropertySupported and isDeviceSupport.
     */
    private Map<String, Boolean> deviceSupportMap;
    private Context context;
    protected XMagicInnerListener innerListener;


    /**
     * Only stores the context; no engine exists until init.
     */
    public XmagicEngine(Context context) {
        this.context = context;
    }


    /**
     * Asks the native controller whether any feature is licensed. If that native method cannot be
     * linked, it checks each named feature in turn and returns true at the first authorized one.
     */
    private boolean hasAuthorizedFeature() {
        BeautyController beautyController = new BeautyController();
        try {
            return beautyController.isAnyFeatureAuthorized();
        } catch(UnsatisfiedLinkError e) {
            String[] features = {"smooth.smooth", "edit", "template", "screen_recorder", "light_game", "uikit_professional", "light_gift_player"};
            for (String item : features) {
                if (beautyController.isBeautyAuthorized(item)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only on performance levels 1 to 3, and only when the config file is absent, sets
     * tnnTestEnabled. buildDefaultFeatureMap then adds the TNN test switch as a default. init
     * calls this after initPerfLevel and after resourcePath is set, because both are read here.
     */
    private void markTnnTestIfConfigMissing() {
        if (perfLevel > 0 && perfLevel <= 3) {
            final String tnnCfgPath = resourcePath + "light_assets/tnn_cpu_gpu_config.txt";
            File file = new File(tnnCfgPath);
            if (!file.exists()) {
                tnnTestEnabled = true;
            }
        }
    }

    /**
     * Only forwards to the node. The mode must be set before the first frame, because
     * buildDefaultFeatureMap, computeScaledSize and buildBeautyParams read it.
     */
    private void setEffectMode(XmagicConstant.EffectMode effectMode) {
        LightLogUtil.i(LOG_TAG, "setEffectMode,mode=" + effectMode);
        lightNode.setEffectMode(effectMode);
    }

    /**
     * Maps perfLevel 1..N onto DeviceLevel values by index minus one, so perfLevel 3 gives
     * values()[2]. Any value outside 1..N, such as 0, falls back to the first level.
     */
    public static XmagicConstant.DeviceLevel getDeviceLevel(Context context) {
        // Trigger lazy init of performance
        initPerfLevel(context);

        // Copied once so the range check and the array index use the same value.
        int currentPerfLevel = perfLevel;
        XmagicConstant.DeviceLevel[] levels = XmagicConstant.DeviceLevel.values();
        if (currentPerfLevel >= 1 && currentPerfLevel <= levels.length) {
            return levels[currentPerfLevel - 1] ;
        } else {
            return levels[0] ;
        }
    }

    /**
     * Uses the same level mapping as getDeviceLevel and also returns the reason string recorded
     * when the level was computed.
     */
    public static Pair<XmagicConstant.DeviceLevel, String> getDeviceLevelDetail(Context context){
        // Trigger lazy init of performance
        initPerfLevel(context);

        int currentPerfLevel = perfLevel;
        // Read after perfLevel. Because initPerfLevel writes the reason before the level, a
        // perfLevel other than -1 guarantees that this reason belongs to it.
        String currentPerfReason = perfLevelReason;
        LightLogUtil.i(LOG_TAG, "getDeviceLevelDetail = " + currentPerfLevel + ", reason = " + currentPerfReason);
        XmagicConstant.DeviceLevel resultLevel;
        XmagicConstant.DeviceLevel[] levels = XmagicConstant.DeviceLevel.values();
        if (currentPerfLevel >= 1 && currentPerfLevel <= levels.length) {
            resultLevel = levels[currentPerfLevel - 1];
        } else {
            resultLevel = levels[0];
        }
        return new Pair<XmagicConstant.DeviceLevel, String>(resultLevel, currentPerfReason);
    }

    /**
     * Double-checked lazy init under the class lock. The reason is written before the level, and
     * both are volatile, so a thread that passes the first check without locking still sees the
     * matching reason.
     */
    private static void initPerfLevel(Context context) {
        if (perfLevel == -1) {
            synchronized (XmagicEngine.class) {
                if (perfLevel == -1) {
                    perfLevelReason = OfflineConfig.getPhonePerfLevelReason();
                    perfLevel = OfflineConfig.getPhonePerfLevel(context);
                }
            }
        }
    }


    /**
     * Load image (or pag file) as background; images larger than 2160x3840 or rotated by EXIF are rejected
     * @param fileName File path
     * @param type Resource type
     * @return Whether image loaded successfully
     */
    private boolean loadImageBackground(String fileName, int type) {
        // pag files skip the size and rotation checks and are passed on with type 0 and duration
        // 0.
        if(fileName.toLowerCase().endsWith("pag")){
            lightNode.setAssetBaseConfig(fileName, 0, 0);
            return true;
        }

        // Local status codes sent through reportStatus, which keeps the first one for the frame
        // and notifies innerListener.
        int BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840 = 5000;
        int BACKGROUND_IMAGE_MEMORY_INSUFFICIENT = 5001;
        int BACKGROUND_IMAGE_ROTATION_ANGLE = 5005;

        boolean exceedsCap = false;
        boolean portrait  = false;
        boolean sizeInvalid = false ;
        final int maxShortSide  = 2160;
        final int maxLongSide = 3840;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. When the
        // file cannot be decoded they are left at -1, which the sizeInvalid check catches.
        BitmapFactory.decodeFile(fileName, options);

        // The orientation selects which cap applies. 3000x2000 is landscape and passes (3000 ≤
        // 3840, 2000 ≤ 2160). 2400x3000 is portrait and fails because 2400 > 2160. A square image
        // counts as landscape.
        portrait = options.outWidth < options.outHeight;
        sizeInvalid = options.outWidth <= 0 || options.outHeight <= 0;
        exceedsCap = (portrait && (options.outWidth > maxShortSide || options.outHeight > maxLongSide)) ||
                (!portrait && (options.outWidth > maxLongSide || options.outHeight > maxShortSide));

        // Limit to 2160x3840 (portrait) or 3840x2160 (landscape)
        if(exceedsCap || sizeInvalid){
            reportStatus(BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840);
            LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840");
            return false;
        }

        // Any non-zero angle reported by FileUtil rejects the image.
        if(isRotatedImage(fileName)) {
            reportStatus(BACKGROUND_IMAGE_ROTATION_ANGLE);
            LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_IMAGE_ROTATION_ANGLE");
            return false;
        }

        // The full decode only tests whether the pixels fit in memory. The bitmap is recycled in
        // finally straight away, and the engine receives the file path, not the bitmap.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError oom) {
            reportStatus(BACKGROUND_IMAGE_MEMORY_INSUFFICIENT);
            LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_IMAGE_MEMORY_INSUFFICIENT");
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        lightNode.setAssetBaseConfig(fileName, type, 0);
        return true;
    }

    /**
     * Load video as background: only mp4 is accepted, and no longer than 200 seconds
     * @param fileName File path
     * @param type Resource type
     * @return Whether video loaded successfully
     */
    private boolean loadVideoBackground(String fileName, int type) {
        int BACKGROUND_VIDEO_OVER_200_SECONDS = 5003;
        int BACKGROUND_VIDEO_PARSE_FAILED = 5002;
        int BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED = 5004;

        int durationMs = 0;
        final int SEG_BG_VIDEO_MAX_DUR = 200 * 1000;
        // Takes the text after the last dot. A name with no dot yields the whole name, which fails
        // the mp4 check.
        String fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        if(fileSuffix.equalsIgnoreCase("mp4")) {
            MediaPlayer player = new MediaPlayer();

            try {
                // prepare runs synchronously. On IOException the player is released before
                // returning, so no native player is left open.
                player.setDataSource(fileName);
                player.prepare();
            } catch (IOException e) {
                player.release();
                reportStatus(BACKGROUND_VIDEO_PARSE_FAILED);
                LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_VIDEO_PARSE_FAILED");
                return false;
            }
            // The duration is read before release, because the player cannot be queried after it
            // is released.
            int reportedDurationMs = player.getDuration();
            player.release();

            // 10 ms is taken off the reported length: 200005 ms becomes 199995 and passes, while
            // 200011 ms becomes 200001 and fails. The reduced value is also the duration given to
            // the engine.
            durationMs = reportedDurationMs - 10;
            if(durationMs > SEG_BG_VIDEO_MAX_DUR) {
                reportStatus(BACKGROUND_VIDEO_OVER_200_SECONDS);
                LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_VIDEO_OVER_200_SECONDS");
                return false;
            }

        }
        else {
            reportStatus(BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED);
            LightLogUtil.d(LOG_TAG, "load assets error: BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED");
            return false;
        }

        lightNode.setAssetBaseConfig(fileName, type, durationMs);

        return true;
    }

    /**
     * Initialize resolution
     * @param width Texture width
     * @param height Texture height
     */
    private void updatePreviewSize(int width, int height) {
        // On the first call this sets the size, starts the engine, and then registers model
        // bundles collected while the engine was stopped, because addBundle only stores them in
        // extraAssets until the engine runs. After that, only a size change resizes the engine.
        if(!lightNode.isEngineStarted()){
            // Render engine, update source texture size
            lightNode.setRenderSize(width, height);
            // Start rendering engine, create rendering environment
            lightNode.startEngine();

            if(extraAssets != null && extraAssets.size() > 0) {
                addBundle(extraAssets, null, null);
            }
            LightLogUtil.i(LOG_TAG, "process(): initPreviewSize(): width = " + width + ", height = " + height);
        } else if (previewWidth != width || previewHeight != height) {
            lightNode.updateRenderSize(width, height);
            LightLogUtil.i(LOG_TAG, "process(): src texture size changed, width = " + width + ", height = " + height);
        }
        // Stored on every call so the next frame can detect a change. sendTouchEvent and the AI
        // point mapping also read these render sizes.
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Runs on the first frame only. It opens the pendingParams buffer, so defaults and any user
     * values queued in the same frame are merged, and flushPendingParams sends them together.
     * processTexture calls it before processPendingProperties, so a user value for the same key
     * overwrites the default in the buffer.
     */
    private void applyDefaultBeauty() {
        if(!needInitDefaults){
            return;
        }
        needInitDefaults = false;

        // Prepare param map
        pendingParams = new HashMap<>();
        // Switch keys in this map go to featureSwitches through cacheParams; other keys go to the
        // buffer.
        Map<String, String> defaultParams = buildDefaultFeatureMap();
        cacheParams(defaultParams);

        // Every beauty effect key starts at 0.0, and each mask-based effect starts disabled.
        Map<String, String> beautyParams = new HashMap<>();
        for (String e : XmagicConstant.BeautyConstant.BEAUTY_EFF_KEYS) {
            beautyParams.put(e, Float.toString(0.0f));
        }

        beautyParams.put("beauty.lips.enable","false");
        beautyParams.put("beauty.softLight.enable","false");
        beautyParams.put("beauty.makeupMultiply.enable","false");

        // Default eye makeup parameters
        beautyParams.put("beauty.eyesMakeup.eyeShadow.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyeLiner.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyelash.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyeSequins.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyebrow.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyeball.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyelids.enable","false");
        beautyParams.put("beauty.eyesMakeup.eyewocan.enable","false");

        // pendingParams is non-null at this point, so these values land in the buffer rather than
        // going to the engine.
        putParams(beautyParams);
    }

    /**
     * Routes injected defaults. A switch key is skipped if a switch is already queued for it or a
     * user value is pending in pendingFeatures; otherwise its default is queued. Any other key is
     * added to pendingParams only if that key is not already there.
     */
    private void cacheParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        // The lock is needed because setFeatureEnableDisable writes featureSwitches and
        // pendingFeatures from caller threads.
        synchronized (pendingFeatures) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (BOOLEAN_FEATURE_KEYS.contains(key)) {
                    // Feature switch already queued, keep it
                    if (featureSwitches.containsKey(key)) {
                        continue;
                    }
                    // Feature already pending (user-initiated), user takes precedence; do not override here
                    if (pendingFeatures.containsKey(key)) {
                        continue;
                    }
                    // Queue the default switch value
                    featureSwitches.put(key, Boolean.parseBoolean(value));
                } else {
                    // Do not override user-set values on default injection
                    if (pendingParams.containsKey(key)) {
                        continue;
                    }
                    pendingParams.put(key, value);
                }
            }
        }
    }

    /**
     * Examples: PRO mode at level 4 gives only skin segmentation, PRO at level 5 adds face block
     * segmentation, and NORMAL mode gives neither. The TNN test switch depends only on
     * tnnTestEnabled, whatever the mode.
     */
    private Map<String, String> buildDefaultFeatureMap() {
        Map<String, String> features = new HashMap<>();
        XmagicConstant.EffectMode mode = lightNode.getEffectMode();
        // Queries OfflineConfig directly instead of reading the cached perfLevel.
        int level = OfflineConfig.getPhonePerfLevel(context);
        if (mode == XmagicConstant.EffectMode.PRO && level >= 4) {
            // Enable skin segmentation
            features.put("ai.segmentation.skin.enable", String.valueOf(true));
        }

        if (mode == XmagicConstant.EffectMode.PRO && level >= 5) {
            // Enable face block segmentation
            features.put("ai.segmentation.faceBlock.enable", String.valueOf(true));
        }

        if (tnnTestEnabled) {// Enable TNN test
            features.put("ai.segmentation.tnnTest.enable", String.valueOf(true));
        }

        return features;
    }

    /**
     * Sends the first-frame buffer once and then nulls it. From then on putParams sends values
     * straight to the engine, and this method does nothing.
     */
    private void flushPendingParams(){
        if (pendingParams == null) {
            return;
        }
        if (!pendingParams.isEmpty()) {
            // Keep only the selected face subtype's value
            fixFaceSubType(pendingParams);
            // Sent only when non-empty. The buffer is dropped either way, which ends buffering.
            lightNode.setConfigData(pendingParams);
        }
        pendingParams = null;
    }

    /**
     * Only the face subtype named by reshape.basicFaceSubType keeps its value; the other subtype values are set to 0.0
     * @param param Parameter config
     */
    private void fixFaceSubType(Map<String, String> param){
        // Example: with subtype "femaleGod" and all three keys present, natureFace and maleGodFace
        // become "0.0" and godnessFace keeps its value. Keys that are absent are not added. With
        // no subtype key, nothing changes. Only flushPendingParams calls this, so only the
        // first-frame buffer is adjusted.
        String basicFaceSubType = param.get("reshape.basicFaceSubType");
        if(basicFaceSubType == null) {
            return;
        }

        if(!"nature".equals(basicFaceSubType) && param.containsKey("basicV7.natureFace")){
            param.put("basicV7.natureFace", "0.0");
        }
        if(!"femaleGod".equals(basicFaceSubType) && param.containsKey("basicV7.godnessFace")){
            param.put("basicV7.godnessFace", "0.0");
        }
        if(!"maleGod".equals(basicFaceSubType) && param.containsKey("basicV7.maleGodFace")){
            param.put("basicV7.maleGodFace", "0.0");
        }
    }

    /**
     * Apply an asset based property (motion, segmentation, makeup), including segmentation backgrounds
     */
    private void applyAssetProperty(XmagicProperty<?> property) {
        // Every segmentation-style property except ID_NONE requests the background segmentation
        // agent; enableBgSegAgent sends that request only once.
        if(!property.id.equals("ID_NONE")
                && (property.category == XmagicProperty.Category.SEGMENTATION || property.id.equals("video_empty_segmentation") || property.id.startsWith("video_segmentation_"))){
            enableBgSegAgent();
        }

        // Without authorization for body segmentation, the green screen returns before any asset
        // is loaded and without notifying the listener.
        if(property.id.equals("video_greenscreen") && !getBeautyController().isBeautyAuthorized("sticker_segment_body")){
            LightLogUtil.w(LOG_TAG, "greenscreen auth failed.");
            return;
        }

        // For these two ids, effKey carries the background file path, and the loader is chosen by
        // the file type.
        if (property.id.equals("video_empty_segmentation") || property.id.equals("video_greenscreen")) {
            boolean backgroundSet = false;
            if(property.effKey != null && property.effKey.toLowerCase().endsWith("pag")) {
                LightLogUtil.d(LOG_TAG, "pag background");
                backgroundSet = setSegmentBg(property.effKey, 0);
            }
            else{
                // The content type is guessed from the file name by the JDK's extension table. An
                // unknown extension yields null, so only the log line is written and no background
                // is set.
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                String contentType = fileNameMap.getContentTypeFor(property.effKey);
                if (contentType != null && contentType.contains("image")) {
                    LightLogUtil.d(LOG_TAG, "image background");
                    backgroundSet = setSegmentBg(property.effKey, 0);
                } else if (contentType != null && contentType.contains("video")) {
                    LightLogUtil.d(LOG_TAG, "video background");
                    backgroundSet = setSegmentBg(property.effKey, 1);
                } else {
                    LightLogUtil.e(LOG_TAG, "invalid background type");
                }
            }
            // The asset is loaded and reported only after the background was accepted. A rejected
            // background has already reported its reason through reportStatus.
            if(backgroundSet){
                notifyAssetLoad(property, true);
            }

            // An optional key colour, for example "#00FF00", is sent as {"key_color":[0.000000,
            // 1.000000, 0.000000]}. Locale.US keeps a dot as the decimal separator.
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            if (property.effValue instanceof XmagicProperty.XmagicPropertyValues) {
                XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
                if(effProperty.hashMapProperty != null){
                   String keyColor = (String) effProperty.hashMapProperty.get("keyColor");
                    if(!TextUtils.isEmpty(keyColor)){
                        int color = Color.parseColor(keyColor);
                        String keyColorStr = String.format(Locale.US, "{\"key_color\":[%f, %f, %f]}",Color.red(color) / 255.0,Color.green(color) / 255.0, Color.blue(color) / 255.0);

                        lightNode.setAssetData("event.script.lightsdk.GreenScreenSetKeyColor", keyColorStr);
                    }

                }

            }
        } else {
            // Other assets are loaded and reported with isBg false before their strength is
            // applied.
            notifyAssetLoad(property, false);
            if (property.effValue != null) {
                // effValue must be an XmagicPropertyValues on this path.
                XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
                String currentInnerValueString = effProperty.getCurrentInnerValueString();
                // Makeup strength is passed as asset data; every other key is passed as config
                // data.
                if(property.effKey.equals("makeup.strength")){
                    lightNode.setAssetData(property.effKey, currentInnerValueString);
                }
                else{
                    HashMap<String, String> data = new HashMap<>();
                    data.put(property.effKey, currentInnerValueString);
                    lightNode.setConfigData(data);
                }
            }
        }

        // Motion assets always use full makeup strength
        if (property.category == XmagicProperty.Category.MOTION) {
            // Runs after the block above, so for a motion asset it replaces any makeup strength
            // that block may have set.
            lightNode.setAssetData("makeup.strength", "1.0");
        }

        LightLogUtil.d(LOG_TAG, "render() called, updateAsset: " + property.resPath);
    }

    /**
     * Turns a non-asset property into key/value pairs and passes them through putParams, so on the
     * first frame they join the defaults buffer. Categories not handled here give an empty map,
     * which putParams ignores.
     */
    private void updateProperty(XmagicProperty<?> property) {
        Map<String, String> data = new HashMap<>();
        if(property.category == XmagicProperty.Category.BEAUTY){
            data.putAll(buildBeautyParams(property));
        }
        else if(property.category == XmagicProperty.Category.BODY_BEAUTY) {
            // A body beauty property without a value sends "0".
            String effKey = property.effKey;
            String value = "0";
            if(property.effValue != null){
                XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
                value = effProperty.getCurrentInnerValueString();
            }
            data.put(effKey, value);
        }
        else if (property.category == XmagicProperty.Category.KV) {
            String effKey = property.effKey;
            // For KV properties effValue must be a String; it is sent as it is.
            String value = (String) property.effValue;
            data.put(effKey, value);
        } else if (property.category == XmagicProperty.Category.LUT) {
            // A LUT property sends its path plus an intensity, which is "0" when it has no value.
            data.put("lut.src", property.resPath);
            String value = "0";
            if(property.effValue != null){
                XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
                value = effProperty.getCurrentInnerValueString();
            }
            data.put("lut.intensity", value);
        }

        putParams(data);
        LightLogUtil.d(LOG_TAG, "render() called, update property: " + data);
    }

    /**
     * Builds the config pairs for one beauty property. Mask effects are sent straight to the
     * BeautyController, so they return an empty map and nothing goes through putParams for them.
     */
    private HashMap<String, String> buildBeautyParams(XmagicProperty<?> property) {

        BeautyController beautyController = lightNode.getBeautyController();
        HashMap<String, String> data = new HashMap<>();

        String effKey = property.effKey;
        // In NORMAL mode the key is renamed through EffectNameMapper before any of the matching
        // below.
        if(lightNode.getEffectMode() == XmagicConstant.EffectMode.NORMAL){
            effKey = EffectNameMapper.mapBeautyKey(property.effKey);
        }

        // Beauty value params
        int uiValue = 0;
        String innerValue = "0";
        if(property.effValue instanceof XmagicProperty.XmagicPropertyValues){
            XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
            // The int cast truncates, so a display value of 0.5 becomes 0 and the mask is sent as
            // disabled.
            uiValue = (int) effProperty.getCurrentDisplayValue(); // Display value, used as on/off for the makeup masks
            innerValue = effProperty.getCurrentInnerValueString();
        }

        // AI模型美颜强度
        if("beauty.skinRetouchAI".equals(effKey)){
            // NORMAL mode rejects AI retouch by reporting a status code and returns an empty map.
            if(getEffectMode() == XmagicConstant.EffectMode.NORMAL){
                reportStatus(XmagicConstant.TEErrorCode.TE_SET_EFFECT_GAN_BEAUTY_NOT_SUPPORTED);
                return data;
            }

            // The display value is divided by 100: 80 sends "0.8" and turns the AI switch on,
            // while 0 sends "0.0" and turns it off. setFeatureEnableDisable holds the switch until
            // the end of the second frame if it arrives before then.
            float sdkValue = 0;
            if (property.effValue instanceof XmagicProperty.XmagicPropertyValues) {
                XmagicProperty.XmagicPropertyValues effProperty = (XmagicProperty.XmagicPropertyValues) property.effValue;
                sdkValue = effProperty.getCurrentDisplayValue();
            }

            setFeatureEnableDisable("ai.skin.retouch.ai.enable", sdkValue > 0); // Enable AI module by current strength
            data.put(effKey, Float.toString(sdkValue/100.0f)); // Configure AI filter strength
            return data;
        }

        // When an id is present, only the cases below can add data; an unrecognised id adds
        // nothing, and the foundation and generic branches are skipped.
        if(!TextUtils.isEmpty(property.id)){
            switch (property.id) {
                case "nature":// Nature
                    // Face shapes send the asset path under the id, the selected subtype and the
                    // strength. fixFaceSubType later zeroes the other subtypes on the first frame.
                    data.put(property.id, property.resPath);
                    data.put("reshape.basicFaceSubType", "nature");
                    data.put(effKey, innerValue);
                    break;
                case "femaleGod":// Goddess
                    data.put(property.id, property.resPath);
                    data.put("reshape.basicFaceSubType", "femaleGod");
                    data.put(effKey, innerValue);
                    break;
                case "maleGod":// Male god
                    data.put(property.id, property.resPath);
                    data.put("reshape.basicFaceSubType", "maleGod");
                    data.put(effKey, innerValue);
                    break;
                case "beauty.lips.lipsMask": // Lip gloss
                    // Each mask kind uses its own fixed slot number. The mask is enabled when the
                    // display value is above 0, and innerValue gives the strength.
                    beautyController.updateBasicBeauty(1, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.softLight.softLightMask":// Soft light
                    beautyController.updateBasicBeauty(2, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.makeupMultiply.multiplyMask": // Blush
                    beautyController.updateBasicBeauty(3, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyeShadow"://Eye shadow
                    beautyController.updateBasicBeauty(4, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyeLiner"://Eye liner
                    beautyController.updateBasicBeauty(5, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyelash"://Eyelash
                    beautyController.updateBasicBeauty(6, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyeSequins"://Eye sequins
                    beautyController.updateBasicBeauty(7, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyebrow"://Eyebrow
                    beautyController.updateBasicBeauty(8, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyeball"://Eyeball
                    beautyController.updateBasicBeauty(9, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyelids"://Eyelids
                    beautyController.updateBasicBeauty(10, property.resPath, uiValue > 0, innerValue);
                    break;
                case "beauty.eyesMakeup.mask.eyewocan"://Into silkworm
                    beautyController.updateBasicBeauty(11, property.resPath, uiValue > 0, innerValue);
                    break;

                default:
                    break;
            }
        }
        else if ("beauty.lutFoundationAlpha".equals(effKey)
                || "beauty.lutFoundationAlpha2".equals(effKey)
                || "beauty.lutFoundationAlpha3".equals(effKey)
                || "beauty.lutFoundationAlpha0".equals(effKey)) {
            // When resPath is empty, each foundation key falls back to its own built-in LUT image.
            String lutPath = property.resPath;
            if (TextUtils.isEmpty(lutPath)) {
                if (effKey.equals("beauty.lutFoundationAlpha0"))
                    lutPath = "images/beauty/lut0.jpg";
                else if (effKey.equals("beauty.lutFoundationAlpha"))
                    lutPath = "images/beauty/lut2.jpg";
                else if (effKey.equals("beauty.lutFoundationAlpha2"))
                    lutPath = "images/beauty/baixi_lf.png";
                else if (effKey.equals("beauty.lutFoundationAlpha3"))
                    lutPath = "images/beauty/whiten_3.jpg";
            }
            if (lutPath == null){
                lutPath = "";
            }

            // All foundation keys map to one strength key plus a custom lut path
            data.put("beauty.lutFoundationAlpha", innerValue);
            // All four keys share one strength key and a custom path. For example,
            // lutFoundationAlpha3 with no resPath and value 0.6 sends alpha "0.6" with the
            // whiten_3 image.
            data.put("beauty.lutFoundation.customPath", lutPath);
        }
        else {
            // Any other key is sent unchanged with its inner value.
            data.put(effKey, innerValue);
        }

        return data;
    }

    /**
     * Guarded by the pendingFeatures monitor. syncFrameCount means: N > 0 gives N sync frames, -1
     * keeps sync on, and 0 gives none.
     */
    private boolean syncAtFirstFrame = false;
    private int syncFrameCount = -1;

    // True until the first frame has been processed
    private boolean firstFramePending = true;
    /**
     * Volatile because setFeatureEnableDisable writes it from caller threads while processTexture
     * reads it.
     */
    private volatile boolean firstFrameDownscale = false;

    // Last size passed to the render engine
    private volatile int previewWidth;
    /**
     * Volatile because AI callbacks and sendTouchEvent read these outside the render pass.
     */
    private volatile int previewHeight;

    // Switches for BOOLEAN_FEATURE_KEYS, sent once on the second frame
    private final Map<String, Boolean> featureSwitches = new HashMap<>();
    // Frames processed, counted up to AUTH_MAX_COUNT
    private int authCheckCount = 0;
    /**
     * With a limit of 2, flushFeatureSwitches sends the held switches at the end of the second
     * processed frame.
     */
    private static final int AUTH_MAX_COUNT = 2;
    /**
     * Set by markTnnTestIfConfigMissing during init and read when the first-frame defaults are
     * built.
     */
    private boolean tnnTestEnabled = false;
    /**
     * reportPerformance skips the first three frames.
     */
    private int performanceCheckCount = 0;
    private static final int PERFORMANCE_REPORT_PERIOD_MS = 10000;
    /**
     * Starting at 0 means the first report after the skipped frames is sent at once.
     */
    private long lastReportTimeMillis = 0;


    /**
     * Zoom applied to the output through setScaleRatio; enabled when the ratio is below 1.
     */
    private GlProcessor glProcessor;
    private volatile boolean scaleEnabled = false;
    /**
     * Volatile because setScaleRatio writes these while the render thread and AI callbacks read
     * them.
     */
    private volatile float scaleRatio = 1.0f;

    /**
     * -1 means no texture yet. processBitmap creates one on the first call and afterwards rebinds
     * each new bitmap to the same texture.
     */
    private int textureId = -1;

    /**
     * Calculate scaled source texture size.
     *
     * @return scaled dimensions pair, or null for original resolution
     */
    private Pair<Integer, Integer> computeScaledSize(int width, int height) {
        // There are two cases. On a low-end device (level 1-3) in NORMAL mode, every frame whose
        // short side is at least 480 renders at 0.75: 1280x720 becomes 960x540 with previewScale
        // 4/3, and 640x360 stays as it is. Otherwise only the first frame shrinks, and only when
        // first.frame.downscale is set. Returning null keeps the original size and sets
        // previewScale to 1.
        boolean needScale;
        boolean perfLow = (perfLevel > 0 && perfLevel <= 3);

        if (lightNode.getEffectMode() == XmagicConstant.EffectMode.NORMAL && perfLow) {
            // Low-end devices in NORMAL mode render at 3/4 size from 480 up
            int minShortSide = 480;
            // 640x480 has a short side of exactly 480, so it still shrinks, to 480x360.
            float scale = Math.min(width, height) >= minShortSide ? 0.75f : 1.0f;
            if (Math.abs(scale - 1.0f) < 1e-6f) {
                previewScale = 1f;
                return null;
            }
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            // previewScale holds the inverse factor so AI points can be mapped back to input
            // coordinates.
            previewScale = 1f / scale;
            return new Pair<>(newWidth, newHeight);
        }

        // Downscale only the first frame when first.frame.downscale is enabled
        needScale = firstFramePending && firstFrameDownscale;
        if (!needScale) {
            previewScale = 1f;
            return null;
        }

        int targetShortSide = 360;
        // The short side is reduced to 360. 1280x720 gives scale 0.5, a 640x360 frame and
        // previewScale 2. A frame whose short side is 360 or less is left alone.
        float scale = Math.min(width, height) > targetShortSide ? ((float)targetShortSide) / Math.min(width, height) : 1.0f;
        if (Math.abs(scale - 1.0f) < 1e-6f) {
            previewScale = 1f;
            return null;
        }
        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        previewScale = 1f / scale;
        return new Pair<>(newWidth, newHeight);
    }

    /**
     * Updates the asset for the property and reports the result to the listener; result 0 is success, 2 is not reported.
     */
    private void notifyAssetLoad(XmagicProperty<?> property, boolean isBg) {
        // Result 2 is not reported. 0 is reported as success and any other value as failure.
        int result = lightNode.updateAssetFromProperty(property, isBg);
        if (propertyListener != null && result != 2) {
            propertyListener.onAssetLoadFinish(property.resPath, result == 0);
        }
    }

    /**
     * Runs under the lock on every frame and clears the queue afterwards. HashMap iteration order
     * is unspecified, so events within one frame are not replayed in the order they were sent.
     */
    private void flushCustomEvents() {
        synchronized (pendingCustomEvents) {
            for(Map.Entry<String, String> entry : pendingCustomEvents.entrySet()){
                if(entry.getKey().equals("action.click.screen")){
                    sendTouchEvent();
                }
                else{
                    lightNode.setAssetData(entry.getKey(), entry.getValue());
                }
            }
            pendingCustomEvents.clear();
        }

    }

    /**
     * Taps the centre of the render-size frame, with the down time and event time both set to now.
     * It also sends the normalised centre (0.5, 0.5) as a touch point JSON to the asset.
     */
    private void sendTouchEvent(){
        // Simulate a tap in the center of the preview
        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(previewWidth * 0.5f,previewHeight * 0.5f));
        lightNode.updateTouchEvent(0, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), points, previewWidth, previewHeight);
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty("touchEvent", String.valueOf(100));
        eventJson.addProperty("x", 0.5d);
        eventJson.addProperty("y", 0.5d);
        lightNode.setAssetData("event.touchPoint", eventJson.toString());
    }

    /**
     * Sends a copy of the pending features through putParams. processTexture calls this before
     * flushPendingParams, so on the first frame these values go out in the same batch as the
     * defaults.
     */
    private void flushPendingFeatures() {
        synchronized (pendingFeatures) {
            if (pendingFeatures.isEmpty()) {
                return;
            }

            Map<String, String> features = new HashMap<>(pendingFeatures);
            putParams(features);
            pendingFeatures.clear();
        }
    }


    /**
     * A property is unsupported only when an ability its asset needs is listed in deviceSupportMap
     * and is not TRUE. An asset that cannot be loaded, or one that needs no abilities, counts as
     * supported, unlike in isDeviceSupport.
     */
    private boolean isPropertySupported(final XmagicProperty<?> property) {
        List<XmagicProperty<?>> properties = new ArrayList<>();
        properties.add(property);
        Map<XmagicProperty<?>, ArrayList<String>> abilityListMap = collectRequiredAbilities(properties);
        if (abilityListMap != null && abilityListMap.containsKey(property)) {
            ArrayList<String> abilityList = abilityListMap.get(property);
            if (abilityList == null || abilityList.size() == 0) {  // When required ability is empty, device is considered to support it
                return true;
            }
            for (String abilityItem : abilityList) {
                if (!TextUtils.isEmpty(abilityItem) && deviceSupportMap.containsKey(abilityItem)) {
                    if (!Boolean.TRUE.equals(deviceSupportMap.get(abilityItem))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Last orientation applied, plus the sensor reading that produced it. onSensorChanged uses
     * them to ignore small changes.
     */
    private CameraConfig.DeviceCameraOrientation deviceOrientation;
    private float lastSensorX;
    private float lastSensorY;
    /**
     * Each AI data kind is reported once per engine instance.
     */
    private boolean faceInfoReported = false;
    private boolean handInfoReported = false;
    private boolean body3dReported = false;

    /**
     * True until setImageOrientation is given a non-null value; null switches back to
     * sensor-driven orientation.
     */
    private boolean autoOrientation = true;


    private boolean isRotatedImage(String fileName) {
        boolean rotated = false;
        // Any non-zero angle returned by FileUtil counts as rotated.
        int degree = FileUtil.readImgAngle(fileName);
        LightLogUtil.d(LOG_TAG, "rotateImgDirection  degree = " + degree);
        if (degree != 0) {
            rotated = true;
        }
        return rotated;
    }


    /**
     * Model paths found at init plus bundles added before the engine starts. updatePreviewSize
     * registers them when it starts the engine.
     */
    private Map<String, String> extraAssets;

    /**
     * The last thread that called processTexture or processBitmap. It is volatile so other threads
     * can read it.
     */
    private volatile Thread processingThread;

    public Thread getProcessingThread() {
        return processingThread;
    }
    /**
     * The first non-zero status of the most recent frame, copied from frameStatus in
     * processTexture's finally block.
     */
    private volatile int lastStatus = 0;
    private int frameStatus = 0;
    /**
     * Zero is ignored. Only the first non-zero code in a frame is kept, but every code is
     * forwarded to the listener. For example, 5000 and then 5005 in one frame leave lastStatus at
     * 5000 and notify both.
     */
    protected void reportStatus(int statusCode) {
        if (statusCode != 0) {
            if (this.frameStatus == 0) {
                this.frameStatus = statusCode;
            }
            if (innerListener != null)
                innerListener.notifyStatus(statusCode);
        }
    }


    /**
     * The steps run in order, because each needs the one before: the native library is loaded,
     * then authorization is checked through native calls, then the secret key is set, and only
     * then is the node created. Returns 0 on success, otherwise the first error code met.
     */
    public int  init(XmagicConstant.EffectMode mode, String resourcePath, XMagicInnerListener listener) {
        this.innerListener = listener;
        if(TextUtils.isEmpty(resourcePath)) {
            return XmagicConstant.TEErrorCode.TE_INIT_RES_DIR_INVALID;
        }

        // Adding the trailing separator lets later code append "light_assets" and other names
        // directly.
        if(!resourcePath.endsWith(File.separator)) {
            resourcePath += File.separator;
        }

        this.resourcePath =  resourcePath;

        // Check the native library and the license first
        if(!XmagicLibHelper.setLibraryPathAndLoad()){
            return XmagicConstant.TEErrorCode.TE_INIT_SO_LIBRARY_LOAD_FAILED;
        }

        if(!hasAuthorizedFeature()) {
            return XmagicConstant.TEErrorCode.TE_INIT_NOT_AUTHORIZED;
        }

        String currentValidKey = TELicenseCheck.getInstance().getCurrentValidKey();
        LightEngine.setSecretKey(currentValidKey);

        lightNode = new LightEffectNode(context);
        // Asset load errors from the node go through reportStatus, so they also count as the
        // frame's status.
        int ret = lightNode.initWithResourceDir(resourcePath, new OnLoadAssetListener() {
            @Override
            public void OnLoadAssetError(int resultCode) {
                reportStatus(resultCode);
            }

            @Override
            public void OnAssetProcessing(HashMap<String, String> attr) {
            }
            @Override
            public void OnAssetDurationChange(long duration) {
            }
        });
        if(ret != 0) {
            return ret;
        }

        XmagicResourceUtil.checkModelFiles(resourcePath);
        OfflineConfig.setAssetsPath(resourcePath + "light_assets");

        // These model paths are registered when the engine starts on the first frame.
        extraAssets = XmagicResourceUtil.getModelPathMap(resourcePath);

        avatarController = new AvatarConfigParser(lightNode);
        deviceSupportMap = lightNode.getDeviceAbilities();
        // The performance level must be known before markTnnTestIfConfigMissing checks it.
        initPerfLevel(this.context);
        markTnnTestIfConfigMissing();
        setEffectMode(mode);
        lightNode.setUseLowFaceModel(PendingFlag.takePending());

        return 0;
    }

    public XmagicConstant.EffectMode  getEffectMode() {
        return lightNode.getEffectMode();
    }

    /**
     * Delegates to the avatar parser; processTexture calls commitAvatarConfig and applyMatrix on
     * every frame.
     */
    public void  updateAvatar(List<AvatarData> avatarData, UpdateAvatarListener listener) {
        avatarController.updateAvatars(avatarData, listener);
    }

    public void setAvatarParams(float[] params){
        avatarController.setMatrix(params);
    }

    public void playAnimation(AnimationPlayConfig config){
        avatarController.playAnimation(config);
    }

    /**
     * Marks each property's device support, replaces the listener, and queues the wrapped
     * properties. They take effect on the next processTexture call.
     */
    public void setProperties(List<XmagicProperty<?>> properties, UpdatePropertyListener listener) {
        checkDeviceSupport(properties);

        propertyListener = listener;
        pendingProperties.addAll(PropertyHelper.wrapProperties(properties, listener));
    }

    /**
     * Once the engine is running, bundles go to the node at once; before that they are merged into
     * extraAssets for startup. A non-empty cacheDir also starts a background thread that copies
     * the bundles into the light assets, with a trailing separator added to cacheDir.
     */
    public void addBundle(final Map<String, String> bundles, final String cacheDir, final AddBundleToLightAssetsListener listener) {
        if(lightNode != null && lightNode.isEngineStarted()){
            lightNode.setAIModelPaths(bundles);
        }
        else{
            if (extraAssets == null) {
                extraAssets = new HashMap<>();
            }
            extraAssets.putAll(bundles);
        }

        if(!TextUtils.isEmpty(cacheDir)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String newPath = cacheDir;
                    if(!newPath.endsWith(File.separator)) {
                        newPath += File.separator;
                    }
                    XmagicResourceUtil.addBundlesToLightAssets(bundles, newPath, listener);
                }
            }).start();
        }
    }

    /**
     * A null callback is ignored. Without a node the callback gets null straight away; otherwise
     * the callback is registered with the node.
     */
    public void  exportTexture(XmagicApi.ExportTextureCallback callback) {
        if(callback == null) {
            return;
        }

        if(lightNode == null){
            callback.onCallback(null);
            return;
        }
        lightNode.setExportTextureCallback(callback);
    }

    /**
     * Check device support for features
     *
     * @param properties property list
     */
    public void checkDeviceSupport(List<XmagicProperty<?>> properties) {
        // Overwrites isSupport on every property in the list.
        for (XmagicProperty<?> property : properties) {
            property.isSupport = isPropertySupported(property);
            LightLogUtil.d("isDeviceSupport", "    id=" + property.id + "  isSupport=" + property.isSupport);
        }
    }



    /**
     * Null properties and properties with an empty effKey are skipped, and their isAuth is left
     * unchanged.
     */
    public void checkBeautyAuthorization(List<XmagicProperty<?>> properties) {
        if (properties == null) {
            return;
        }
        for (XmagicProperty<?> property : properties) {
            if (property == null || TextUtils.isEmpty(property.effKey))
                continue;

            BeautyController beautyController = lightNode.getBeautyController();
            boolean isAuth = beautyController.isBeautyAuthorized(property.effKey);
            LightLogUtil.d(LOG_TAG, "isBeautyAuthorized,property.effKey=" + property.effKey + ",isAuth= " + isAuth);
            property.isAuth = isAuth;
        }
    }

    /**
     * Returns false before init, after onDestroy, or when the map has no OpenGL entry.
     */
    public boolean isBeautySupported() {
        boolean isSupport = false;
        if (deviceSupportMap != null) {
            Boolean support = deviceSupportMap.get("OpenGL");
            if (support != null) {
                isSupport = support;
            }
            LightLogUtil.d(LOG_TAG, "isSupportBeauty = " + isSupport);
        }
        return isSupport;
    }

    /**
     * Renders one bitmap synchronously. The bitmap is uploaded into the reused texture, sync mode
     * is forced, warm-up and segmentation frames are rendered with 200 ms pauses, then the final
     * frame is rendered and read back at the bitmap's size. A null bitmap returns null.
     */
    public Bitmap processBitmap(Bitmap bitmap, boolean enableSegment) {

        if (lightNode == null) {
            return bitmap;
        }

        processingThread = Thread.currentThread();
        if (bitmap == null) {
            LightLogUtil.e(LOG_TAG, "process bitmap,Input bitmap is null");
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LightLogUtil.d(LOG_TAG, "process bitmap,width=" + width + ",height=" + height);
        int textureId = this.textureId;
        if (textureId == -1) {
            textureId = GlUtil.createTexture(bitmap);
            this.textureId = textureId;
        } else {
            GlUtil.bindTexture(bitmap, textureId);
        }

        // Five sync frames cover the worst case of 3 warm-up frames, 1 segmentation frame and the
        // final frame. After that the count reaches 0 and later frames render without sync.
        setSyncFirstFrame(true, 5);
        if(!lightNode.isEngineStarted()){
            // Render warm-up frames while the engine starts
            for(int i = 0; i < 3; i++){
                processTexture(textureId, width, height);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(enableSegment) {
            // One extra frame so that segmentation has a result
            for(int i = 0; i < 1; i++){
                processTexture(textureId, width, height);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // scaleToTarget already returns this texture at width x height, so the read-back size
        // matches the input.
        int textureIdResult = processTexture(textureId, width, height);

        String reportData = lightNode.getReportData();
        DataReportManager.getInstance().reportJson(context, reportData);

        return GlUtil.readTexture(textureIdResult, width, height);
    }

    /**
     * Releases the node and the GL helpers and drops the references, so the engine cannot be used
     * again until init. The static performance level is kept.
     */
    public void onDestroy() {
        LightLogUtil.d(LOG_TAG, "onDestroy(), mLightNode=" + (lightNode != null));
        if(lightNode != null){
            lightNode.release();
            lightNode = null;
        }

        LightLogUtil.flush();

        if(textureBlitter != null){
            textureBlitter.release();
            textureBlitter = null;
        }
        if(glProcessor != null){
            glProcessor.release();
            glProcessor = null;
        }

        avatarController = null;
        deviceSupportMap = null;
        bgSegAgentEnabled = false;
    }

    public void onResume() {
        LightLogUtil.d(LOG_TAG, "onResume()");
        // Dereferences lightNode, so it requires a successful init.
        lightNode.resumeAudio();
    }

    public void setAudioMuted(boolean muted){
        lightNode.setAudioMuted(muted);
    }

    /**
     * Switches to NORMAL mode. When called after the first frame, defaults built for PRO mode are
     * not rebuilt, because needInitDefaults is already false.
     */
    public void  enableHighPerformance() {
        LightLogUtil.i(LOG_TAG, "enableHighPerformance");
        setEffectMode(XmagicConstant.EffectMode.NORMAL);
    }

    @Deprecated
    public void  pauseAudio() {
        LightLogUtil.d(LOG_TAG, "onPauseAudio()");
        lightNode.pauseAudio();
    }

    /**
     * Filters out empty names, the brightness detect key and the skin retouch switches in NORMAL
     * mode. Two keys only set local flags. Before the end of the second frame, switch keys are
     * held in featureSwitches; every other case goes to pendingFeatures for the next frame.
     */
    public void setFeatureEnableDisable(String featureName, boolean enable){
        if(TextUtils.isEmpty(featureName)){
            LightLogUtil.e(LOG_TAG,"setFeatureEnableDisable,featureName is empty");
            return;
        }

        if(featureName.equals("enableBackBrightnessDetect")){
            LightLogUtil.e(LOG_TAG,"setFeatureEnableDisable,featureName is ENABLE_BACK_BRIGHTNESS_DETECT");
            return;
        }

        if(getEffectMode() == XmagicConstant.EffectMode.NORMAL && "ai.skin.retouch.enable".equals(featureName)){
            LightLogUtil.e(LOG_TAG,"setFeatureEnableDisable,mode is Normal,featureName is SKIN_RETOUCH");
            return;
        }

        if (getEffectMode() == XmagicConstant.EffectMode.NORMAL && "ai.skin.retouch.ai.enable".equals(featureName)) {
            LightLogUtil.e(LOG_TAG,"NORMAL 模式不支持 AI 美肌开关");
            return;
        }

        // sync at first frame
        if (featureName.equals("sync.at.first.frame"))
        {
            // Enabling gives exactly one sync frame, and disabling sets the count to 0.
            setSyncFirstFrame(enable, enable ? 1 : 0);
            return;
        } else if (featureName.equals("first.frame.downscale")) {
            // Only the next frame is affected, and only while firstFramePending is still true. After the
            // first frame, this flag has no effect.
            firstFrameDownscale = enable;
            return;
        }

        synchronized (pendingFeatures) {
            // Example: enabling skin segmentation during frame 1 holds the switch until the end of
            // frame 2, and removes any string value for it so the held switch wins. The same call
            // after frame 2 is queued in pendingFeatures instead.
            if (BOOLEAN_FEATURE_KEYS.contains(featureName) && authCheckCount < AUTH_MAX_COUNT) {
                featureSwitches.put(featureName, enable);
                pendingFeatures.remove(featureName);
            } else {
                pendingFeatures.put(featureName, String.valueOf(enable));
                //Enable automatic beautification requires enabling static detection first
                if(featureName.equals("auto_beauty_switch") && enable){
                    // Disabling auto beauty does not turn the static feature detection off again.
                    pendingFeatures.put("ai.faceStaticFeature.enable", String.valueOf(true));
                }
            }
        }
    }

    /**
     * Set sync at first frame
     *
     * @param enable          Enable or disable
     * @param initialSyncCount Number of frames rendered in sync mode; -1 keeps sync mode on.
     */

    public void setSyncFirstFrame(boolean enable, int initialSyncCount) {
        // Uses the pendingFeatures lock because processTexture reads and decrements the count
        // under the same lock.
        synchronized (pendingFeatures) {
            syncAtFirstFrame = enable;
            syncFrameCount = initialSyncCount;
        }
    }

    public Map<String, Boolean> getDeviceSupportMap() {
        // Returns the live map, or null before init and after onDestroy.
        return deviceSupportMap;
    }

    /**
     * Get ability requirement mapping of asset list
     * @param properties List of assets
     * @return Map from property to the abilities its asset needs, or null for a null or empty list
     */
    public Map<XmagicProperty<?>, ArrayList<String>> collectRequiredAbilities(List<XmagicProperty<?>> properties) {
        // The LinkedHashMap keeps the input order. Properties whose path is not a loadable asset
        // directory are left out.
        if(properties == null || properties.size() <= 0){
            return null;
        }

        Map<XmagicProperty<?>, ArrayList<String>> propertyAbilities = new LinkedHashMap<>();
        for(XmagicProperty<?> property : properties){
            ArrayList<String> abilityList = getPropertyRequiredAbilities(property.resPath);
            if(abilityList != null){
                propertyAbilities.put(property, abilityList);
            }
        }
        return propertyAbilities;
    }


    /**
     * Returns null for an empty path, a path that is not a directory, or an asset that fails to
     * load. Otherwise it lists each entry of DeviceSupportUtil.DEVICE_ABILITY_ARRAY that the asset
     * needs, and the list may be empty.
     */
    protected ArrayList<String> getPropertyRequiredAbilities(String assetPath) {
        if(TextUtils.isEmpty(assetPath) || !new File(assetPath).isDirectory() || !new File(assetPath).exists()){
            return null;
        }
       LightAsset asset = lightNode.loadAsset(assetPath);
        if(asset == null){
            return null;
        }

        ArrayList<String> abilityList = new ArrayList<>();
        LightLogUtil.d(LOG_TAG,"CHECK-ABILITY-getPropertyRequiredAbilities,asset path="+assetPath);
        for (String ability : DeviceSupportUtil.DEVICE_ABILITY_ARRAY) {
            if(asset.needRenderAbility(ability)){
                LightLogUtil.d(LOG_TAG,"CHECK-ABILITY-asset.needRenderAbility:"+ability);
                abilityList.add(ability);
            }
        }
        return abilityList;
    }

    public void setImageOrientation(TEImageOrientation imageOrientation) {
        if (imageOrientation == null) {
            autoOrientation = true;
            return;
        }
        autoOrientation = false;
        // ROTATION_0 and any value not listed below map to ROTATION_0.
        CameraConfig.DeviceCameraOrientation orientation = CameraConfig.DeviceCameraOrientation.ROTATION_0;
        switch (imageOrientation) {
            case ROTATION_90:
                orientation = CameraConfig.DeviceCameraOrientation.ROTATION_90;
                break;
            case ROTATION_180:
                orientation = CameraConfig.DeviceCameraOrientation.ROTATION_180;
                break;
            case ROTATION_270:
                orientation = CameraConfig.DeviceCameraOrientation.ROTATION_270;
                break;
            default:
                break;
        }
        cameraConfig.deviceCameraOrientation = orientation;
        deviceOrientation = orientation;
    }

    /**
     * Works only in automatic mode and only for events from the given sensor. The axis with the
     * larger magnitude decides: x 0.5, y 9.8 gives ROTATION_0. Readings within ±1 on the dominant
     * axis keep the previous orientation.
     */
    public void onSensorChanged(SensorEvent event, Sensor sensor) {
        if (!autoOrientation) {
            return;
        }
        CameraConfig.DeviceCameraOrientation orientation = deviceOrientation;
        if (event.sensor == sensor) {
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(y) > Math.abs(x)) {
                if (y > 1) {
                    orientation = CameraConfig.DeviceCameraOrientation.ROTATION_0;
                } else if (y < -1) {
                    orientation = CameraConfig.DeviceCameraOrientation.ROTATION_180;
                }
            } else {
                if (x > 1) {
                    orientation = CameraConfig.DeviceCameraOrientation.ROTATION_90;
                } else if (x < -1) {
                    orientation = CameraConfig.DeviceCameraOrientation.ROTATION_270;
                }
            }
            if (deviceOrientation != orientation) {
                // A new orientation is applied only when x or y differs by more than 3 from the
                // last applied reading, which stops the orientation flickering near a boundary.
                if (Math.abs(x - lastSensorX) > 3 || Math.abs(y - lastSensorY) > 3) {
                    cameraConfig.deviceCameraOrientation = orientation;
                    lastSensorX = x;
                    lastSensorY = y;
                    deviceOrientation = orientation;
                }
            }
        }
    }

    public BeautyController getBeautyController() {
        return lightNode.getBeautyController();
    }

    /**
     * Set AI data listener. Body, face and hand points are mapped back from the render size to the input size.
     */
    public void setAIDataListener(XmagicApi.XmagicAIDataListener listener) {
        // A null listener unregisters. The wrapper rewrites the engine's point arrays in place
        // before passing them on.
        if (listener == null) {
            lightNode.setAIDataListener(null);
            return;
        }

        lightNode.setAIDataListener(new OnAIDataListener() {
            @Override
            public void onFaceDataUpdated(List<FaceData> faces) {
                if(listener != null){
                    List<TEFaceData> teFaceDataList = new ArrayList<>();
                    if(faces != null){
                        for(FaceData face: faces){
                            // scalePoints changes the engine's array in place, and the TEFaceData
                            // is built from that same array.
                            scalePoints(face.points);
                            teFaceDataList.add(new TEFaceData(face.points));
                        }
                    }
                    listener.onFaceDataUpdated(teFaceDataList);
                }
            }

            @Override
            public void onHandDataUpdated(List<HandData> hands) {
                if(listener != null){
                    List<TEHandData> teHandDataList = new ArrayList<>();
                    if(hands != null){
                        for(HandData hand: hands){
                            scalePoints(hand.points);
                            teHandDataList.add(new TEHandData(hand.points));
                        }
                    }
                    listener.onHandDataUpdated(teHandDataList);
                }
            }

            @Override
            public void onBodyDataUpdated(List<BodyData> bodies) {
                if(listener != null){
                    List<TEBodyData> teBodyDataList = new ArrayList<>();
                    if(bodies != null){
                        for(BodyData body: bodies){
                            scalePoints(body.points);
                            teBodyDataList.add(new TEBodyData(body.points));
                        }

                    }
                    listener.onBodyDataUpdated(teBodyDataList);
                }
            }

            // Multiplying by previewScale maps a point to input size, and the zoom is then undone
            // around the centre. Example: render 960x540, previewScale 4/3, scaleRatio 0.5. Then
            // offsetX = 1280·0.5/2 = 320, and render x 480 → 640 → (640−320)/0.5 = 640, so the
            // centre stays at the centre.
            private void scalePoints(float[] points) {
                // 1. 基础坐标放大：乘以预览缩放比例
                if (Math.abs(previewScale - 1.0f) < 1e-5 && !scaleEnabled) {
                    return;
                }

                // 2. 计算偏移量和缩放因子（如果启用了画面缩放）
                float offsetX = 0f;
                float offsetY = 0f;
                float scaleFactor = 1.0f;

                if (scaleEnabled) {
                    // 缩放前尺寸
                    float scaledWidth = previewWidth * previewScale;
                    float scaledHeight = previewHeight * previewScale;

                    // 计算需要偏移的像素值（中心对称缩放的坐标变换）
                    offsetX = scaledWidth * (1 - scaleRatio) / 2.0f;
                    offsetY = scaledHeight * (1 - scaleRatio) / 2.0f;
                    scaleFactor = scaleRatio;
                }

                // 3. 遍历所有点进行变换
                // 假设 point 的 size 总是偶数 (x1, y1, x2, y2, ...)
                for (int i = 0; i < points.length; i++) {

                    points[i] = points[i] *  previewScale;

                    if (scaleEnabled) {
                        if (i % 2 == 0) {
                            // 偶数索引为 X 坐标
                            points[i] = (points[i] - offsetX)/scaleFactor;
                        } else {
                            // 奇数索引为 Y 坐标
                            points[i] = (points[i] - offsetY)/scaleFactor;
                        }
                    }
                }
            }

            // The listener receives the rescaled JSON. The once-per-kind reporting then reads the
            // same text, and JSON errors there are ignored.
            private void dispatchAiData(String json) {
                if(listener != null){
                    json = scaleAiJson(json);
                    listener.onAIDataUpdated(json);

                    try {
                        reportAiFlags(json);
                    } catch (JSONException e) {
                        // Report failures are ignored
                    }
                }
            }

            /**
             * 仅当 previewScale 不为 1 或启用了画面缩放时才变换 json 数据。
             * face_256_point 与 hand_point_2d 均乘以 previewScale，其他字段保持原值。
             */
            private String scaleAiJson(String json) {
                if (TextUtils.isEmpty(json) || (Math.abs(previewScale - 1.0f) < 1e-5 && !scaleEnabled)) {
                    return json;
                }
                // Only face_256_point inside each face_info entry and hand_point_2d inside
                // hand_info are rewritten, using the same mapping as scalePoints. Their values are
                // written back as floats, other fields are kept, and the object is serialised
                // again.
                Gson gson = new Gson();
                JsonObject base = gson.fromJson(json, JsonObject.class);
                if (base == null) {
                    return json;
                }

                // 2. 计算偏移量和缩放因子（如果启用了画面缩放）
                float offsetX = 0f;
                float offsetY = 0f;
                float scaleFactor = 1.0f;

                if (scaleEnabled) {
                    // 缩放前尺寸
                    float scaledWidth = previewWidth * previewScale;
                    float scaledHeight = previewHeight * previewScale;

                    // 计算需要偏移的像素值（中心对称缩放的坐标变换）
                    offsetX = scaledWidth * (1 - scaleRatio) / 2.0f;
                    offsetY = scaledHeight * (1 - scaleRatio) / 2.0f;
                    scaleFactor = scaleRatio;
                }

                // --- face_info ---
                JsonArray faceArr = base.getAsJsonArray("face_info");
                if (faceArr != null && faceArr.size() > 0) {
                    // 遍历每个人脸
                    for (int faceIndex = 0; faceIndex < faceArr.size(); faceIndex++) {
                        // Each face entry is changed in place inside the parsed tree, so
                        // base.toString() includes the new values.
                        JsonObject faceObj = faceArr.get(faceIndex).getAsJsonObject();
                        // 处理 face_256_point
                        JsonArray facePoint2d = faceObj.getAsJsonArray("face_256_point");
                        if (facePoint2d != null && facePoint2d.size() > 0) {
                            for (int i = 0; i < facePoint2d.size(); i++) {
                                float val = facePoint2d.get(i).getAsFloat();
                                val = val * previewScale;
                                if (scaleEnabled) {
                                    if (i % 2 == 0) {
                                        val = (val - offsetX)/scaleFactor;
                                    } else {
                                        val = (val - offsetY)/scaleFactor;
                                    }
                                }
                                facePoint2d.set(i, new JsonPrimitive(val));
                            }
                        }
                    }
                }

                // --- hand_info ---
                JsonObject handInfo = base.getAsJsonObject("hand_info");
                // hand_info is read as a single object, not an array, so only one hand_point_2d
                // array is rewritten.
                if (handInfo != null) {
                    JsonArray handPoint2d = handInfo.getAsJsonArray("hand_point_2d");
                    if (handPoint2d != null && handPoint2d.size() > 0) {
                        for (int i = 0; i < handPoint2d.size(); i++) {
                            float val = handPoint2d.get(i).getAsFloat();
                            val = val * previewScale;
                            if (scaleEnabled) {
                                if (i % 2 == 0) {
                                    val = (val - offsetX)/scaleFactor;
                                } else {
                                    val = (val - offsetY)/scaleFactor;
                                }
                            }
                            handPoint2d.set(i, new JsonPrimitive(val));
                        }
                    }
                }

                return base.toString();
            }

            // Reports each kind once per instance: face when face_info is non-empty, hand when a
            // gesture is set, and body when imageHeight is non-zero.
            private void reportAiFlags(String json) throws JSONException {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                JSONObject root = new JSONObject(json);

                if (!faceInfoReported) {
                    JSONArray faceInfo = root.optJSONArray("face_info");
                    if (faceInfo != null && faceInfo.length() >= 1) {
                        DataReportManager.getInstance().reportKeyValue(context, "ai_data_callback", "face");
                        faceInfoReported = true;
                    }
                }

                if (!handInfoReported) {
                    JSONObject handInfo = root.optJSONObject("hand_info");
                    if (handInfo != null && !TextUtils.isEmpty(handInfo.optString("gesture"))) {
                        DataReportManager.getInstance().reportKeyValue(context, "ai_data_callback", "hand");
                        handInfoReported = true;
                    }
                }

                if (!body3dReported) {
                    JSONObject body3dInfo = root.optJSONObject("body_3d_info");
                    if (body3dInfo != null && body3dInfo.optInt("imageHeight") != 0) {
                        DataReportManager.getInstance().reportKeyValue(context, "ai_data_callback", "body_3d");
                        body3dReported = true;
                    }
                }
            }

            @Override
            public void onAIDataUpdated(String jsonData) {
                // Null or the literal "null" becomes an empty string, which scaleAiJson returns
                // unchanged and reportAiFlags skips.
                if(jsonData == null || jsonData.equals("null")){
                    dispatchAiData("");
                } else {
                    dispatchAiData(jsonData);
                }
            }
        });
    }

    /**
     * A null listener unregisters; otherwise the wrapper forwards each event unchanged.
     */
    public void setLightGameListener(XmagicApi.XmagicLightGameListener listener) {
        if (listener == null) {
            lightNode.setLightGameListener(null);
            return;
        }

        lightNode.setLightGameListener(new OnLightGameListener() {
            @Override
            public void onEvent(int type, String data) {
                if (listener != null)
                    listener.onEvent(type, data);
            }

        });
    }

    /**
     * A null listener unregisters; otherwise the show and hide calls are forwarded with their
     * arguments.
     */
    public void setTipsListener(XmagicApi.XmagicTipsListener listener) {
        if (null == listener) {
            lightNode.setTipsStatusListener(null);
            return;
        }
        lightNode.setTipsStatusListener(new OnTipsStatusListener() {
            @Override
            public void tipsNeedShow(final String tipsKey, final String tipsValue, final int gravity, final int sec) {
                if (null != listener) {
                    listener.tipsNeedShow(tipsKey, tipsValue, gravity, sec);
                }
            }

            @Override
            public void tipsNeedHide(String key, String value, int gravity) {
                if (listener != null) {
                    listener.tipsNeedHide(key, value, gravity);
                }
            }
        });
    }
    public void enableBgSegAgent() {
        // The agent list is sent to the node at most once per init cycle; onDestroy clears the
        // flag.
        if (bgSegAgentEnabled) return;

        String[] agents = new String[] {"BG_SEG_AGENT"};
        lightNode.setPreInitAgents(agents);
        bgSegAgentEnabled = true;
    }

    /**
     * Check whether the device supports every ability the asset at the given path needs
     */
    public boolean isDeviceSupport(String propertyResPath) {
        // Unlike isPropertySupported, an asset that cannot be loaded counts as unsupported.
        ArrayList<String> abilityList = getPropertyRequiredAbilities(propertyResPath);
        if(abilityList == null){
            LightLogUtil.e(LOG_TAG, "isDeviceSupport: abilities is null, motionResPath=" + propertyResPath);
            return false;
        }

        for (String ability : abilityList) {
            if (TextUtils.isEmpty(ability)) {
                continue;
            }
            Map<String, Boolean> map = getDeviceSupportMap();
            // Abilities absent from the map are treated as supported; only a listed ability that
            // is not TRUE fails.
            if (map.containsKey(ability) &&  !Boolean.TRUE.equals(getDeviceSupportMap().get(ability))) {
                LightLogUtil.e(LOG_TAG, "isDeviceSupport: device does not support ability=" + ability
                        + ", motionResPath=" + propertyResPath);
                return false;
            }
        }
        return true;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public void setScaleRatio(float ratio) {
        // Ratios below 1 enable the zoom, and 1 or more turns it off. The render thread and the AI
        // callbacks pick up the change on their next read.
        scaleRatio = ratio;
        scaleEnabled = ratio < 1.0f;
    }

    @Deprecated
    public void addProperty(XmagicProperty<?> property) {
       // Checked only with PropertyHelper.isValidProperty; unlike setProperties, it neither checks
       // device support nor wraps the property with a listener.
       if(PropertyHelper.isValidProperty(property)){
           pendingProperties.add(property);
       }
       else{
           LightLogUtil.e(LOG_TAG, "XmagicProperty parameter is invalid " + property.toString());
       }
    }

    @Deprecated
    public void addProperties(List<XmagicProperty<?>> properties) {
        for(XmagicProperty<?> property : properties){
            if(PropertyHelper.isValidProperty(property)){
                pendingProperties.add(property);
            }
            else{
                LightLogUtil.e(LOG_TAG, "XmagicProperty parameter is invalid " + property.toString());
            }
        }
    }

    /**
     * Load segmentation background.
     * @param fileName background file path
     * @param type 0 for image, otherwise video
     * @return whether the background was set
     */
    protected  boolean setSegmentBg(final String fileName, final  int type) {
        LightLogUtil.d(LOG_TAG, "setSegmentBg, fileName=" + fileName + ",type = " + type);

        // A missing or empty file returns false without reporting a status code.
        boolean missing = TextUtils.isEmpty(fileName) || !new File(fileName).exists();
        if (missing) {
            return false;
        }

        boolean loaded;
        if (type == 0) { // image background
            loaded = loadImageBackground(fileName, type);
        } else { // video background
            loaded = loadVideoBackground(fileName, type);
        }
        return loaded;
    }

    /**
     * During the first frame values are buffered in pendingParams; at any other time they go
     * straight to the engine, which requires lightNode.
     */
    void putParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        if (pendingParams != null) {
            pendingParams.putAll(params);
        } else {
            lightNode.setConfigData(params);
        }
    }

    /**
     * Takes a snapshot, clears the queue, then applies each property. Motion, segmentation and
     * makeup properties load assets; every other category becomes config values.
     */
    protected void processPendingProperties(){
        if (pendingProperties.isEmpty()) {
            return;
        }

        List<XmagicProperty<?>> queued = new ArrayList<>(pendingProperties);
        pendingProperties.clear();

        for(XmagicProperty<?> property : queued){
            LightLogUtil.d(LOG_TAG, "process mPendingProperties，property=" + property.toString());
            if((property.category == XmagicProperty.Category.MOTION || property.category == XmagicProperty.Category.SEGMENTATION || property.category == XmagicProperty.Category.MAKEUP)) {
                applyAssetProperty(property);
            }
            else{
                updateProperty(property);
            }
        }
    }

    /**
     * Empty here. It is called after properties and before events and flushes, so values a
     * subclass puts here still join the first-frame batch.
     */
    protected void onBeforeRender() {

    }

    /**
     * Renders one frame. The pending queues are drained in a fixed order, the engine renders at a
     * possibly reduced size, the result is scaled back to width x height and zoomed if a ratio
     * below 1 is set. Returns the output texture id, or the input id when there is no node.
     */
    public int processTexture(int texture, int width, int height) {
        if (lightNode == null) {
            return texture;
        }

        processingThread = Thread.currentThread();
        // Reset each frame so reportStatus keeps only this frame's first error.
        frameStatus = 0;
        try {
            // The scale decision must be made before firstFramePending is cleared, because the
            // first-frame downscale reads firstFramePending.
            Pair<Integer, Integer> scaled = computeScaledSize(width, height);
            int w = scaled == null ? width : scaled.first;
            int h = scaled == null ? height : scaled.second;

            // Only the first frame may be downscaled
            firstFramePending = false;

            // Gives the engine the reduced size, starting the engine on the first call.
            updatePreviewSize(w, h);
            boolean finalSyncMode = false;
            // Decided under the lock. A positive count is used up one frame at a time, -1 keeps
            // sync on, and 0 turns it off.
            synchronized (pendingFeatures) {
                // Sync mode for the first syncFrameCount frames, or always when it is -1
                if (syncAtFirstFrame) {
                    if (syncFrameCount > 0) {
                        finalSyncMode = true;
                        syncFrameCount--;
                    } else if (syncFrameCount == -1){
                        finalSyncMode = true;
                    }
                }
            }
            lightNode.setSyncMode(finalSyncMode);

            // Defaults come before properties so user values overwrite them in the buffer.
            // Features are flushed before params so that on the first frame both go out in a
            // single setConfigData call.
            applyDefaultBeauty();
            processPendingProperties();
            onBeforeRender();

            avatarController.commitAvatarConfig();
            avatarController.applyMatrix();
            flushCustomEvents();
            flushPendingFeatures();
            flushPendingParams();

            // Sends the orientation chosen by setImageOrientation or the sensor on every frame.
            lightNode.updateDeviceCameraConfig(cameraConfig);

            reportPerformance();

            // Returns the output texture together with a status code, which is recorded as the
            // frame's status.
            Pair<Integer, Integer> rendered = lightNode.renderFrame(texture, w, h);
            reportStatus(rendered.second);

            // The engine rendered at w x h. scaleToTarget brings the result back to the caller's
            // width x height before the zoom filter is applied at that size.
            int outTexture = scaleToTarget(rendered.first, width, height, w, h);
            return applyZoom(outTexture, width, height);

        } finally {
            // Runs even when rendering throws, so the frame still counts toward the switch batch
            // and lastStatus is updated.
            flushFeatureSwitches();
            lastStatus = frameStatus;
        }
    }

    /**
     * Skips the first three frames, then reports at most once every 10 s. With frames every 33 ms,
     * reports go out on frame 4 and then about every 300 frames.
     */
    private void reportPerformance() {
        if(performanceCheckCount < 3) {
            ++performanceCheckCount;
            return;
        }

        long curTimeMillis = System.currentTimeMillis();
        if (curTimeMillis - lastReportTimeMillis < PERFORMANCE_REPORT_PERIOD_MS)
            return;
        lastReportTimeMillis = curTimeMillis;

        final String reportData = lightNode.getReportData();
        if (!TextUtils.isEmpty(reportData)) {
            DataReportManager.getInstance().reportJson(context, reportData);
        }
    }

    /**
     * Counts frames up to AUTH_MAX_COUNT. Frame 1 only increments the counter, frame 2 sends every
     * held switch, and later frames return at once. The AI retouch switch is forced off in NORMAL
     * mode.
     */
    private void flushFeatureSwitches() {
        synchronized (pendingFeatures) {
            if (authCheckCount >= AUTH_MAX_COUNT)
                return;
            ++authCheckCount;
            if (authCheckCount != AUTH_MAX_COUNT)
                return;
            if (!featureSwitches.isEmpty()) {
                Map<String, String> switches = new HashMap<>(featureSwitches.size());
                for (Map.Entry<String, Boolean> entry : featureSwitches.entrySet()) {
                    boolean enabled = entry.getValue();
                    // AI 美肌开关依赖于AI模型，NORMAL模式下不支持，这里关闭
                    boolean isAISkinRetouch = "ai.skin.retouch.ai.enable".equals(entry.getKey());
                    if (isAISkinRetouch && getEffectMode() == XmagicConstant.EffectMode.NORMAL) {
                        enabled = false;
                    }
                    switches.put(entry.getKey(), String.valueOf(enabled));
                }
                featureSwitches.clear();
                lightNode.setConfigData(switches);
            }
        }
    }

    private int scaleToTarget(int texOut, int targetWidth, int targetHeight, int srcWidth, int srcHeight) {

        // The texture passes through unchanged when no downscale happened; otherwise the lazily
        // created blitter draws it at the target size.
        if (srcWidth == targetWidth && srcHeight == targetHeight) {
            return texOut;
        } else {
            if (textureBlitter == null) {
                textureBlitter = new TextureBlitter();
            }
            return textureBlitter.render(texOut, targetWidth, targetHeight);
        }
    }


    /** Applies the zoom set by setScaleRatio when it is below 1. */
    private int applyZoom(int textureId, int width, int height) {
        if (!scaleEnabled) {
            return textureId;
        }

        // Created on first use and reused until onDestroy.
        if (glProcessor == null) {
            glProcessor = new GlProcessor();
        }

        return glProcessor.process(textureId, width, height, scaleRatio).textureId;
    }

    public void  sendCustomEvent(String name, String param) {
        if(TextUtils.isEmpty(name)) {
            LightLogUtil.e(LOG_TAG,"sendCustomEvent, key is empty");
            return;
        }
        synchronized (pendingCustomEvents) {
            // A null param is stored as an empty string, and a repeated name replaces the earlier
            // value before the next frame.
            pendingCustomEvents.put(name, param == null?"":param);
        }
    }

}
