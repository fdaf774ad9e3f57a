/*
 * Implements EffectController on the engine base class. Its entry point, setEffect, validates a
 * request and queues it rather than applying it. Makeup requests go straight to a makeup helper
 * created on first use. Other effects are checked for destruction, effect mode and EffectProcessor
 * validation, then stored in a locked pending list. The onBeforeRender override drains that list
 * and applies each effect with an EffectProcessor, reporting each result; most other interface
 * methods forward directly to lightNode.
 */
package com.tencent.xmagic.implement;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.XmagicEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.draletro.utils.LightLogUtil;

public class XmagicApiImpl extends XmagicEngine implements EffectController {

    /**
     * Filled from caller threads and drained in onBeforeRender; every access holds this list's
     * lock.
     */
    private final ArrayList<XmagicEffect> pendingEffects = new ArrayList<>();
    private EffectProcessor pendingLoader;
    private TEMakeupHelper makeupHelper;

    public XmagicApiImpl(Context context) {
        super(context);
    }

    public int setEffect(String effectName, int mode, String resourcePath, Map<String, String> params) {
        if (TextUtils.isEmpty(effectName)) {
            LightLogUtil.e("XmagicApi-Inner", "setEffect empty effect name");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        }

        // Makeup skips the queue, the destroyed check and validation, and returns whatever the
        // helper returns.
        if (effectName.equals("light.makeup")) {
            if (makeupHelper == null) {
                makeupHelper = new TEMakeupHelper(this);
            }
            return makeupHelper.applyMakeup(mode, resourcePath, params);
        }

        if (effectName.equals("segmentation")) {
            // Runs before the destroyed check, so it takes effect even if this call then fails.
            setSyncFirstFrame(true, 3);
        }

        // A null lightNode is treated as destroyed.
        if (lightNode == null) {
            LightLogUtil.e("XmagicApi-Inner", "setEffect after destroy, effectName=" + effectName);
            return XmagicConstant.TEErrorCode.TE_SDK_DESTROYED;
        }

        // In NORMAL mode both retouch effects are refused with the same error code.
        if (lightNode.getEffectMode() == XmagicConstant.EffectMode.NORMAL
                && "beauty.skinRetouch".equals(effectName)) {
            LightLogUtil.e("XmagicApi-Inner", "Normal mode does not allow BEAUTY_FACE_SKIN_RETOUCH to be set");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_GAN_BEAUTY_NOT_SUPPORTED;
        }

        if (lightNode.getEffectMode() == XmagicConstant.EffectMode.NORMAL
                && "beauty.skinRetouchAI".equals(effectName)) {
            LightLogUtil.e("XmagicApi-Inner", "NORMAL 模式不支持 AI 美肌");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_GAN_BEAUTY_NOT_SUPPORTED;
        }

        // Any nonzero validation code is returned as is, and nothing is queued.
        int validationError = EffectProcessor.validateEffect(effectName, resourcePath, params);
        if (validationError != 0) {
            return validationError;
        }

        XmagicEffect effect = new XmagicEffect(effectName, mode, resourcePath, params);
        synchronized (pendingEffects) {
            pendingEffects.add(effect);
        }
        // 0 means queued, not applied; the load result is only reported later, from
        // onBeforeRender.
        return 0;
    }

    public int applyEffectItem(XmagicEffect effect) {
        if (effect == null) {
            LightLogUtil.e("XmagicApi-Inner", "setEffect: effect is null");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        }
        return setEffect(effect.name, effect.value, effect.resourcePath, effect.extraInfo);
    }

    public int applyEffectList(List<XmagicEffect> effects) {
        if (effects == null || effects.isEmpty()) {
            LightLogUtil.e("XmagicApi-Inner", "setEffect: effects list is null or empty");
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_EMPTY_NAME;
        }
        int errorCode = 0;
        for (XmagicEffect effect : effects) {
            int ret = applyEffectItem(effect);
            // Every effect is still attempted, and the first nonzero code is returned. Example:
            // codes 0, 5, 7 give 5.
            if (ret != 0 && errorCode == 0) {
                errorCode = ret;
            }
        }
        return errorCode;
    }

    @Override
    protected void onBeforeRender() {
        List<XmagicEffect> effectsToLoad;
        synchronized (pendingEffects) {
            if (pendingEffects.isEmpty()) {
                return;
            }
            // Copy and clear under the lock, then apply outside it, so setEffect callers do not
            // wait on effect loading; effects added meanwhile wait for the next call.
            effectsToLoad = new ArrayList<>(pendingEffects);
            pendingEffects.clear();
        }
        // Created once and reused for every later drain.
        if (pendingLoader == null) {
            pendingLoader = new EffectProcessor(this, innerListener);
        }
        for (XmagicEffect effect : effectsToLoad) {
            // Effects are applied in queue order, using the effect mode current at apply time.
            int ret = pendingLoader.apply(effect, lightNode.getEffectMode());
            reportStatus(ret);
            LightLogUtil.i("XmagicApi-Inner", "loadPendingEffects result:" + ret);
        }
    }

    @Override
    public void applyEffect(String effectName, int effectValue, String resourcePath, Map<String, String> extraInfo) {
        // The setEffect error code is discarded, because this interface method returns void.
        setEffect(effectName, effectValue, resourcePath, extraInfo);
    }

    @Override
    public int updateAsset(String resPath, boolean mergeWithCurrent) {
        return lightNode.updateAsset(resPath, mergeWithCurrent);
    }

    @Override
    public int updateAssetWithTag(String resPath, boolean mergeWithCurrent, boolean mergeWithCurrentMotion, String tag) {
        return lightNode.updateAssetWithTag(resPath, mergeWithCurrent, mergeWithCurrentMotion, tag);
    }

    @Override
    public int updateAssetWithParams(String effectType, int intensity, String resPath, Map<String, String> customConfigs, boolean mergeWithCurrent) {
        return lightNode.updateAssetWithParams(effectType, intensity, resPath, customConfigs, mergeWithCurrent);
    }

    @Override
    public void setEffectParam(String key, String value) {
        lightNode.setAssetData(key, value);
    }

    @Override
    public void setEffects(Map<String, String> effects) {
        putParams(effects);
    }

    @Override
    public void updateComponents(String componentsJson) {
        // Ignored once lightNode is null; most other forwarders here assume it is set.
        if (lightNode != null) {
            lightNode.updateComponents(componentsJson);
        }
    }

    @Override
    public void setEffectEnabled(String featureName, boolean enable) {
        setFeatureEnableDisable(featureName, enable);
    }

    @Override
    public void applyOptions(BackgroundManager.BackgroundInfo info) {
        // A null info is ignored.
        if (info != null) {
            lightNode.setAssetBaseConfig(info.path, info.type, info.videoDuration);
        }
    }

    @Override
    public boolean isEffectAuthorized(String effectName) {
        // Once lightNode is null, every effect reports as not authorized.
        if (lightNode == null) {
            return false;
        }
        return lightNode.getBeautyController().isBeautyAuthorized(effectName);
    }

    @Override
    public void setResourcePath(String resourcePath) {
        lightNode.updateResource(resourcePath);
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        lightNode.seekTo(timeStamp);
    }

    @Override
    public void setDuetPlaying(boolean enabled) {
        lightNode.setDuetPlaying(enabled);
    }

}
