/*
 * Checks a bracketed list of five beauty values and rescales it. checkGSParamsV2 drops the first
 * and last characters, splits the rest on commas, clamps each part into its own range through
 * parseAndClamp, and rebuilds a bracketed list in which the first, second and fourth values are
 * divided by 100. An empty input, a part count other than five, or any part that does not parse
 * gives null.
 */
package com.tencent.xmagic.util;

import android.text.TextUtils;

import org.draletro.utils.LightLogUtil;

/**
 * function:美颜params参数校验类。
 */
public class ParamChecker {
    private static final String TAG = ParamChecker.class.getName();

    public static String checkGSParamsV2(String params){
        if(TextUtils.isEmpty(params)) return null;
        // The outer characters are removed whatever they are, so the input is expected to be
        // wrapped in brackets such as "[...]".
        String rawParams = params.substring(1,params.length()-1);
        String[] parts = rawParams.split(",");
        if(parts.length!=5){return null;}

        StringBuilder resBuilder = new StringBuilder();
        resBuilder.append("[");

        // Example: "[50,0,5,200,2]" gives 50→0.5, 0 clamped to 1→0.01, 5 clamped to 3→3.0, 200
        // clamped to 100→1.0 and 2→2.0, which produces "[0.5,0.01,3.0,1.0,2.0]".
        float faceOptimize = parseAndClamp(parts[0], 0,100);
        float faceBright = parseAndClamp(parts[1], 1,100);
        float detailSharpen = parseAndClamp(parts[2], 0, 3);
        float faceBlurV2 = parseAndClamp(parts[3], 0, 100);
        float faceWhitenV2 = parseAndClamp(parts[4], 0, 5);

        // Every minimum is 0 or more, so a negative value can only be the -100 returned for a
        // parse failure.
        if(faceOptimize<0||faceBright<0||detailSharpen<0||faceBlurV2<0||faceWhitenV2<0){return null;}

        resBuilder.append(faceOptimize/100.0F).append(",");
        resBuilder.append(faceBright/100.0F).append(",");
        resBuilder.append(detailSharpen).append(",");
        resBuilder.append(faceBlurV2/100.0F).append(",");
        resBuilder.append(faceWhitenV2);

        resBuilder.append("]");
        return resBuilder.toString();
    }

    private static float parseAndClamp(String value,float min,float max){
        float val;
        try{
            val = Float.parseFloat(value);
        }
        catch(Exception e){
            LightLogUtil.e(TAG,"parseFloat failed, value: " +value +", error: "+e.getMessage());
            // -100 marks a parse failure; it sits below every range that callers pass.
            return -100.0f;
        }
        if(val < min){
            LightLogUtil.e(TAG,"parseFloat value too small, value: " +value +", min: "+min);
            val = min;
        }
        if(val > max){
            LightLogUtil.e(TAG,"parseFloat value too large, value: " +value +", max: "+max);
            val = max;
        }
        return val;
    }
}
