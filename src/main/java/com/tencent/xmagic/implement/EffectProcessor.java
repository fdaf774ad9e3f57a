/*
 * Turns one XmagicEffect request into calls on an EffectController and returns an error code,
 * where 0 means success. apply is the instance entry point. It checks a fixed list of effect names
 * in order and handles control requests such as component updates, timestamps and pause state
 * inline. It then routes motion, makeup, segmentation and LUT effects to their handlers and sends
 * every other name to the beauty path, which gathers its keys into one map for a single setEffects
 * call. The static validateEffect checks template files and segmentation options without touching
 * the engine, and two instance flags remember skin features that are already switched on.
 */
package com.tencent.xmagic.implement;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.XmagicEffect;
import com.tencent.xmagic.bean.EffectExtraInfo;
import com.tencent.xmagic.listener.XMagicInnerListener;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.draletro.utils.LightLogUtil;

/**
 * 效果处理器
 * 专门处理各种效果的业务逻辑
 */
public class EffectProcessor {
    /**
     * Engine that receives every asset load, parameter and enable switch this class issues; it is
     * assigned only in the constructor.
     */
    private EffectController engine;
    /**
     * applyBackgroundSegmentation uses this to infer a background type from a path and to build
     * the background options handed to the engine.
     */
    private BackgroundManager backgroundManager;
    private XMagicInnerListener listener;
    
    /**
     * Each processor creates its own BackgroundManager, while the engine and the listener come
     * from the caller.
     */
    public EffectProcessor(EffectController engine, XMagicInnerListener listener) {
        this.engine = engine;
        this.listener = listener;
        this.backgroundManager = new BackgroundManager();
    }
    
    /**
     * 验证效果数据的有效性
     * @param effectName 效果名称
     * @param resourcePath 资源路径
     * @param extraInfo 额外信息
     * @return 错误码，0表示成功
     */
    public static int validateEffect(String effectName, String resourcePath, Map<String, String> extraInfo){
        // Static, so it can run without an engine. An empty name fails at once, and any name other
        // than segmentation, motion or makeup passes with 0 with no further checks. For those
        // three names an empty resourcePath is accepted with 0; otherwise the directory must
        // contain template.json.
        if (TextUtils.isEmpty(effectName)) {
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        } else if (effectName.equals("segmentation") ||
                effectName.equals("motion") ||
                effectName.equals("makeup")) {
            if (TextUtils.isEmpty(resourcePath)) {
                return 0;
            }

            // Adds the separator so the path joins with the file name: "/sdcard/seg" and
            // "/sdcard/seg/" both lead to "/sdcard/seg/template.json". Only the local parameter
            // changes, because Java strings are immutable.
            if(!resourcePath.endsWith("/")){
                resourcePath +="/";
            }

            File templateFile = new File(resourcePath + "template.json");
            if (!templateFile.exists()) {
                return XmagicConstant.TEErrorCode.TE_SET_EFFECT_TEMPLATE_JSON_NOT_EXIST;
            }

            // Only segmentation gets option checks beyond the template file; motion and makeup
            // fall through to the final 0.
            if(effectName.equals("segmentation")){
                //进一步校验分割背景参数
                EffectExtraInfo effectExtraInfo = EffectExtraInfo.parseExtraInfo(extraInfo);
                // This matches handleSegmentation, which loads the asset directly when segType is
                // empty.
                if (TextUtils.isEmpty(effectExtraInfo.segType)) {
                    return 0;
                }

                if (effectExtraInfo.segType.equals("blur_background")) {
                    // 模糊背景无需额外校验
                    return 0;
                } else if (effectExtraInfo.segType.equals("custom_background") || 
                          effectExtraInfo.segType.equals("green_background") ||
                          effectExtraInfo.segType.equals("green_background_v2")) {
                    // Each of the three background kinds needs both a type and a path here, and
                    // the file itself is checked by BackgroundManager.checkBackgroundFile, whose
                    // nonzero code is returned unchanged. Any other nonempty segType is rejected
                    // with TE_SET_EFFECT_INVALID_SEG_TYPE.
                    if (TextUtils.isEmpty(effectExtraInfo.bgType)) {
                        return XmagicConstant.TEErrorCode.TE_SET_EFFECT_INVALID_SEG_BG_TYPE;
                    }

                    if (TextUtils.isEmpty(effectExtraInfo.bgPath)) {
                        return XmagicConstant.TEErrorCode.TE_SET_EFFECT_INVALID_SEG_BG_PATH;
                    }

                    int bgCheckResult = BackgroundManager.checkBackgroundFile(effectExtraInfo.bgPath, effectExtraInfo.bgType);
                    if (bgCheckResult != 0) {
                        return bgCheckResult;
                    }
                } else {
                    return XmagicConstant.TEErrorCode.TE_SET_EFFECT_INVALID_SEG_TYPE;
                }
            }
        }
        return 0;
    }

    
    /**
     * 应用动作特效
     */
    private int handleMotion(XmagicEffect xMagicEffect) {
        // Loads the motion asset, and mergeWithCurrentMotion from extraInfo is passed along with
        // the path. makeup.strength is then reset to 1.0 unless the path contains
        // video_camera_move_ and the merge flag is true. For example, a null path or a merge flag
        // of false both trigger the reset.
        EffectExtraInfo effectExtraInfo = EffectExtraInfo.parseExtraInfo(xMagicEffect.extraInfo);
        
        int result = engine.updateAsset(xMagicEffect.resourcePath, effectExtraInfo.mergeWithCurrentMotion);

        if(xMagicEffect.resourcePath == null || !xMagicEffect.resourcePath.contains("video_camera_move_")
            || !effectExtraInfo.mergeWithCurrentMotion) {
            engine.setEffectParam("makeup.strength", "1.0");
        }

        return result;
    }
    
    /**
     * 应用美妆特效
     */
    private int handleMakeup(XmagicEffect xMagicEffect) {
        // -1 is passed as the default and treated below as "no value"; any other result is sent as
        // makeup.lutStrength.
        int lutStrength = EffectExtraInfo.getLutStrength(xMagicEffect.extraInfo, -1);
        EffectExtraInfo effectExtraInfo = EffectExtraInfo.parseExtraInfo(xMagicEffect.extraInfo);
        // The code from updateAssetWithParams is what this method returns; the strength calls
        // after it do not change that code.
        int result = engine.updateAssetWithParams(xMagicEffect.name, xMagicEffect.value, xMagicEffect.resourcePath, xMagicEffect.extraInfo, effectExtraInfo.mergeWithCurrentMotion);

        if(!TextUtils.isEmpty(xMagicEffect.resourcePath)) {
            // Strength is set only when a makeup path is given, scaled from the 0..100 value, so
            // 80 becomes "0.8".
            engine.setEffectParam("makeup.strength", Float.toString(xMagicEffect.value / 100.0f));
        }
        if(lutStrength != -1) {
            // lutStrength uses the same scale, so 50 is sent as "0.5".
            engine.setEffectParam("makeup.lutStrength", Float.toString(lutStrength / 100.0f));
        }

        return result;
    }
    
    /**
     * 处理分割效果
     */
    private int handleSegmentation(XmagicEffect xMagicEffect) {
        // Every segmentation request first enables the background segmentation agent (once per
        // init), including an empty request that only disables the node.
        engine.enableBgSegAgent();
        // Parsed once and shared by every branch below, so each handler sees the same segType,
        // bgPath and merge flag.
        EffectExtraInfo effectExtraInfo = EffectExtraInfo.parseExtraInfo(xMagicEffect.extraInfo);

        // An empty path or empty segType goes straight to updateAsset, so no background is
        // loaded and no authorization check is made.
        if (TextUtils.isEmpty(xMagicEffect.resourcePath) || TextUtils.isEmpty(effectExtraInfo.segType)) {
            return engine.updateAsset(xMagicEffect.resourcePath, effectExtraInfo.mergeWithCurrentMotion);
        }

        // The three background kinds share applyBackgroundSegmentation and blur has its own
        // handler. An unknown nonempty segType still loads the asset, with no background setup.
        switch (effectExtraInfo.segType) {
            case "custom_background":
            case "green_background":
            case "green_background_v2":
                return applyBackgroundSegmentation(xMagicEffect, effectExtraInfo);
            case "blur_background":
                return applyBlurSegmentation(xMagicEffect, effectExtraInfo);
            default:
                return engine.updateAsset(xMagicEffect.resourcePath, effectExtraInfo.mergeWithCurrentMotion);
        }
    }

    /**
     * The steps run in a fixed order: per-type checks, background options, the asset load tagged
     * with bgPath, then green-screen script parameters and finally the transform. A failed check
     * returns before any option or asset call. After updateAssetWithTag runs, its code is kept and
     * returned at the end, while the later parameter calls still run.
     */
    private int applyBackgroundSegmentation(XmagicEffect xMagicEffect, EffectExtraInfo effectExtraInfo) {
        // 自定义背景校验
        if(effectExtraInfo.segType.equals("custom_background")){
            if (TextUtils.isEmpty(effectExtraInfo.bgPath)) {
                LightLogUtil.e("EffectProcessor", "setEffectSegmentation custom background path empty");
                return XmagicConstant.TEErrorCode.TE_BACKGROUND_EMPTY_BG_PATH;
            }
        }

        // 绿幕检查
        if (effectExtraInfo.segType.equals("green_background") || effectExtraInfo.segType.equals("green_background_v2")) {
            if(!engine.isEffectAuthorized("sticker_segment_body")) {
                LightLogUtil.e("EffectProcessor", "setEffectSegmentation green background not authorized");
                // Green backgrounds require the sticker_segment_body authorization; without it
                // -20000 is returned and no asset is loaded.
                return -20000;
            }
        }

        // 配置背景参数
        if (TextUtils.isEmpty(effectExtraInfo.bgType)) {
            // 如果type为空，根据path推断
            effectExtraInfo.bgType = backgroundManager.getBackgroundType(effectExtraInfo.bgPath);
        }

        // Failure is either a nonzero code or a missing info. In both cases result.first is
        // returned before applyOptions or the asset load.
        Pair<Integer, BackgroundManager.BackgroundInfo> result = backgroundManager.getBackgroundParam(effectExtraInfo.bgPath, effectExtraInfo.bgType);
        if (result.first != 0 || result.second == null) {
            LightLogUtil.e("EffectProcessor", "Failed to get background param for path: " + effectExtraInfo.bgPath + ",error=" + result.first);
            return result.first;
        }

        // The BackgroundInfo from getBackgroundParam goes to the engine ahead of the tagged asset
        // load below.
        engine.applyOptions(result.second);

        // The load is tagged with bgPath, and true is passed alongside the merge flag. errCode is
        // held and returned after the green-screen and transform steps, which do not alter it.
        int errCode = engine.updateAssetWithTag(xMagicEffect.resourcePath, effectExtraInfo.mergeWithCurrentMotion, true, effectExtraInfo.bgPath);

        // 为绿幕背景设置参数
        if (effectExtraInfo.segType.equals("green_background")) {
            // 设置绿幕背景抠图的关键色
            if (!TextUtils.isEmpty(effectExtraInfo.greenBgKeyColor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and nothing here catches it. A bad key color therefore aborts the call after
                // updateAssetWithTag has already run.
                int colorInt = Color.parseColor(effectExtraInfo.greenBgKeyColor);
                // Each channel is scaled from 0..255 to 0..1 before formatting, so "#00FF00" gives
                // key_color [0.000000, 1.000000, 0.000000]. Locale.US keeps the decimal point that
                // JSON needs whatever the device's locale.
                String keyColorJson = String.format(Locale.US,
                        "{\"key_color\":[%f, %f, %f]}",
                        Color.red(colorInt) / 255.0,
                        Color.green(colorInt) / 255.0,
                        Color.blue(colorInt) / 255.0);
                // The key color travels through a script event as a small JSON object rather than
                // as a plain parameter.
                engine.setEffectParam("event.script.lightsdk.GreenScreenSetKeyColor", keyColorJson);
            }

            // 设置绿幕背景抠图的模型参数
            if (!TextUtils.isEmpty(effectExtraInfo.greenParams)) {
                // greenParams is inserted verbatim without quoting, so it must already be valid
                // JSON. For example, "[0.5,0.3]" yields {"green_params":[0.5,0.3]}.
                String greenParamsJson = String.format(Locale.getDefault(),
                        "{\"green_params\":%s}",
                        effectExtraInfo.greenParams);
                engine.setEffectParam("event.script.lightsdk.GreenScreenSetGreenParams", greenParamsJson);
            }

            // 设置绿幕背景抠图的纹理保护矩形框
            if (!TextUtils.isEmpty(effectExtraInfo.texProtectRect)) {
                String texProtectRectJson = String.format(Locale.getDefault(),
                        "{\"tex_protect_rect\":%s}",
                        effectExtraInfo.texProtectRect);
                engine.setEffectParam("event.script.lightsdk.GreenScreenSetProtectRect", texProtectRectJson);
            }
        }

        // The v2 green screen sends its own params key and reuses the same protect-rect event as
        // the first green type; it takes no key color.
        if (effectExtraInfo.segType.equals("green_background_v2")) {
            // 设置绿幕背景抠图的模型参数
            if (!TextUtils.isEmpty(effectExtraInfo.greenParamsV2)) {
                String greenParamsV2Json = String.format(Locale.getDefault(),
                        "{\"green_params_v2\":%s}",
                        effectExtraInfo.greenParamsV2);
                engine.setEffectParam("event.script.lightsdk.GreenScreenSetGreenParamsV2", greenParamsV2Json);
            }
            
            // 设置绿幕背景抠图的纹理保护矩形框
            if (!TextUtils.isEmpty(effectExtraInfo.texProtectRect)) {
                String texProtectRectJson = String.format(Locale.getDefault(),
                        "{\"tex_protect_rect\":%s}",
                        effectExtraInfo.texProtectRect);
                engine.setEffectParam("event.script.lightsdk.GreenScreenSetProtectRect", texProtectRectJson);
            }
        }

        // 设置背景变换参数（如镜像、旋转等）
        applyBackgroundTransform(effectExtraInfo);

        // Returns the asset load code, because the script parameter and transform calls report no
        // result here.
        return errCode;
    }

    /**
     * 应用背景变换参数（镜像、旋转等）
     */
    private void applyBackgroundTransform(EffectExtraInfo effectExtraInfo) {
        // 检查是否需要进行变换处理
        if (TextUtils.isEmpty(effectExtraInfo.flipHorizontal) &&
            TextUtils.isEmpty(effectExtraInfo.flipVertical) &&
            TextUtils.isEmpty(effectExtraInfo.rotationZ)) {
            // When all three transform fields are empty, nothing is sent to the engine.
            LightLogUtil.e("EffectProcessor", "applyBackgroundTransformIfNeeded:  flipHorizontal & flipVertical & rotationZ isnull");
            return;
        }

        // SegBackgroundTransformHelper turns the three string fields into engine keys, and a null
        // result is only logged. apply's update.background.transform request uses the same path to
        // change the transform without reloading the background.
        Map<String, String> transformParams = SegBackgroundTransformHelper.parseTransformParams(
                effectExtraInfo.flipHorizontal,
                effectExtraInfo.flipVertical,
                effectExtraInfo.rotationZ
        );

        if (transformParams != null) {
            engine.setEffects(transformParams);
        } else {
            LightLogUtil.e("EffectProcessor", "applyBackgroundTransformIfNeeded:  rotationData==null");
        }
    }

    /**
     * 应用模糊背景分割
     */
    private int applyBlurSegmentation(XmagicEffect xMagicEffect, EffectExtraInfo effectExtraInfo) {
        // 模糊背景分割只需要启用节点，模糊强度由value控制
        int errCode = engine.updateAsset(xMagicEffect.resourcePath, effectExtraInfo.mergeWithCurrentMotion);

        // 设置模糊强度参数
        engine.setEffectParam("seg_blur.strength", Float.toString(xMagicEffect.value));

        // seg_blur.strength is sent as the raw value, not divided by 100 as the beauty and makeup
        // paths do, so a value of 50 is sent as "50.0". The returned code is the asset load's.
        return errCode;
    }

    
    /**
     * 应用美颜效果
     */
    private int applyBeauty(XmagicEffect xMagicEffect, XmagicConstant.EffectMode mode) {
        // All keys for this one effect go into this map and reach the engine in a single
        // setEffects call after the switch. Branches that return early, such as the AI retouch
        // refusal or an invalid basic segmentation type, send nothing.
        HashMap<String, String> parameters = new HashMap<>();
        String effectName = xMagicEffect.name;

        // 映射到底层实际名称
        if (mode == XmagicConstant.EffectMode.NORMAL) {
            // Only NORMAL mode maps the public name to the engine key. In other modes the incoming
            // name must already be the engine key, since the switch matches effectName.
            effectName = EffectNameMapper.mapBeautyKey(effectName);
        }

        // Shared scaling from 0..100 to 0..1: 35 becomes "0.35" and 100 becomes "1.0".
        String effectValue = Float.toString(xMagicEffect.value / 100.0f);
                
        // Every smooth variant writes the same smooth.smooth key and differs only in
        // smooth_type_from_external. For example, smooth.smooth3 with 60 sends v5 and "0.6".
        switch (effectName) {
            case "smooth.smooth":
                parameters.put("smooth_type_from_external", "v7");
                parameters.put("smooth.smooth", effectValue);
                break;
                
            case "smooth.smooth2":
                parameters.put("smooth_type_from_external", "v6");
                parameters.put("smooth.smooth", effectValue);
                break;
                
            case "smooth.smooth3":
                parameters.put("smooth_type_from_external", "v5");
                parameters.put("smooth.smooth", effectValue);
                break;
                
            case "smooth.smooth4":
                parameters.put("smooth_type_from_external", "fallback");
                parameters.put("smooth.smooth", effectValue);
                break;

            case "smooth.smooth5":
                parameters.put("smooth_type_from_external", "v9");
                parameters.put("smooth.smooth", effectValue);
                break;

            case "basicV7.natureFace":
                // Each basic face shape names itself in reshape.basicFaceSubType and adds a key
                // for that shape with a null value, alongside its own strength.
                parameters.put("nature", null);
                parameters.put("reshape.basicFaceSubType", "nature");
                parameters.put(effectName, effectValue);
                break;
                
            case "basicV7.maleGodFace":
                parameters.put("maleGod", null);
                parameters.put("reshape.basicFaceSubType", "maleGod");
                parameters.put(effectName, effectValue);
                break;

            case "basicV7.godnessFace":
                parameters.put("femaleGod", null);
                parameters.put("reshape.basicFaceSubType", "femaleGod");
                parameters.put(effectName, effectValue);
                break;
                
            case "beauty.skinRetouchAI":
                // AI skin retouch is refused in NORMAL mode before any parameter is sent. In other
                // modes its enable switch follows the value: any positive value turns it on, and 0
                // turns it off.
                if (mode == XmagicConstant.EffectMode.NORMAL) {
                    return XmagicConstant.TEErrorCode.TE_SET_EFFECT_GAN_BEAUTY_NOT_SUPPORTED;
                }
                parameters.put(effectName, effectValue);
                engine.setEffectEnabled("ai.skin.retouch.ai.enable", xMagicEffect.value > 0);
                break;
                
            case "beauty.faceFeatureLipsLut":
                applyMakeupLip(parameters, xMagicEffect);
                break;
            
            case "beauty.hairColorLut":
                // Hair color needs both a LUT path and a positive value. Otherwise both keys are
                // sent as empty and "0.0", so the engine receives reset values.
                if (!TextUtils.isEmpty(xMagicEffect.resourcePath) && xMagicEffect.value > 0) {
                    parameters.put("beauty.hairColor.lutPath", xMagicEffect.resourcePath);
                    parameters.put("beauty.hairColor.strength", effectValue);
                } else {
                    // 如果path为空或value为0，重置lut和强度参数
                    parameters.put("beauty.hairColor.lutPath", "");
                    parameters.put("beauty.hairColor.strength", "0.0");
                }
                break;
                
            case "beauty.faceFeatureEyesMakeup.eyeShadow":
            case "beauty.faceFeatureEyesMakeup.eyeSequins":
            case "beauty.faceFeatureEyesMakeup.eyeball":
            case "beauty.faceFeatureEyesMakeup.eyebrow":
            case "beauty.faceFeatureEyesMakeup.eyelash":
            case "beauty.faceFeatureEyesMakeup.eyelids":
            case "beauty.faceFeatureEyesMakeup.eyeLiner":
            case "beauty.faceFeatureEyesMakeup.eyewocan":
            case "beauty.faceFeatureSoftlight":
            case "beauty.faceFeatureRedCheek":
                applyFaceFeature(parameters, xMagicEffect);
                break;
                
            case "beauty.foundation":
                // The foundation color comes from resourcePath and must be exactly # plus six hex
                // digits, because matches tests the whole string. "#E0B090" passes, while "E0B090"
                // or "#E0B090FF" fall to the reset branch.
                if (xMagicEffect.value > 0 && !TextUtils.isEmpty(xMagicEffect.resourcePath) && xMagicEffect.resourcePath.matches("#[0-9A-Fa-f]{6}")) {
                    parameters.put("beauty.foundationAlpha", effectValue);
                    parameters.put("beauty.foundationColor", xMagicEffect.resourcePath);
                } else {
                    // 否则重置color和alpha参数
                    parameters.put("beauty.foundationAlpha", "0.0");
                    parameters.put("beauty.foundationColor", "");
                }
                break;
                
            case "beauty.lutFoundationAlpha":
            case "beauty.lutFoundationAlpha0":
            case "beauty.lutFoundationAlpha2":
            case "beauty.lutFoundationAlpha3":
                // All four LUT foundation names write the same two keys, the custom LUT path and
                // beauty.lutFoundationAlpha. With no path, each name falls back to its own bundled
                // image; for example, beauty.lutFoundationAlpha0 uses images/beauty/lut0.jpg.
                String lutPath = xMagicEffect.resourcePath;
                if (TextUtils.isEmpty(lutPath)) {
                    if (effectName.equals("beauty.lutFoundationAlpha0")) {
                        lutPath = "images/beauty/lut0.jpg";
                    } else if (effectName.equals("beauty.lutFoundationAlpha")) {
                        lutPath = "images/beauty/lut2.jpg";
                    } else if (effectName.equals("beauty.lutFoundationAlpha2")) {
                        lutPath = "images/beauty/baixi_lf.png";
                    } else if (effectName.equals("beauty.lutFoundationAlpha3")) {
                        lutPath = "images/beauty/whiten_3.jpg";
                    }
                }
                if (lutPath == null) {
                    lutPath = "";
                }
                parameters.put("beauty.lutFoundation.customPath", lutPath);
                parameters.put("beauty.lutFoundationAlpha", effectValue);
                break;
                
            case "beauty.basic.segmentation":
                // segType is read from extraInfo, and only green_background_v2, ai and
                // blue_background are accepted. The error returns before setEffects, so none of
                // these keys is sent.
                EffectExtraInfo effectExtraInfo = EffectExtraInfo.parseExtraInfo(xMagicEffect.extraInfo);

                if (TextUtils.isEmpty(effectExtraInfo.segType) ||
                    !(effectExtraInfo.segType.equals("green_background_v2") || 
                      effectExtraInfo.segType.equals("ai") ||
                      effectExtraInfo.segType.equals("blue_background"))) {
                    LightLogUtil.e("EffectProcessor", "BASIC_SEGMENTATION,segType is empty or not support，segType:" + effectExtraInfo.segType);
                    return XmagicConstant.TEErrorCode.TE_BACKGROUND_BASIC_SEG_TYPE_INVALID;
                }
                // 统一设置类型
                parameters.put("beauty.basic.segmentation.type", effectExtraInfo.segType);

                // 设置模型参数
                if (!TextUtils.isEmpty(effectExtraInfo.greenParamsV2)) {
                    // These use the same verbatim JSON wrapping as the segmentation handler, but
                    // the strings go into the beauty map under basic-segmentation keys instead of
                    // script events.
                    String greenParamsV2Json = String.format(Locale.getDefault(),
                            "{\"green_params_v2\":%s}",
                            effectExtraInfo.greenParamsV2);
                    parameters.put("beauty.basic.segmentation.green_params_v2", greenParamsV2Json);
                }
                
                // 设置纹理保护矩形框
                if (!TextUtils.isEmpty(effectExtraInfo.texProtectRect)) {
                    String texProtectRectJson = String.format(Locale.getDefault(),
                            "{\"tex_protect_rect\":%s}",
                            effectExtraInfo.texProtectRect);
                    parameters.put("beauty.basic.segmentation.tex_protect_rect", texProtectRectJson);
                }

                // 最后设置 path ： path为空时清理 path（ai类型同时关闭背景分割）；否则应用 path
                if (TextUtils.isEmpty(xMagicEffect.resourcePath)) {
                    // The path key is written last, and an empty string clears it. Only the ai
                    // type also toggles ai.segmentation.bg.enable, off when clearing and on when a
                    // path is given, and that switch goes to the engine directly before the map is
                    // sent.
                    parameters.put(effectName, "");

                    if (effectExtraInfo.segType.equals("ai")) {
                        engine.setEffectEnabled("ai.segmentation.bg.enable", false);
                    }
                } else {
                    parameters.put(effectName, xMagicEffect.resourcePath);

                    if (effectExtraInfo.segType.equals("ai")) {
                        engine.setEffectEnabled("ai.segmentation.bg.enable", true);
                    }
                }
                break;
                
            default:
                parameters.put(effectName, effectValue);
                break;
        }

        // Sent once for the whole effect; applyMakeupLip and applyFaceFeature only fill the map
        // and never call the engine themselves.
        engine.setEffects(parameters);

        // 处理特殊逻辑
        if (!skinSegmentEnabled && xMagicEffect.value > 0 && 
            (xMagicEffect.name.equals("beauty.lutBlackAlpha1") || 
             xMagicEffect.name.equals("beauty.lutBlackAlpha2") || 
             xMagicEffect.name.equals("beauty.skinHighlight"))) {
            // These checks use the name as passed in, not the mapped effectName. Skin segmentation
            // is switched on the first time one of the three effects gets a positive value, and
            // the flag stops repeat enables. No code here clears the flag, so a later value of 0
            // does not switch it off.
            engine.setEffectEnabled("ai.segmentation.skin.enable", true);
            skinSegmentEnabled = true;
        }

        // The same once-only pattern applies to skin retouch, keyed on beauty.skinRetouch with a
        // positive value.
        if (!skinRetouchEnabled && xMagicEffect.name.equals("beauty.skinRetouch") && xMagicEffect.value > 0) {
            engine.setEffectEnabled("ai.skin.retouch.enable", true);
            skinRetouchEnabled = true;
        }

        // The method returns 0 here and reads no result from setEffects.
        LightLogUtil.d("EffectProcessor", "setEffectBeauty:" + parameters);
        return 0;
    }
    
    /**
     * 应用唇妆效果
     */
    private void applyMakeupLip(HashMap<String, String> parameters, XmagicEffect xMagicEffect) {
        // Builds the lip keys from type, color, style, textureType and highlightStrength in
        // extraInfo, filling in defaults. All seven keys are written on every call, so the fields
        // of the mode not in use are sent empty or zero.
        String type = null;
        String color = null;
        String resourcePath = xMagicEffect.resourcePath;
        int value = xMagicEffect.value;
        String textureType = null;
        String style = null;
        int highlightStrength = 0;

        Map<String, String> extraInfo = xMagicEffect.extraInfo;
        if (extraInfo != null) {
            type = extraInfo.get("type");
            textureType = xMagicEffect.extraInfo.get("textureType");
            color = extraInfo.get("color");
            style = xMagicEffect.extraInfo.get("style");

            // 处理高光强度参数
            String highlightStrengthStr = xMagicEffect.extraInfo.get("highlightStrength");
            // A non-numeric highlightStrength is logged and treated as 0 instead of throwing. A
            // number such as 40 is sent later as "0.4", and no clamping is done, so 250 gives
            // "2.5".
            if (highlightStrengthStr != null) {
                try {
                    highlightStrength = Integer.parseInt(highlightStrengthStr);
                } catch (NumberFormatException e) {
                    LightLogUtil.e("EffectProcessor", "Invalid highlightStrength value: " + highlightStrengthStr);
                    highlightStrength = 0;
                }
            }
        }

        // 设置默认值
        if (TextUtils.isEmpty(type)) {
            type = "image";
        }

        if (TextUtils.isEmpty(textureType)) {
            textureType = "default";
        }

        // The color must be # plus six hex digits. Anything else, such as "red" or an eight-digit
        // form, becomes empty and then fails the color branch's check.
        if (TextUtils.isEmpty(color) || !color.matches("#[0-9A-Fa-f]{6}")) {
            color = "";
        }

        if (TextUtils.isEmpty(style)) {
            style = "default";
        }

        // These start in the off state, and each branch below overwrites only the values its type
        // uses.
        String finalImagePath = "";
        String finalColor = "";
        int finalStrength = 0;
        String finalTextureType = textureType;
        String finalStyle = "default";

        // 根据类型处理参数
        if (type.equals("image")) {
            // Image lips force style to image and use the path. An empty path, or a value of 0 or
            // below, sends an empty path with strength 0.
            finalStyle = "image"; // 图片类型时 style 固定为 image
            if (!TextUtils.isEmpty(resourcePath) && value > 0) {
                finalImagePath = resourcePath;
                finalStrength = value;
            } else {
                finalImagePath = "";
                finalStrength = 0;
            }
        } else if (type.equals("color")) {
            // Color lips need a valid color and a positive value, and they never send a path.
            // Style is kept only when it is bitten, kiss or smile; for example, style "matte" is
            // sent as default.
            if (!TextUtils.isEmpty(color) && value > 0) {
                finalImagePath = "";
                finalColor = color;
                finalStrength = value;
            } else {
                finalImagePath = "";
                finalColor = "";
                finalStrength = 0;
            }

            if (style.equals("bitten") || style.equals("kiss") || style.equals("smile")) {
                finalStyle = style;
            } else {
                finalStyle = "default";
            }
        } else {
            // 支持图片和颜色形式，未知类型默认image
            type = "image";
            // An unknown type is sent as image with no path, color or strength, which switches the
            // lip effect off. The incoming style string is still passed through unchanged.
            finalImagePath = "";
            finalColor = "";
            finalStrength = 0;
            finalStyle = style;
        }

        // 设置参数
        parameters.put("beauty.makeupLip.type", type);
        parameters.put("beauty.makeupLip.imagePath", finalImagePath);
        parameters.put("beauty.makeupLip.color", finalColor);
        // Integer strength is scaled to 0..1, so a value of 70 becomes "0.7".
        parameters.put("beauty.makeupLip.strength", Float.toString(finalStrength / 100.0f));
        parameters.put("beauty.makeupLip.textureType", finalTextureType);
        parameters.put("beauty.makeupLip.style", finalStyle);

        // 设置高光强度参数，默认值为0.0
        float highlightValue = highlightStrength / 100.0f;
        parameters.put("beauty.makeupLip.highlightStrength", Float.toString(highlightValue));
    }
    
    /**
     * 应用LUT效果
     */
    private int applyLut(XmagicEffect xMagicEffect) {
        Map<String, String> parameters = new HashMap<>();

        // Either a zero value or an empty path switches the LUT off. The fields of the passed
        // XmagicEffect are overwritten with 0 and "", so the caller's object changes, and lut.src
        // and lut.intensity are then sent as "" and "0.0".
        if (xMagicEffect.value == 0 || TextUtils.isEmpty(xMagicEffect.resourcePath)) {
            xMagicEffect.value = 0;
            xMagicEffect.resourcePath = "";
        }

        // With value 40 and a path, lut.intensity is "0.4" and lut.src is the path; both keys
        // always go out together.
        String effectValue = Float.toString(xMagicEffect.value / 100.0f);
        parameters.put("lut.src", xMagicEffect.resourcePath);
        parameters.put("lut.intensity", effectValue);

        engine.setEffects(parameters);
        LightLogUtil.d("EffectProcessor", "setEffectLut:" + parameters);

        return 0;
    }
    
    /**
     * 应用脸部特征效果
     */
    private void applyFaceFeature(Map<String, String> parameters, XmagicEffect xMagicEffect) {
        // 根据value计算开关和强度
        int enableParam = xMagicEffect.value > 0 ? 1 : 0;
        // Strength is scaled from 0..100 to 0..1, so 45 becomes "0.45", and enableParam is 1 only
        // for a positive value.
        String strength = Float.toString(xMagicEffect.value / 100.0f);

        String enableKey = null;
        String pathKey = null;
        String featureKey = null;

        // Each supported name maps to three keys: an enable switch, a mask path key and the
        // strength key. The cases cover the same ten names that applyBeauty routes here.
        switch (xMagicEffect.name) {
            case "beauty.faceFeatureEyesMakeup.eyeShadow":
                enableKey = "beauty.eyesMakeup.eyeShadow.enable";
                pathKey = "beauty.eyesMakeup.mask.eyeShadow";
                featureKey = "beauty.faceFeatureEyesMakeup.eyeShadow";
                break;
            case "beauty.faceFeatureEyesMakeup.eyeSequins":
                enableKey = "beauty.eyesMakeup.eyeSequins.enable";
                pathKey = "beauty.eyesMakeup.mask.eyeSequins";
                featureKey = "beauty.faceFeatureEyesMakeup.eyeSequins";
                break;
            case "beauty.faceFeatureEyesMakeup.eyeball":
                enableKey = "beauty.eyesMakeup.eyeball.enable";
                pathKey = "beauty.eyesMakeup.mask.eyeball";
                featureKey = "beauty.faceFeatureEyesMakeup.eyeball";
                break;
            case "beauty.faceFeatureEyesMakeup.eyebrow":
                enableKey = "beauty.eyesMakeup.eyebrow.enable";
                pathKey = "beauty.eyesMakeup.mask.eyebrow";
                featureKey = "beauty.faceFeatureEyesMakeup.eyebrow";
                break;
            case "beauty.faceFeatureEyesMakeup.eyelash":
                enableKey = "beauty.eyesMakeup.eyelash.enable";
                pathKey = "beauty.eyesMakeup.mask.eyelash";
                featureKey = "beauty.faceFeatureEyesMakeup.eyelash";
                break;
            case "beauty.faceFeatureEyesMakeup.eyelids":
                enableKey = "beauty.eyesMakeup.eyelids.enable";
                pathKey = "beauty.eyesMakeup.mask.eyelids";
                featureKey = "beauty.faceFeatureEyesMakeup.eyelids";
                break;
            case "beauty.faceFeatureEyesMakeup.eyeLiner":
                enableKey = "beauty.eyesMakeup.eyeLiner.enable";
                pathKey = "beauty.eyesMakeup.mask.eyeLiner";
                featureKey = "beauty.faceFeatureEyesMakeup.eyeLiner";
                break;
            case "beauty.faceFeatureEyesMakeup.eyewocan":
                enableKey = "beauty.eyesMakeup.eyewocan.enable";
                pathKey = "beauty.eyesMakeup.mask.eyewocan";
                featureKey = "beauty.faceFeatureEyesMakeup.eyewocan";
                break;
            case "beauty.faceFeatureSoftlight":
                enableKey = "beauty.softLight.enable";
                pathKey = "beauty.softLight.softLightMask";
                featureKey = "beauty.faceFeatureSoftlight";
                break;
            case "beauty.faceFeatureRedCheek":
                enableKey = "beauty.makeupMultiply.enable";
                pathKey = "beauty.makeupMultiply.multiplyMask";
                featureKey = "beauty.faceFeatureRedCheek";
                break;
        }

        // 如果enableKey为空，则表示xMagicEffect.name不受支持，不设置参数
        if (TextUtils.isEmpty(enableKey)) {
            // An unknown name leaves the map untouched.
            return;
        }

        // The shared face-feature switch is set to true even when this feature is being disabled;
        // the per-feature enable key carries the on or off state.
        parameters.put("beauty.faceFeature.enable", "true");
        parameters.put(enableKey, enableParam != 0 ? "true" : "false");

        String finalResourcePath = xMagicEffect.resourcePath;
        String finalStrength = strength;
        // 如果resourcePath为空或value为0，重置相关参数
        if (enableParam == 0 || TextUtils.isEmpty(finalResourcePath) || xMagicEffect.value == 0) {
            // This is the off state: no path and strength "0.0". The glitter check below tests for
            // this exact string.
            finalResourcePath = "";
            finalStrength = "0.0";
        }

        // 特殊处理眼影、眼线、眉毛或腮红的类型和颜色
        if (xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyeShadow") ||
            xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyeLiner") ||
            xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyebrow") ||
            xMagicEffect.name.equals("beauty.faceFeatureRedCheek")) {

            // Eye shadow, eye liner, eyebrow and red cheek also accept a color mode. Only a
            // missing type defaults to image, while an empty string counts as an unsupported type
            // and resets everything.
            String type = null;
            String color = null;
            Map<String, String> extraInfo = xMagicEffect.extraInfo;
            if (extraInfo != null) {
                type = extraInfo.get("type");
                color = extraInfo.get("color");
            }

            // 设置默认值
            if (type == null) {
                type = "image";
            }

            // The color must be # plus six hex digits; otherwise it becomes empty, which the color
            // branch then treats as off.
            if (color == null || !color.matches("#[0-9A-Fa-f]{6}")) {
                color = "";
            }

            // 根据类型处理参数
            if (type.equals("image")) {
                // 对于图片形式，颜色参数为空
                color = "";
                // Image mode drops any color and repeats the off rule when the path or the value
                // is missing.
                if (TextUtils.isEmpty(finalResourcePath) || xMagicEffect.value <= 0) {
                    finalResourcePath = "";
                    finalStrength = "0.0";
                }
            } else if (type.equals("color")) {
                // 对于颜色形式，需要蒙版路径、有效颜色和正强度
                if (TextUtils.isEmpty(finalResourcePath) || TextUtils.isEmpty(color) || xMagicEffect.value <= 0) {
                    // Color mode needs the mask path as well as a valid color and a positive
                    // value. If any one is missing, path, color and strength are sent empty or
                    // zero.
                    finalResourcePath = "";
                    color = "";
                    finalStrength = "0.0";
                }
            } else {
                // 不支持其他形式，使用默认值
                type = "image";
                // Unsupported types, including an empty string, are sent as image with everything
                // cleared.
                color = "";
                finalResourcePath = "";
                finalStrength = "0.0";
            }

            // 根据特效名称设置相应的type和color参数
            if (xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyeShadow")) {
                // Type and color keys are per feature, and red cheek uses the makeupMultiply keys
                // instead of eyesMakeup.
                parameters.put("beauty.eyesMakeup.type.eyeShadow", type);
                parameters.put("beauty.eyesMakeup.color.eyeShadow", color);

                // 处理眼影特有的闪光参数
                int finalGlitterStrength = 0;
                // Glitter defaults to off.
                String finalGlitterColor = "";

                // Glitter is read only while the eye shadow itself is active. "0.0" is the marker
                // the reset branches above leave in finalStrength.
                if (xMagicEffect.extraInfo != null && !finalStrength.equals("0.0")) {
                    String glitterStrengthStr = xMagicEffect.extraInfo.get("glitterStrength");
                    // \d+ admits only unsigned digits, so "-5" or "3.5" count as 0, while "30" is
                    // sent below as "0.3".
                    if (glitterStrengthStr != null && glitterStrengthStr.matches("\\d+")) {
                        finalGlitterStrength = Integer.parseInt(glitterStrengthStr);
                    } else {
                        finalGlitterStrength = 0;
                    }

                    String glitterColorStr = xMagicEffect.extraInfo.get("glitterColor");
                    // Glitter needs both a positive strength and a valid color; if either is
                    // missing, both are sent as zero and empty. For example, strength 30 with
                    // color "gold" is sent as "0.0" and "".
                    if (glitterColorStr != null && glitterColorStr.matches("#[0-9A-Fa-f]{6}")) {
                        finalGlitterColor = glitterColorStr;
                    } else {
                        finalGlitterColor = "";
                    }

                    // 当强度为0或者颜色为空时，强度强制为0，颜色不下发
                    if (finalGlitterStrength == 0 || finalGlitterColor.isEmpty()) {
                        finalGlitterStrength = 0;
                        finalGlitterColor = "";
                    }
                }

                // 设置眼影闪光参数
                float finalGlitterStrengthFloat = finalGlitterStrength / 100.0f;
                // The glitter keys are sent on every eye shadow call, so turning eye shadow off
                // also sends glitter as zero.
                parameters.put("beauty.eyesMakeup.glitterStrength.eyeShadow", Float.toString(finalGlitterStrengthFloat));
                parameters.put("beauty.eyesMakeup.glitterColor.eyeShadow", finalGlitterColor);
            } else if (xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyeLiner")) {
                parameters.put("beauty.eyesMakeup.type.eyeLiner", type);
                parameters.put("beauty.eyesMakeup.color.eyeLiner", color);
            } else if (xMagicEffect.name.equals("beauty.faceFeatureEyesMakeup.eyebrow")) {
                parameters.put("beauty.eyesMakeup.type.eyebrow", type);
                parameters.put("beauty.eyesMakeup.color.eyebrow", color);
            } else if (xMagicEffect.name.equals("beauty.faceFeatureRedCheek")) {
                parameters.put("beauty.makeupMultiply.type", type);
                parameters.put("beauty.makeupMultiply.color", color);
            }
        }

        // The path and strength go last under the feature's own keys, after every reset above has
        // been applied.
        parameters.put(pathKey, finalResourcePath);
        parameters.put(featureKey, finalStrength);
    }
    
    /**
     * 应用效果
     * @param xMagicEffect 要应用的效果
     * @param mode 当前效果模式
     * @return 错误码，0表示成功
     */
    public int apply(XmagicEffect xMagicEffect, XmagicConstant.EffectMode mode) {
        // 特殊处理某些效果
        if (xMagicEffect.name.equals("duet.image.replace")) {
            // Control requests are checked first and return 0 without reaching any effect handler.
            // Duet image replacement passes the JSON string from extraInfo to updateComponents, or
            // null when extraInfo is missing.
            String componentsJson = null;
            if (xMagicEffect.extraInfo != null) {
                componentsJson = xMagicEffect.extraInfo.get("duet.image.replace.json");
            }
            engine.updateComponents(componentsJson);
            return 0;
        }
        
        if (xMagicEffect.name.equals("entity.component")) {
            // 标记实体组件已更新，并设置实体组件信息
            Map<String, String> parameters = new HashMap<>();
            parameters.put("entity.component.dirty", "1");
            parameters.putAll(xMagicEffect.extraInfo);
            engine.setEffects(parameters);
            return 0;
        }
        
        if (xMagicEffect.name.equals("asset.input")) {
            // The asset.input.json entry of extraInfo becomes the engine's resource path; the
            // effect's value and resourcePath are not used.
            engine.setResourcePath(xMagicEffect.extraInfo.get("asset.input.json"));
            return 0;
        }
        
        // Reapplies only the background flip and rotation parsed from extraInfo, without reloading
        // the segmentation asset.
        if (xMagicEffect.name.equals("update.background.transform")) {
            applyBackgroundTransform(EffectExtraInfo.parseExtraInfo(xMagicEffect.extraInfo));
            return 0;
        }
        
        if (xMagicEffect.name.equals("flush.time")) {
            // The seek time comes from extraInfo, with 0 passed to getSeekTimeUs as the default.
            long timestamp = EffectExtraInfo.getSeekTimeUs(xMagicEffect.extraInfo, 0L);
            engine.setTimeStamp(timestamp);
            return 0;
        }
        
        if (xMagicEffect.name.equals("timeline.pause")) {
            // setDuetPlaying receives true only for value 0, so any other value pauses playback.
            engine.setDuetPlaying(xMagicEffect.value == 0);
            return 0;
        }
        
        // 根据效果类型分发处理
        if (xMagicEffect.name.equals("motion")) {
            // Asset effects are matched only after the control names. Motion, makeup and
            // segmentation return the code of their own asset load or check.
            return handleMotion(xMagicEffect);
        }
        
        if (xMagicEffect.name.equals("makeup")) {
            return handleMakeup(xMagicEffect);
        }
        
        if (xMagicEffect.name.equals("segmentation")) {
            return handleSegmentation(xMagicEffect);
        }
        
        // lut is the last named case before the fallback.
        if (xMagicEffect.name.equals("lut")) {
            return applyLut(xMagicEffect);
        }
        
        // Any name not matched above, including an empty one, is treated as a beauty key.
        return applyBeauty(xMagicEffect, mode);
    }
    
    // 特殊状态标记
    private boolean skinSegmentEnabled = false;
    /**
     * These once-only flags for applyBeauty are set when skin segmentation or skin retouch is
     * first switched on, so the enable call is not repeated on later value changes. They belong to
     * this instance, so a new EffectProcessor starts with both false.
     */
    private boolean skinRetouchEnabled = false;
    
    public interface BeautyListener {
    }
    
    public interface SegmentationListener {
    }
}
