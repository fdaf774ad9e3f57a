/*
 * Declares the operations an effect backend offers for loading and merging assets, setting effect
 * parameters and feature switches, checking authorization and driving playback position.
 * XmagicApiImpl implements it, mostly by forwarding each call to its light node; applyEffect
 * queues the effect for the next render instead.
 */
package com.tencent.xmagic.implement;

import java.util.Map;

public interface EffectController {

    void applyEffect(String effectName, int effectValue, String resourcePath, Map<String, String> extraInfo);

    int updateAsset(String resPath, boolean mergeWithCurrent);

    int updateAssetWithTag(String resPath, boolean mergeWithCurrent, boolean mergeWithCurrentMotion, String tag);

    int updateAssetWithParams(String effectType, int intensity, String resPath, Map<String, String> customConfigs, boolean mergeWithCurrent);

    void setEffectParam(String key, String value);

    void setEffects(Map<String, String> effects);

    void updateComponents(String componentsJson);

    void setEffectEnabled(String featureName, boolean enable);

    void enableBgSegAgent();

    void applyOptions(BackgroundManager.BackgroundInfo info);

    boolean isEffectAuthorized(String effectName);

    void setResourcePath(String resourcePath);

    void setTimeStamp(long timeStamp);

    void setDuetPlaying(boolean playing);
}
