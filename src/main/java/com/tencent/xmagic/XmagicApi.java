/*
 * Wraps an effects engine behind one public object: the constructor builds an XmagicApiImpl, runs
 * its init and, only on success, creates the AvatarManager, starts logging, attaches itself to
 * TCEffectInjector and sets initialized. Most instance methods first call ensureInitialized with
 * their own name and, when that fails, return a fallback value (input unchanged, false, null or an
 * error code) without touching impl. The impl, initialized, destroyed and initErrorCode state
 * comes from XmagicApiWrapper and is shared by all calls. The expected order is construct, then
 * process on a render thread, then onDestroy on that same thread. Static helpers for resource
 * copying, library loading, device level and avatar packages work without any instance.
 */
package com.tencent.xmagic;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;
import android.util.Pair;

import com.tencent.xmagic.avatar.AvatarAnimation;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarLoader;
import com.tencent.xmagic.avatar.AvatarPackageManager;
import com.tencent.xmagic.bean.TEBodyData;
import com.tencent.xmagic.bean.TEFaceData;
import com.tencent.xmagic.bean.TEHandData;
import com.tencent.xmagic.bean.TEImageOrientation;
import com.tencent.xmagic.face_attribute.FaceAttributeParser;
import com.tencent.xmagic.implement.AvatarConfigParser;
import com.tencent.xmagic.implement.PendingFlag;
import com.tencent.xmagic.implement.TCEffectInjector;
import com.tencent.xmagic.implement.XmagicApiImpl;
import com.tencent.xmagic.implement.XmagicEngine;
import com.tencent.xmagic.listener.AddBundleToLightAssetsListener;
import com.tencent.xmagic.listener.XMagicInnerListener;
import com.tencent.xmagic.resource.XmagicResourceUtil;
import com.tencent.xmagic.util.CallMethodBridge;
import com.tencent.xmagic.util.ErrorCodeUtil;

import java.util.List;
import java.util.Map;

import org.draletro.device.DeviceInstance;
import org.draletro.device.LightDeviceProperty;
import org.draletro.utils.ILightLogger;
import org.draletro.utils.LightLogUtil;
import org.draletro.utils.TELog;
import org.draletro.utils.XmagicLibHelper;

/**
 *  XmagicApi 类是特效 SDK 的主要类，提供了 SDK 初始化、加载/切换/更新特效素材等能力。
 */
public class XmagicApi extends XmagicApiWrapper {
    /**
     * Public and not final, so it can be reassigned at runtime; its current value is written into
     * the constructor's success log line.
     */
    public static String VERSION_2 = "4.4.0.5";
    private static final String TAG = "XmagicApi";

    /**
     * Assigned only on the constructor's success path, so it stays null after any init failure.
     */
    private AvatarManager avatarManager;
    /**
     * Holds the application context of the caller's context, or null when null was passed;
     * onDestroy hands this field to DataReportManager.triggerUpload, while the constructor passes
     * the caller's raw context to XmagicApiImpl and initDb.
     */
    private final Context context;
    /**
     * Starts true and becomes false after the first process(texture) call that reaches impl;
     * nothing sets it back, so the first-frame timing log appears once per instance.
     */
    private boolean firstFrame = true;

    /**
     * 返回初始化错误码
     * @return int, 0表示初始化成功，非0表示初始化失败
     */
    public int getInitErrorCode() {
        // Delegates to the inherited getInitError; every return path of the constructor writes
        // initErrorCode: 0 on success, TE_INIT_EXCEPTION when init throws, or init's own non-zero
        // code.
        return getInitError();
    }
    /**
     *XmagicApi 是否初始化成功
     * @return boolean, true表示初始化成功，false表示初始化失败
     */
    public boolean isInitialized() {
        // Both flags are needed: after a failed init initialized is never set, and onDestroy
        // clears initialized and sets destroyed, so this returns false in either case.
        return initialized && !destroyed;
    }
    /**
     * 获取xmagic的模式
     *
     * @return XmagicConstant.EffectMode 特效模式
     */
    public XmagicConstant.EffectMode getEffectMode() {
        if (!ensureInitialized("getEffectMode")) {
            // PRO is also the mode the deprecated constructors pass down, so callers see it before
            // a successful init.
            return XmagicConstant.EffectMode.PRO;
        }
        return impl.getEffectMode();
    }

    /**
     * 获取最近一次 process 的错误码
     * @return int 错误码
     */
    public int getLatestProcessError(){
        if (!ensureInitialized("getLatestProcessError")) {
            // Before a successful init there is no process status to report, so the init error
            // code is returned to show why no frame was processed.
            return getInitError();
        }
        return impl.getLastStatus();
    }

    /**
     * 检测设备是否支持美颜。
     *
     * @return 布尔值，true 表示支持美颜
     */
    public boolean isSupportBeauty() {
        if (!ensureInitialized("isSupportBeauty")) {
            return false;
        }
        boolean isBeautySupported = impl.isBeautySupported();
        LightLogUtil.i(TAG, "isSupportBeauty called: " + isBeautySupported);
        return isBeautySupported;
    }

    /**
     * 设置日志等级，同时作用于 LightLogUtil 与 TELog
     *
     * @param priority 日志等级, Log.XX
     */
    public void setXmagicLogLevel(int priority) {
        // Always passes a null logger, so calling this overload also removes any custom logger
        // installed earlier.
        setXmagicLogLevel(priority, null);
    }

    /**
     * 设置日志等级及日志回调
     *
     * @param priority     日志等级, Log.XX
     * @param teLogger ITELogger 对象
     */
    public void setXmagicLogLevel(int priority, final ITELogger teLogger) {
        // The level is only applied after a successful init; a call made before that returns
        // without changing LightLogUtil or TELog.
        if (!ensureInitialized("setXmagicLogLevel")) {
            return;
        }
        LightLogUtil.i(TAG, "setXmagicLogLevel: called, level= " + priority);

        LightLogUtil.init();
        LightLogUtil.setMinPriority(priority);
        // A null logger explicitly resets LightLogUtil's logger instead of leaving the previous
        // one in place.
        if (teLogger == null) {
            LightLogUtil.setLightLogger(null);
        } else {
            // Adapter that forwards both LightLogUtil log overloads, with and without a Throwable,
            // to the caller's ITELogger unchanged.
            LightLogUtil.setLightLogger(new ILightLogger() {
                @Override
                public void log(int priority, String tag, String msg) {
                    teLogger.log(priority, tag, msg);
                }

                @Override
                public void log(int priority, String tag, String msg, Throwable tr) {
                    teLogger.log(priority, tag, msg, tr);
                }

            });
        }
        // 将 Android 日志等级映射为 TELog 的内部等级
        int internalLevel;
        // Android's constants run VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6, ASSERT 7; so
        // priority 6 maps to 4, while WARN (5) has no case and falls to the default 3, as does any
        // unlisted value such as 99.
        switch (priority) {
            case Log.VERBOSE:
                internalLevel = 0;
                break;
            case Log.DEBUG:
                internalLevel = 1;
                break;
            case Log.INFO:
                internalLevel = 2;
                break;
            case Log.ERROR:
                internalLevel = 4;
                break;
            case Log.ASSERT:
                internalLevel = 5;
                break;
            default:
                internalLevel = 3;
                break;
        }
        // TELog is set up after LightLogUtil, so both loggers end up at matching levels from the
        // same priority.
        TELog.init();
        TELog.setLevel(internalLevel);
    }

    /**
     *设置资源
     * @param effectName 特效名称
     * @param effectValue 特效数值
     * @param resPath 素材路径
     * @param extraInfo 附加信息
     * @return 是否设置成功
     */
    public boolean setEffect(String effectName, int effectValue, String resPath, Map<String, String> extraInfo) {
        // Returns true only when impl reports 0; any non-zero code from impl, as well as an init
        // failure, becomes plain false and the code itself is only logged.
        if (!ensureInitialized("setEffect")) {
            return false;
        }
        // A null extraInfo is logged as the text "null" instead of being dereferenced.
        LightLogUtil.i(TAG, "setEffect called: effectName=" + effectName + ", effectValue=" + effectValue + ",resourcePath=" + resPath + ",extraInfo=" + (extraInfo == null ? "null" : extraInfo.toString()));
        int result = impl.setEffect(effectName, effectValue, resPath, extraInfo);
        LightLogUtil.i(TAG, "setEffect: result =" + result);
        return result == 0;
    }

    /**
     * 设置单个特效参数。
     *
     * @param effect 特效参数
     * @return 错误码，0 表示成功；-30000 参数为空
     */
    public int setEffect(XmagicEffect effect) {
        if (!ensureInitialized("setEffect(XmagicEffect)")) {
            // Unlike the boolean overload, this one returns the init error code itself so callers
            // can tell why the call failed.
            return getInitError();
        }
        // A null effect is reported with TE_SET_EFFECT_EMPTY_NAME, the same code the list overload
        // uses for a null or empty list.
        if (effect == null) {
            LightLogUtil.e(TAG, "setEffect(XmagicEffect): effect is null");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        }
        LightLogUtil.i(TAG, "setEffect called: " + effect);
        int result = impl.applyEffectItem(effect);
        LightLogUtil.i(TAG, "setEffect: result =" + result);
        return result;
    }

    /**
     * 批量设置特效参数
     *
     * @param effects 需要设置的特效数据
     * @return 错误码，0 表示成功；-30000 参数为空
     */
    public int setEffect(List<XmagicEffect> effects) {
        if (!ensureInitialized("setEffect(List)")) {
            return getInitError();
        }
        // Null and empty are treated alike; the items themselves are not checked here and the
        // whole list is handed to impl in one call.
        if (effects == null || effects.isEmpty()) {
            LightLogUtil.e(TAG, "setEffect(List): effects is null or empty");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        }
        LightLogUtil.i(TAG, "setEffect(List) called, size=" + effects.size());
        int result = impl.applyEffectList(effects);
        LightLogUtil.i(TAG, "setEffect(List): result =" + result);
        return result;
    }

    /**
     * 设置 AI 数据事件监听器。
     *
     * @param listener AI 数据事件监听器 {@link XmagicAIDataListener}。
     */
    public void setAIDataListener(XmagicAIDataListener listener) {
        // A listener passed before a successful init is dropped, not stored, so it must be set
        // again after construction succeeds.
        if (!ensureInitialized("setAIDataListener")) {
            return;
        }
        LightLogUtil.i(TAG, "setAIDataListener: called");
        impl.setAIDataListener(listener);
    }

    /**
     * 设置 LightGame 事件监听器
     * @param listener LightGame 事件监听器
     */
    public void setLightGameListener(XmagicLightGameListener listener) {
        if (!ensureInitialized("setLightGameListener")) {
            return;
        }
        LightLogUtil.i(TAG, "setLightGameListener: called");
        impl.setLightGameListener(listener);
    }

    /**
     * 设置特效气泡事件监听器。可用来控制气泡显示和消失。
     *
     * @param listener 特效气泡事件监听器 {@link XmagicTipsListener}。
     */
    public void setTipsListener(XmagicTipsListener listener) {
        if (!ensureInitialized("setTipsListener")) {
            return;
        }
        LightLogUtil.i(TAG, "setTipsListener: called");
        impl.setTipsListener(listener);
    }

    /**
     * 暂停音频并刷新日志。
     */
    public void onPause() {
        // Audio is paused through the inherited onPauseAudio, then LightLogUtil is flushed;
        // nothing else in the effect pipeline is stopped here.
        if (!ensureInitialized("onPause")) {
            return;
        }
        LightLogUtil.i(TAG, "onPause called");
        onPauseAudio();
        LightLogUtil.flush();
    }

    /**
     * 释放 XmagicApi，需要与 process 在同一渲染线程调用
     */
    public void onDestroy() {
        // There is no init guard: flags are cleared first so isInitialized turns false at once,
        // and the teardown runs even on a never-initialized or already-destroyed instance.
        initialized = false;
        destroyed = true;
        LightLogUtil.i(TAG, "onDestroy: called  xmagicApi = " + this.hashCode() + "   threadName = " + Thread.currentThread().getName());
        // Pairs with attachObject in the constructor, but also runs after a failed init where
        // attachObject was never called.
        TCEffectInjector.detachObject(this);
        // Uses the stored application context, which is null when the constructor received a null
        // context.
        com.tencent.xmagic.implement.DataReportManager.getInstance().triggerUpload(context, true);
        if (impl != null) {
            // The thread recorded by impl is only compared and logged; a mismatch does not stop
            // the teardown.
            Thread processingThread = impl.getProcessingThread();
            Thread currentThread = Thread.currentThread();
            if (processingThread != null && processingThread != currentThread) {
                LightLogUtil.e(TAG, "onDestroy() called on thread '" + currentThread.getName()
                        + "' but process() was running on thread '" + processingThread.getName()
                        + "'. GL resources may leak and cause black/white screen on next init."
                        + " Please call onDestroy() on the same render thread as process().");
            }
        }
        try {
            // The 50 ms pause comes after the thread-mismatch check and before impl.onDestroy().
            // If it is interrupted, the interrupt flag is set again so the caller can still see
            // it, and teardown goes on anyway.
            Thread.sleep(50L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        if (impl != null) {
            // This is reached even when init failed and the constructor already called
            // onDestroy(), so onDestroy() may run twice on the same impl.
            impl.onDestroy();
        }
    }

    /**
     * 设置是否静音
     *
     * @param isMute 是否静音
     */
    public void setAudioMute(boolean isMute) {
        if (!ensureInitialized("setAudioMute")) {
            return;
        }
        LightLogUtil.i(TAG, "setAudioMute: called, isMute=" + isMute);
        impl.setAudioMuted(isMute);
    }

    /**
     * 恢复特效处理
     */
    public void onResume() {
        if (!ensureInitialized("onResume")) {
            return;
        }
        LightLogUtil.i(TAG, "onResume: called");
        impl.onResume();
    }

    /**
     * 开启或关闭指定功能
     *  @param key 功能名称
     *  @param isEnable 是否开启
     */
    public void setFeatureEnableDisable(String key, boolean isEnable) {
        if (!ensureInitialized("setFeatureEnableDisable")) return;
        LightLogUtil.i(TAG, "setFeatureEnableDisable: called, name=" + key + ",enable=" + isEnable);
        impl.setFeatureEnableDisable(key, isEnable);
    }

    /**
     *设置输出尺寸
     * @param ratio 【0.01-1.0】
     */
    public void setOutputTextureKeepRatio(float ratio) {
        if (!ensureInitialized("setOutputTextureKeepRatio")) {
            return;
        }
        // Values at or below 0.01 are ignored without notice, including exactly 0.01, and anything
        // at or above 1 is clamped: 1.5 becomes 1, 0.5 passes through as 0.5, 0.005 changes
        // nothing.
        if (ratio <= 0.01) {
            return;
        }
        impl.setScaleRatio(ratio >= 1 ? 1 : ratio);
    }

    /**
     * 设置同步模式。
     *
     * @param syncMode       是否开启同步模式
     * @param syncFrameCount 同步帧数
     */
    public void setSyncMode(boolean syncMode, int syncFrameCount) {
        if (!ensureInitialized("setSyncMode")) {
            return;
        }
        LightLogUtil.i(TAG, "setSyncMode, isSync=" + syncMode + ", syncFrameCount=" + syncFrameCount);
        // Both values are forwarded unchecked to setSyncFirstFrame, so validating syncFrameCount
        // is left to impl.
        impl.setSyncFirstFrame(syncMode, syncFrameCount);
    }

    //添加素材
    public void setBundleToLightEngine(Map<String, String> bundles, String targetPath, AddBundleToLightAssetsListener effectAssetsListener) {
        if (!ensureInitialized("setBundleToLightEngine")){
            return;
        }
        // A null bundles map is logged as "null"; the map, target path and listener are passed to
        // addBundle as given.
        LightLogUtil.i(TAG, "setBundleToLightEngine: called" + (bundles == null ? "null" : bundles.toString()) + ",resDir=" + targetPath);
        impl.addBundle(bundles, targetPath, effectAssetsListener);
    }
    public Bitmap process(Bitmap inBitmap, boolean recycleBitmap) {
        if (!ensureInitialized("process(bitmap)")) {
            // Without a successful init the input bitmap comes back as is, so callers must not
            // assume a new Bitmap was returned.
            return inBitmap;
        }
        LightLogUtil.i(TAG, "process bitmap called, bitmap=" + inBitmap + ",needReset=" + recycleBitmap);
        // The recycleBitmap flag is logged under the name needReset and forwarded to processBitmap
        // unchanged.
        return impl.processBitmap(inBitmap, recycleBitmap);
    }
    /**
     * 导出当前特效处理好的纹理。
     *
     * 执行之后，会在回调实现类 ExportTextureCallback onCallback 中得到
     *
     * @param exportTextureCallback 加工好的纹理回调
     */
    public void exportCurrentTexture(ExportTextureCallback exportTextureCallback) {
        if (!ensureInitialized("exportCurrentTexture")) {
            return;
        }
        LightLogUtil.i(TAG, "exportCurrentTexture: called");
        // The result arrives through the callback, not as a return value; before a successful init
        // the callback is never called.
        impl.exportTexture(exportTextureCallback);
    }
    public int process(int srcTextureId, int srcTextureWidth, int srcTextureHeight) {
        if (!ensureInitialized("process(texture)")) {
            // Returning the source id lets a render loop keep drawing the unprocessed texture when
            // init has failed.
            return srcTextureId;
        }
        if (firstFrame) {
            LightLogUtil.i(TAG, "process: first frame start");
        }
        // Taken before the debug log and the impl call, so the first-frame cost covers both.
        long startTime = System.currentTimeMillis();

        LightLogUtil.d(TAG, "process: called, srcTextureId=" + srcTextureId + ",srcTextureWidth=" + srcTextureWidth +
                ", srcTextureHeight=" + srcTextureHeight);
        // Either dimension at or below 0 skips impl; for example 0x720 returns srcTextureId and
        // leaves firstFrame true, while 1280x720 goes to processTexture.
        if (!(srcTextureWidth <= 0 || srcTextureHeight <= 0)) {
            int ret = impl.processTexture(srcTextureId, srcTextureWidth, srcTextureHeight);
            // Cleared only after impl has actually processed a frame, so an early call with bad
            // sizes does not use up the first-frame log.
            if (firstFrame) {
                firstFrame = false;
                long cost = System.currentTimeMillis() - startTime;
                LightLogUtil.i(TAG, "process: first frame, cost=" + cost + "ms");
            }

            return ret;
        }
        LightLogUtil.d(TAG, "Illegal parameters ,srcTextureWidth=" + srcTextureWidth + ", srcTextureHeight="
                + srcTextureHeight);
        return srcTextureId;
    }
    public void sensorChanged(SensorEvent sensorEvent, Sensor sensor) {
        if (!ensureInitialized("sensorChanged")) {
            return;
        }
        // Forwarded without logging, unlike most guarded methods here.
        impl.onSensorChanged(sensorEvent, sensor);
    }

    /**
     *设置输入图像的方向。
     *
     * @param imageOrientation 输入图像的方向
     */
    public void setImageOrientation(TEImageOrientation imageOrientation) {
        if (!ensureInitialized("setImageOrientation")) {
            return;
        }
        LightLogUtil.i(TAG, "setImageOrientation: orientation=" + imageOrientation);
        // The orientation value, null included, is passed to impl unchecked.
        impl.setImageOrientation(imageOrientation);
    }

    /**
     * 根据贴纸路径判断设备是否支持
     * @param resPath 贴纸路径
     * @return true 表示支持
     */
    public boolean isDeviceSupport(String resPath) {
        if (!ensureInitialized("isDeviceSupport")) {
            return false;
        }
        // Answers false before a successful init regardless of resPath; otherwise impl decides.
        boolean isDeviceSupport = impl.isDeviceSupport(resPath);
        LightLogUtil.i(TAG, "isDeviceSupport: motionResPath=" + resPath + ",support=" + isDeviceSupport);
        return isDeviceSupport;
    }

    /**
     * 获取 Avatar 管理器，未初始化时返回 null
     */
    public AvatarManager getAvatarManager() {
        // Returns null whenever ensureInitialized fails; after a failed init the field itself is
        // also null.
        if (!ensureInitialized("getAvatarManager")) {
            return null;
        }
        return avatarManager;
    }

    /**
     * Static and needs no instance: the value is only stored through PendingFlag.setPending and is
     * not applied to any existing XmagicApi here.
     */
    public static void setUseLowFaceModel(boolean useLowFaceModel) {
        LightLogUtil.i(TAG, "setUseLowFaceModel: pending value set to " + useLowFaceModel);
        PendingFlag.setPending(useLowFaceModel);
    }

    /**
     * Implemented by the caller and passed to setTipsListener, which forwards it to impl.
     */
    public interface XmagicTipsListener {
        /**
         *提示显示事件。
         *
         * @param event 气泡事件
         * @param need_show 需要显示的提示信息
         * @param param 提示参数
         * @param pointsCount 提示点的个数
         */
        void tipsNeedShow(String event,String need_show,int param, int pointsCount);

        /**
         *提示隐藏事件。
         *
         * @param event 气泡事件
         * @param need_hide 需要隐藏的提示信息
         * @param param 提示参数
         */
        void tipsNeedHide(String event,String need_hide,int param);
    }

    /**
     * Implemented by the caller and registered through setAIDataListener; each callback receives
     * one kind of detection result.
     */
    public interface XmagicAIDataListener {
        /**
         * 人脸数据事件
         *
         * @param allFaces 人脸数据事件
         */
        void onFaceDataUpdated(List<TEFaceData> allFaces);

        /**
         * 手势数据事件
         *
         * @param handsInfo 手势检测数据信息
         */
        void onHandDataUpdated(List<TEHandData> handsInfo);

        /**
         * 身体数据事件
         *
         * @param bodyInfo 身体检测数据信息
         */
        void onBodyDataUpdated(List<TEBodyData> bodyInfo);

        /**
         * AI 相关事件
         *
         * @param picScore AI 数据
         */
        void onAIDataUpdated(String picScore);
}

    /**
     * Passed to exportCurrentTexture, which hands it to impl.exportTexture to receive the exported
     * bitmap.
     */
    public interface ExportTextureCallback {
        /**
         * 纹理处理完成导出事件
         * @param result 导出的图像
         */
        void onCallback(Bitmap result);
    }

    /**
     * 错误码监听器，在错误发生时回调。
     */
    public interface OnXmagicPropertyErrorListener {
        /**
         * Receives init results from the constructor: msg comes from ErrorCodeUtil for codes
         * reported through the inner listener, or is built from the failure for init exceptions
         * and non-zero init codes.
         */
        void onXmagicPropertyError(String msg, int errorCode);
    }


    /**
     * LightGame 事件回调
     */
    public interface XmagicLightGameListener {
        /**
         * Registered through setLightGameListener and forwarded to impl.
         */
        void onEvent(int event, String param);
    }

    /**
     * Constant-only interface; OK is 0 and the error codes run from 1000 to 1005.
     */
    @Deprecated
    public interface AvatarActionErrorCode {
        int OK = 0;
        /**添加/导出Avatar资源接口入参错误*/
        int ADD_AVATAR_RES_INVALID_PARAMS = 1000;
        /**导入的Avatar根资源目录不存在*/
        int ADD_AVATAR_RES_ROOT_RESOURCE_NOT_EXIST = 1001;
        /**要导入的Avatar资源包(zip)不存在*/
        int ADD_AVATAR_RES_ZIP_FILE_NOT_EXIST = 1002;
        /**解压Avatar资源包失败*/
        int ADD_AVATAR_RES_UNZIP_FILE_FAILED = 1003;
        /**拷贝Avatar资源文件失败*/
        int ADD_AVATAR_RES_COPY_FILE_FAILED = 1004;
        /**解析Avatar资源包内json文件失败*/
        int ADD_AVATAR_RES_PARSE_JSON_FILE_FAILED = 1005;
    }
    /**
     * Deprecated callback for face attribute results given as strings.
     */
    @Deprecated
    public interface FaceAttributeListener {
        /**
         * 人脸属性检测失败。
         *
         * @param errorCode 失败错误码
         * @param msg       错误详情
         */
        void onError(int errorCode, String msg);

        /**
         * 人脸属性检测完成。
         *
         * @param result 检测结果
         * @param image  检测成功的照片结果
         */
        void onFinish(String result, String image);
    }
    /**
     * Deprecated callback whose success result is a parsed FaceDetailAttributesInfo.
     */
    @Deprecated
    public interface FaceFeatureListener {

        /**
         * 人脸属性检测失败。
         *
         * @param errorCode 失败错误码
         * @param msg       错误详情
         */
        void onError(int errorCode, String msg);

        /**
         * 人脸属性检测完成。
         *
         * @param info 属性信息
         */
        void onFinish(FaceAttributeParser.FaceDetailAttributesInfo info);
    }

    /**
     * Chains to the three-argument constructor with no error listener, which in turn uses PRO
     * mode.
     */
    @Deprecated
    public XmagicApi(Context context, String resDir) {
        this(context, resDir, null);
    }

    /**
     * 初始化 XmagicApi。
     *
     * @param context     Android 上下文
     * @param resDir      资源目录
     * @param errorListener     错误回调，初始化结果收敛到该回调
     */
    @Deprecated
    public XmagicApi(Context context, String resDir, OnXmagicPropertyErrorListener errorListener) {
        this(context, XmagicConstant.EffectMode.PRO, resDir, errorListener);
    }

    /**
     * 初始化 XmagicApi。
     *
     * @param context      Android 上下文
     * @param effectMode   特效模式
     * @param resDir       资源目录
     */
    public XmagicApi(Context context, XmagicConstant.EffectMode effectMode, String resDir) {
        // Same as the four-argument constructor with no error listener, so failures are only
        // visible through getInitErrorCode and the logs.
        this(context, effectMode, resDir, null);
    }

    /**
     * 初始化 XmagicApi。
     *
     * @param context      Android 上下文
     * @param effectMode   特效模式
     * @param resDir       资源目录
     * @param errorListener     错误回调，初始化结果收敛到该回调
     */
    public XmagicApi(Context context, XmagicConstant.EffectMode effectMode, String resDir, OnXmagicPropertyErrorListener errorListener) {
        // effectMode must not be null: its name() is read in this first log line, before any other
        // setup.
        LightLogUtil.i(TAG, "new XmagicApi called, resDir =" + resDir + "   effectMode = " + effectMode.name());
        // Keeps the application context, not the caller's, so an Activity passed in is not held by
        // this field.
        this.context = context != null ? context.getApplicationContext() : null;
        // Turns status codes from impl into messages via ErrorCodeUtil and logs them; when
        // errorListener is null, only the log line remains.
        XMagicInnerListener listener = new XMagicInnerListener() {
            @Override
            public void notifyStatus(int errorCode) {
                String msg = ErrorCodeUtil.getErrorMessage(errorCode);
                LightLogUtil.i(TAG, "XmagicApi listener, errorCode =" + errorCode + ", errorMsg = " + msg);
                if (errorListener != null) {
                    errorListener.onXmagicPropertyError(msg, errorCode);
                }
            }
        };
        XmagicApiImpl apiImpl = new XmagicApiImpl(context);
        // impl is assigned before init() so the failure paths below can call impl.onDestroy() on
        // the half-built instance.
        impl = apiImpl;
        int errorCode;
        // Catches any Throwable, Errors included, so a failing init leaves a half-built object
        // with an error code instead of escaping the constructor.
        try {
            errorCode = apiImpl.init(effectMode, resDir, listener);
        } catch (Throwable t) {
            LightLogUtil.e(TAG, "XmagicApi inner init throws: " + t);
            impl.onDestroy();
            // Set after impl.onDestroy, and initialized stays false, so guarded methods fall back
            // and onDestroy can still be called later.
            initErrorCode = XmagicConstant.TEErrorCode.TE_INIT_EXCEPTION;
            if (errorListener != null) {
                errorListener.onXmagicPropertyError("XmagicApi init exception:" + t.getClass().getSimpleName() + ":" + t.getMessage(),
                        XmagicConstant.TEErrorCode.TE_INIT_EXCEPTION);
            }
            return;
        }
        LightLogUtil.i(TAG, "XmagicApi inner init, errorCode =" + errorCode);
        // Mirrors the exception path but keeps init's own non-zero code as initErrorCode.
        if (errorCode != 0) {
            impl.onDestroy();
            initErrorCode = errorCode;
            if (errorListener != null) {
                errorListener.onXmagicPropertyError("XmagicApi init failed:" + errorCode, errorCode);
            }
            return;
        }
        // Setup order on success: AvatarManager over impl, logging, injector attach, report
        // database; initialized is set last, so isInitialized stays false until every step above
        // has run.
        avatarManager = new AvatarManager(impl);
        initLogging();
        TCEffectInjector.attachObject(this);
        com.tencent.xmagic.implement.DataReportManager.getInstance().initDb(context);
        LightLogUtil.i(TAG, "XmagicApi: created, SDK version=" + VERSION_2 + ", model = " + DeviceInstance.getInstance().getDeviceName() + ", system_version = " + LightDeviceProperty.VERSION.SDK_INT + ", xmagicApi = " + this.hashCode());
        initErrorCode = 0;
        initialized = true;
    }

    /**
     * 添加 AI 模型文件
     *
     * @param assetsResDir 源资源路径
     * @param resDir      目标资源路径
     * @return 错误码
     */
    public static int addAiModeFiles(String assetsResDir, String resDir) {
        // Static copy that needs no instance; the result code from XmagicResourceUtil is logged
        // and returned unchanged.
        int ret = XmagicResourceUtil.copyAiModeDir(assetsResDir, resDir);
        LightLogUtil.i(TAG, ": addAiModeFiles called," + "inputResDir=" + assetsResDir + ",resDir=" + resDir
                + ",result=" + ret);
        return ret;
    }

    /**
     * Copies from the app's assets through the given context instead of a source directory; the
     * code is returned as is.
     */
    public static int addAiModeFilesFromAssets(Context context, String resDir) {
        // 从原始 assets 中复制文件
        int ret = XmagicResourceUtil.copyAiModeAssets(context, resDir);
        LightLogUtil.i(TAG, "addAiModeFilesFromAssets called: " + "resDir=" + resDir + ",result=" + ret);
        return ret;
    }

    /**
     * 设置 lib 库文件夹路径并加载
     * @param path 库文件夹路径
     * @return 加载状态 true 成功，false 失败
     */
    public static boolean setLibPathAndLoad(String path) {
        // Loading result from XmagicLibHelper is logged and returned unchanged.
        boolean result = XmagicLibHelper.setLibPathAndLoad(path);
        LightLogUtil.i(TAG, "setLibPathAndLoad called, path=" + path + ",result=" + result);
        return result;
    }

    /**
     * Called only on the constructor's success path; setXmagicLogLevel calls the same two inits
     * again when it runs.
     */
    private void initLogging() {
        LightLogUtil.init();
        TELog.init();
    }

    /**
     * 获取当前设备等级
     *
     * @param context Android 上下文
     * @return 设备等级
     */
    public static XmagicConstant.DeviceLevel getDeviceLevel(Context context) {
        // Needs only a context, no XmagicApi instance; the level comes from XmagicEngine and is
        // logged before returning.
        XmagicConstant.DeviceLevel deviceLevel = XmagicEngine.getDeviceLevel(context);
        LightLogUtil.i(TAG, "getDeviceLevel = " + deviceLevel);
        return deviceLevel;
    }

    /**
     * 获取设备等级及原始评估结果
     *
     * @param context Android 上下文
     * @return Pair<deviceLevel, originResult>
     */
    public static Pair<XmagicConstant.DeviceLevel, String> getDeviceLevelDetail(Context context) {
        // Unlike getDeviceLevel, this returns the raw evaluation string next to the level and logs
        // nothing.
        return XmagicEngine.getDeviceLevelDetail(context);
    }

    /**
     * 调用引擎组件的方法
     *
     * @param target 目标
     * @param params 参数
     * @return 方法返回值
     */
    public static String callMethod(Context context, String target, String params) {
        // Static pass-through: target and params go to CallMethodBridge unchanged and its string
        // result is returned.
        return CallMethodBridge.callMethod(context, target, params);
    }

    /**
     * 设置 motion 模板特效
     *
     * @param motionResPath 模板文件路径
     * @return true 设置成功，false 设置失败
     */
    private boolean setMotion(String motionResPath, Map<String, String> extraInfo) {
        // Routes through the same impl.setEffect call as the public overload, using the effect
        // name "motion" with value 0, and returns true only for code 0.
        if (!ensureInitialized("setMotion")) {
            return false;
        }
        LightLogUtil.i(TAG, "setMotion called: resourcePath=" + motionResPath +
                ",extraInfo=" + (extraInfo == null ? "null" : extraInfo.toString()));
        int result = impl.setEffect("motion", 0, motionResPath, extraInfo);
        return result == 0;
    }

    /**
     * 解析 Avatar 资源的配置
     *
     * @param avatarResPath Avatar 资源路径
     * @param jsonConfig 配置
     * @return 配置项的 key 和对应的 Avatar 数据
     */
    @Deprecated
    public static Map<String, List<AvatarData>> getAvatarConfig(String avatarResPath, String jsonConfig)  {
        // Static and deprecated: parsing is done entirely by AvatarConfigParser and does not
        // depend on an initialized instance.
        LightLogUtil.i(TAG, "getAvatarConfig: resPath=" + avatarResPath + ",configs=" + jsonConfig);
        return AvatarConfigParser.loadAvatarConfigs(avatarResPath, jsonConfig);
    }


    /**
     * Avatar动画列表
     * @param avatarResPath Avatar对应的资源路径
     * @return List<AvatarAnimation> 动画列表
     */
    @Deprecated
    public static List<AvatarAnimation> getAvatarAnimations(String avatarResPath) {
        // Loads the animation list from the given resource path through AvatarLoader; no instance
        // state is used.
        LightLogUtil.i(TAG, "getAvatarAnimations: avatarResPath=" + avatarResPath);
        return AvatarLoader.loadAnimations(avatarResPath);
    }

    /**
     * 导出 Avatar 资源。
     * @param resourceTree        Avatar 数据
     * @return 导出结果
     */
    @Deprecated
    public static String exportAvatar(List<AvatarData> resourceTree) {
        // Serialization is done by AvatarPackageManager; the returned string is passed back as is.
        LightLogUtil.i(TAG, "exportAvatar: called");
        return AvatarPackageManager.serializeAvatarData(resourceTree);
    }

    /**
     * 往目标目录添加指定类型的 Avatar 资源。
     * @param resourceRootPath 资源根目录
     * @param attrType         资源类型
     * @param zipFilePath      zip 文件路径
     * @return <Result, List<AvatarData>>： 结果码及解析出的 Avatar 数据
     */
    @Deprecated
    public static Pair<Integer, List<AvatarData>> addAvatarResource(String resourceRootPath, String attrType, String zipFilePath) {
        // The Pair's first value is the result code from importAvatarZip and the second the parsed
        // avatar data.
        LightLogUtil.i(TAG, "addAvatarResource: resourceRootPath=" + resourceRootPath + ", category=" + attrType + ",zipFilePath=" + zipFilePath);
        return AvatarPackageManager.importAvatarZip(resourceRootPath, attrType, zipFilePath);
    }

    /**
     * 往目标目录添加 Avatar 动画资源。
     *
     * @param avatarResPath Avatar 资源路径
     * @param zipFilePath   zip 文件路径
     * @return <Result, List<AvatarAnimation>>： 结果码及解析出的动画
     */
    @Deprecated
    public static Pair<Integer, List<AvatarAnimation>> addAvatarAnimation(String avatarResPath, String zipFilePath) {
        // Imports an animation zip through AvatarPackageManager and returns its result code and
        // parsed animations unchanged.
        LightLogUtil.i(TAG, "addAvatarAnimation: avatarResPath=" + avatarResPath + ", zipFilePath=" + zipFilePath);
        return AvatarPackageManager.importAnimationZip(avatarResPath, zipFilePath);
    }

}
