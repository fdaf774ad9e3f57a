package com.tencent.xmagic.implement;

import java.util.Map;

/**
 * This interface is implemented by XmagicApiImpl, which forwards each call to its engine node.
 */
public interface EffectController {

    void applyEffect(String effectName, int mode, String resourcePath, Map<String, String> params);

    int setNodeEnabled(String nodeName, boolean enabled);

    int updateEffect(String nodeName, boolean enabled, boolean updateResources, String resourcePath);

    int addEffect(String nodeName, int mode, String resourcePath, Map<String, String> params, boolean resetAssets);

    void setEffectParam(String nodeName, String entity);

    void setEffects(Map<String, String> effects);

    void clearEffect(String nodeName);

    void setEffectEnabled(String nodeName, boolean enabled);

    void clearAll();

    void applyOptions(BackgroundManager.BackgroundInfo info);

    boolean isEffectAuthorized(String effectName);

    void setResourcePath(String resourcePath);

    void setTimeStamp(long timeStamp);

    void setDuetPlaying(boolean playing);
}
