package com.tencent.xmagic.implement;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.bean.EffectExtraInfo;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a makeup package described by the makeup.json file inside its folder. Each entry drives
 * one effect through EffectController.
 */
public class TEMakeupHelper {
    /**
     * Keyed by the full makeup.json path and kept for the helper's lifetime, so later edits to a
     * loaded file are not picked up.
     */
    private final Map<String, List<SDKParam>> cache = new ArrayMap();
    private EffectController effectEngine;

    public static class SDKParam {
        public String effectName;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("TEParam{effectName='");
            sb.append(this.effectName);
            sb.append('\'');
            sb.append(", alpha=");
            sb.append(this.alpha);
            sb.append(", glossStrength=");
            sb.append(this.glossStrength);
            sb.append(", resourcePath='");
            sb.append(this.resourcePath);
            sb.append('\'');
            sb.append(", extraInfo=");
            sb.append(this.extraInfo);
            sb.append('}');
            return sb.toString();
        }

        public float alpha = 0.0f;
        public float glossStrength = 0.0f;
        public String resourcePath;
        public Map<String, String> extraInfo;
    }

    public TEMakeupHelper(EffectController effectController) {
        this.effectEngine = effectController;
    }

    /**
     * Returns -30010 when the folder has no makeup.json, -30020 when it parses to null, and 0
     * otherwise. i is the strength for ordinary items and i2 for "lut". A per-item strength found
     * in map overrides both.
     */
    private int applyMakeupJson(String str, int i, int i2, Map<String, String> map) {
        int i3;
        String str2 = str + File.separator + "makeup.json";
        if (!new File(str2).exists()) {
            return -30010;
        }
        List<SDKParam> list = null;
        if (this.cache.containsKey(str2)) {
            list = this.cache.get(str2);
        } else {
            Type type = new TypeToken<List<SDKParam>>() {
            }.getType();
            // Gson yields null for an empty file. That null is cached as well, so later calls
            // return -30020 without rereading the file.
            List<SDKParam> list2 = (List) new Gson().fromJson(FileUtil.readFile(str2).trim(), type);
            this.cache.put(str2, list2);
            list = list2;
        }
        if (list == null) {
            return -30020;
        }
        for (SDKParam sDKParam : list) {
            if (!(sDKParam == null)) {
                Integer makeupItemStrength = EffectExtraInfo.getMakeupItemStrength(map, sDKParam.effectName);
                if ("lut".equals(sDKParam.effectName)) {
                    if (makeupItemStrength != null) {
                        i3 = makeupItemStrength;
                    } else {
                        i3 = i2;
                    }
                } else {
                    if (makeupItemStrength != null) {
                        i3 = makeupItemStrength;
                    } else {
                        i3 = i;
                    }
                }
                // Example: strength 80 with alpha 0.5 gives 40. The cast truncates, so alpha 0.01
                // at strength 80 gives 0, which switches the effect off.
                int i4 = (int) (((float) i3) * sDKParam.alpha);
                if ("lut".equals(sDKParam.effectName)) {
                    if (TextUtils.isEmpty(sDKParam.resourcePath) || i4 == 0) {
                        this.effectEngine.applyEffect("lut", 0, null, null);
                    } else {
                        this.effectEngine.applyEffect("lut", i4, str + File.separator + sDKParam.resourcePath, sDKParam.extraInfo);
                    }
                } else {
                    if ("beauty.faceFeatureLipsLut".equals(sDKParam.effectName)) {
                        // Replaces any extraInfo read from JSON, so the lip item passes only gloss
                        // strength. The cached entry keeps this new map.
                        sDKParam.extraInfo = new HashMap();
                        Map<String, String> map2 = sDKParam.extraInfo;
                        map2.put("beauty.makeupLip.glossStrength", sDKParam.glossStrength + "");
                    }
                    // A missing resource or zero strength clears the effect instead of skipping
                    // it, so it does not linger from a previous package.
                    if (TextUtils.isEmpty(sDKParam.resourcePath) || i4 == 0) {
                        this.effectEngine.applyEffect(sDKParam.effectName, 0, null, null);
                    } else {
                        this.effectEngine.applyEffect(sDKParam.effectName, i4, str + File.separator + sDKParam.resourcePath, sDKParam.extraInfo);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Resets every makeup slot and the lut by applying strength 0 with no resource.
     */
    private void applyDefaultMakeup() {
        for (String str : new String[]{"beauty.faceFeatureLipsLut", "beauty.faceFeatureRedCheek", "beauty.faceFeatureSoftlight", "beauty.faceFeatureEyesMakeup.eyeShadow", "beauty.faceFeatureEyesMakeup.eyeLiner", "beauty.faceFeatureEyesMakeup.eyelash", "beauty.faceFeatureEyesMakeup.eyeSequins", "beauty.faceFeatureEyesMakeup.eyebrow", "beauty.faceFeatureEyesMakeup.eyeball", "beauty.faceFeatureEyesMakeup.eyelids", "beauty.faceFeatureEyesMakeup.eyewocan", "lut"}) {
            this.effectEngine.applyEffect(str, 0, null, null);
        }
    }

    /**
     * An empty path resets all makeup. The lut strength defaults to 0 when map supplies none.
     */
    public int applyMakeup(int i, String str, Map<String, String> map) {
        String str2 = str;
        if (TextUtils.isEmpty(str2)) {
            applyDefaultMakeup();
            return 0;
        }
        return applyMakeupJson(str2, i, EffectExtraInfo.getLutStrength(map, 0), map);
    }
}
