package com.tencent.xmagic.listener;

import java.util.Map;

/**
 * Reports, per bundle key, whether adding the bundle to the light assets worked.
 */
public interface AddBundleToLightAssetsListener {
    /**
     * @param result whether each bundle was copied, by key; null when no bundle was given
     */
    void onComplete(Map<String, Boolean> result);
}
