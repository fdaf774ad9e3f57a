/*
 * Applies a makeup package by reading the makeup.json list in its folder and turning each entry
 * into one applyEffect call on an EffectController. Parsed lists are cached per JSON path for the
 * life of the helper, so later calls reuse the first parse even if the file changes. Each entry's
 * strength is the overall strength, or a per-item value from effectParams, scaled by the entry's
 * alpha. A zero result or a missing resource path turns that effect off. An empty folder path
 * instead sends strength 0 to a fixed list of makeup effects and lut.
 */
package com.tencent.xmagic.implement;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.bean.EffectExtraInfo;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TEMakeupHelper {
    /**
     * Keyed by the full makeup.json path. A null parse result is cached too, so a file that parsed
     * to null keeps returning the empty-JSON code without being read again.
     */
    private final Map<String, List<SDKParam>> cache = new ArrayMap<>();
    private EffectController effectEngine;

    /**
     * One makeup.json entry as Gson fills it. Fields absent from the JSON keep their defaults: 0
     * for alpha and glossStrength, null otherwise.
     */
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
     * otherwise. strength is for ordinary items and lutStrength for "lut". A per-item strength found
     * in effectParams overrides both.
     */
    private int applyMakeupJson(String makeupDir, int strength, int lutStrength, Map<String, String> effectParams) {
        int itemStrength;
        String makeupJsonPath = makeupDir + File.separator + "makeup.json";
        if (!new File(makeupJsonPath).exists()) {
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_LIGHT_MAKEUP_JSON_NOT_EXIST;
        }
        List<SDKParam> items = null;
        if (this.cache.containsKey(makeupJsonPath)) {
            items = this.cache.get(makeupJsonPath);
        } else {
            Type type = new TypeToken<List<SDKParam>>() {
            }.getType();
            // Gson returns null for empty text, so an empty file reaches the null check below.
            List<SDKParam> parsed = new Gson().fromJson(FileUtil.readFile(makeupJsonPath).trim(), type);
            this.cache.put(makeupJsonPath, parsed);
            items = parsed;
        }
        if (items == null) {
            return XmagicConstant.TEErrorCode.TE_SET_EFFECT_LIGHT_MAKEUP_JSON_EMPTY;
        }
        for (SDKParam item : items) {
            // Null elements, such as a JSON null inside the array, are skipped.
            if (!(item == null)) {
                Integer makeupItemStrength = EffectExtraInfo.getMakeupItemStrength(effectParams, item.effectName);
                if ("lut".equals(item.effectName)) {
                    if (makeupItemStrength != null) {
                        itemStrength = makeupItemStrength;
                    } else {
                        itemStrength = lutStrength;
                    }
                } else {
                    if (makeupItemStrength != null) {
                        itemStrength = makeupItemStrength;
                    } else {
                        itemStrength = strength;
                    }
                }
                // alpha scales the chosen strength, and the product is truncated toward zero.
                // Strength 75 with alpha 0.5 gives 37, while strength 1 with alpha 0.5 gives 0 and
                // turns the effect off.
                int effectStrength = (int) (itemStrength * item.alpha);
                if ("lut".equals(item.effectName)) {
                    if (TextUtils.isEmpty(item.resourcePath) || effectStrength == 0) {
                        this.effectEngine.applyEffect("lut", 0, null, null);
                    } else {
                        // The resourcePath from the JSON is relative to makeupDir.
                        this.effectEngine.applyEffect("lut", effectStrength, makeupDir + File.separator + item.resourcePath, item.extraInfo);
                    }
                } else {
                    if ("beauty.faceFeatureLipsLut".equals(item.effectName)) {
                        // For the lip effect, any extraInfo from the JSON is replaced by a new map
                        // holding only glossStrength as text, so 0.3 becomes "0.3". The item is
                        // the cached object, so this replacement persists in the cache.
                        item.extraInfo = new HashMap<>();
                        item.extraInfo.put("beauty.makeupLip.glossStrength", item.glossStrength + "");
                    }
                    if (TextUtils.isEmpty(item.resourcePath) || effectStrength == 0) {
                        this.effectEngine.applyEffect(item.effectName, 0, null, null);
                    } else {
                        this.effectEngine.applyEffect(item.effectName, effectStrength, makeupDir + File.separator + item.resourcePath, item.extraInfo);
                    }
                }
            }
        }
        return 0;
    }

    private void applyDefaultMakeup() {
        // Strength 0 with no resource is the same form applyMakeupJson uses to turn one effect
        // off.
        for (String effectName : new String[]{"beauty.faceFeatureLipsLut", "beauty.faceFeatureRedCheek", "beauty.faceFeatureSoftlight", "beauty.faceFeatureEyesMakeup.eyeShadow", "beauty.faceFeatureEyesMakeup.eyeLiner", "beauty.faceFeatureEyesMakeup.eyelash", "beauty.faceFeatureEyesMakeup.eyeSequins", "beauty.faceFeatureEyesMakeup.eyebrow", "beauty.faceFeatureEyesMakeup.eyeball", "beauty.faceFeatureEyesMakeup.eyelids", "beauty.faceFeatureEyesMakeup.eyewocan", "lut"}) {
            this.effectEngine.applyEffect(effectName, 0, null, null);
        }
    }

    /**
     * An empty path resets all makeup. The lut strength defaults to 0 when effectParams supplies none.
     */
    public int applyMakeup(int strength, String makeupDir, Map<String, String> effectParams) {
        if (TextUtils.isEmpty(makeupDir)) {
            applyDefaultMakeup();
            return 0;
        }
        // Unless effectParams supplies a lut strength or a per-item lut strength, a lut entry gets
        // 0 × alpha = 0 and is switched off.
        return applyMakeupJson(makeupDir, strength, EffectExtraInfo.getLutStrength(effectParams, 0), effectParams);
    }
}
