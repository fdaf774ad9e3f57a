/*
 * Holds the extra string parameters attached to a dynamic effect and converts them between a
 * string map and typed fields. parseExtraInfo reads the known keys from the map, passing the v2
 * green parameters through ParamChecker and the LUT strength through getLutStrength.
 * extraInfoToMap writes the fields back under the same keys and skips empty ones. The static
 * getters each read one numeric value from such a map, falling back to the caller's default, or to
 * null, when the key is absent, empty or not a number.
 */
package com.tencent.xmagic.bean;

import android.text.TextUtils;

import com.tencent.xmagic.util.ParamChecker;

import java.util.HashMap;
import java.util.Map;

public class EffectExtraInfo {
    private static final String TAG = "EffectExtraInfo";

    public String segType;
    public String bgType;
    public String bgPath;
    public String greenBgKeyColor;
    public String greenParams;
    public String texProtectRect;

    public String greenParamsV2;
    /**
     * Zero means unset: extraInfoToMap leaves this key out when the value is 0, so a strength of 0
     * does not come back as a key after a round trip.
     */
    public int makeupLutStrength = 0;
    /**
     * 是否与当前素材合并
     */
    public boolean mergeWithCurrentMotion;
    public String flipHorizontal;
    public String flipVertical;
    public String rotationZ;

    /**
     * @param originData 传入动态特效的额外参数集合
     * @return 由参数集合解析得到的额外参数对象，参数集合为null时各字段保持默认值
     */
    public static EffectExtraInfo parseExtraInfo(Map<String, String> originData) {
        EffectExtraInfo extraInfo = new EffectExtraInfo();
        if (originData != null) {
            // Only the exact lowercase string "true" sets the flag; "TRUE", "1" or a missing key
            // all leave it false.
            extraInfo.mergeWithCurrentMotion = "true".equals(originData.get("mergeWithCurrentMotion"));
            extraInfo.segType = originData.get("segType");
            extraInfo.bgType = originData.get("bgType");
            extraInfo.bgPath = originData.get("bgPath");
            extraInfo.greenBgKeyColor = originData.get("keyColor");
            extraInfo.greenParams = originData.get("green_params");
            extraInfo.texProtectRect =originData.get("tex_protect_rect");
            extraInfo.greenParamsV2 = ParamChecker.checkGSParamsV2(originData.get("green_params_v2"));
            // Passes 0 as the fallback, so a missing or non-numeric "makeupLutStrength" leaves the
            // field at 0.
            extraInfo.makeupLutStrength = getLutStrength(originData, 0);
            extraInfo.flipHorizontal = originData.get("flipHorizontal");
            extraInfo.flipVertical = originData.get("flipVertical");
            extraInfo.rotationZ = originData.get("rotationZ");
        }
        return extraInfo;

    }

    /**
     * @param originData 传入素材设置的lut额外参数集合
     * @return 获取额外参数集合中key值为"makeupLutStrength"的值，
     *         获取不到返回默认值
     */
    public static int getLutStrength(Map<String, String> originData, int defaultValue) {
        if (originData != null) {
            String strength = originData.get("makeupLutStrength");
            // Null or empty values skip parsing, and anything Integer.parseInt rejects, such as
            // "50.5", is caught so the default is returned. No range limit is applied, so "-20"
            // comes back as -20.
            if (!TextUtils.isEmpty(strength)) {
                try {
                    return Integer.parseInt(strength);
                } catch (Exception e) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * @param originData 传入素材设置的美妆效果强度参数集合
     * @return 获取额外参数集合中传入Key值的美妆值（限制在0到100之间），获取不到返回null
     */
    public static Integer getMakeupItemStrength(Map<String, String> originData, String key) {
        if (originData != null && !TextUtils.isEmpty(key)) {
            String value = originData.get(key);
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            try {
                // Out-of-range numbers are clamped rather than rejected: "150" gives 100 and "-5"
                // gives 0, while "abc" falls through to null.
                int strengthInt = Integer.parseInt(value);
                if (strengthInt < 0) {
                    strengthInt = 0;
                } else if (strengthInt > 100) {
                    strengthInt = 100;
                }
                return strengthInt;
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * @param originData 传入的额外参数集合
     * @return 获取额外参数集合中key值为"seek.time.us"的值，获取不到返回默认值
     */
    public static long getSeekTimeUs(Map<String, String> originData, long defaultValue) {
        if (originData == null) {
            return defaultValue;
        }

        // For example, "2500000" returns 2500000, while "2.5" fails Long.parseLong and returns the
        // default.
        String value = originData.get("seek.time.us");
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public Map<String, String> extraInfoToMap() {
        Map<String, String> originMap = new HashMap<>();
        // Always written, even when false, unlike the string fields, which appear only when they
        // are non-empty.
        originMap.put("mergeWithCurrentMotion", Boolean.toString(mergeWithCurrentMotion));
        if (!TextUtils.isEmpty(segType)) {
            originMap.put("segType", segType);
        }
        if (!TextUtils.isEmpty(bgType)) {
            originMap.put("bgType", bgType);
        }
        if (!TextUtils.isEmpty(bgPath)) {
            originMap.put("bgPath", bgPath);
        }
        if (!TextUtils.isEmpty(greenBgKeyColor)) {
            originMap.put("keyColor", greenBgKeyColor);
        }
        if (!TextUtils.isEmpty(greenParams)) {
            originMap.put("green_params", greenParams);
        }
        if (!TextUtils.isEmpty(texProtectRect)) {
            originMap.put("tex_protect_rect", texProtectRect);
        }
        if (!TextUtils.isEmpty(greenParamsV2)) {
            originMap.put("green_params_v2", greenParamsV2);
        }
        if (!TextUtils.isEmpty(flipHorizontal)) {
            originMap.put("flipHorizontal", flipHorizontal);
        }
        if (!TextUtils.isEmpty(flipVertical)) {
            originMap.put("flipVertical", flipVertical);
        }
        if (!TextUtils.isEmpty(rotationZ)) {
            originMap.put("rotationZ", rotationZ);
        }
        if (0 != makeupLutStrength) {
            originMap.put("makeupLutStrength", Integer.toString(makeupLutStrength));
        }
        return originMap;
    }
}
