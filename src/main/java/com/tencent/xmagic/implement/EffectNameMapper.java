/*
 * Translates a beauty key from the "basicV7." group into the key used under the "stretch." or
 * "liquefaction." groups. It maps in two steps: a switch on the string picks an integer index,
 * then a switch on that index picks the new key. Three face-style keys share one target,
 * "liquefaction.basic6". Null, empty or unknown keys come back unchanged.
 */
package com.tencent.xmagic.implement;

import android.text.TextUtils;

public class EffectNameMapper {
    /**
     * Example: "basicV7.chin" maps to index 12 and then to "stretch.chin". "basicV7.shortFace"
     * maps to 1 and then to "liquefaction.shortFace". "stretch.chin" is not a case and is returned
     * as given. Matching is exact and case-sensitive.
     */
    public static String mapBeautyKey(String key) {
        int i;
        // This check comes first because a switch on a null String throws NullPointerException.
        // For null or empty input, i is never assigned and the input is returned.
        boolean isEmpty = TextUtils.isEmpty(key);
        String mappedKey = key;
        if (!isEmpty) {
            // The indices only link this switch to the next one. An unknown key gets -1, which
            // matches no case below, so mappedKey keeps the input. Both switches must change together
            // when a key is added.
            switch (key) {
                case "basicV7.chin":
                    i = 12;
                    break;
                case "basicV7.cheekboneThin":
                    i = 18;
                    break;
                case "basicV7.thinFace":
                    i = 6;
                    break;
                case "basicV7.shortFace":
                    i = 1;
                    break;
                case "basicV7.enlargeEye":
                    i = 2;
                    break;
                case "basicV7.eyeDistance":
                    i = 4;
                    break;
                case "basicV7.eyeOutCorner":
                    i = 14;
                    break;
                case "basicV7.eyeAngle":
                    i = 20;
                    break;
                case "basicV7.vFace":
                    i = 13;
                    break;
                case "basicV7.noseWing":
                    i = 9;
                    break;
                case "basicV7.noseHeight":
                    i = 10;
                    break;
                case "basicV7.mouthWidth":
                    i = 16;
                    break;
                case "basicV7.mouthHeight":
                    i = 17;
                    break;
                case "basicV7.mouthPosition":
                    i = 0;
                    break;
                case "basicV7.mouthSize":
                    i = 11;
                    break;
                case "basicV7.natureFace":
                    i = 5;
                    break;
                case "basicV7.godnessFace":
                    i = 15;
                    break;
                case "basicV7.maleGodFace":
                    i = 8;
                    break;
                case "basicV7.forehead":
                    i = 3;
                    break;
                case "basicV7.thinNose":
                    i = 7;
                    break;
                case "basicV7.forehead2":
                    i = 19;
                    break;
                default:
                    i = -1;
                    break;
            }
            // Each index from 0 to 20 has a case. -1 matches none and there is no default, so
            // mappedKey stays as the input.
            switch (i) {
                case 0:
                    mappedKey = "stretch.mouthPosition";
                    break;
                // shortFace is the only single key that moves to the liquefaction group instead of
                // stretch.
                case 1:
                    mappedKey = "liquefaction.shortFace";
                    break;
                case 2:
                    mappedKey = "stretch.enlargeEye";
                    break;
                case 3:
                    mappedKey = "stretch.forehead";
                    break;
                case 4:
                    mappedKey = "stretch.eyeDistance";
                    break;
                case 5:
                // natureFace (5), maleGodFace (8) and godnessFace (15) all land on the same key,
                // so the style cannot be told apart from the result.
                case 8:
                case 15:
                    mappedKey = "liquefaction.basic6";
                    break;
                case 6:
                    mappedKey = "stretch.thinFace";
                    break;
                case 7:
                    mappedKey = "stretch.thinNose";
                    break;
                case 9:
                    mappedKey = "stretch.noseWing";
                    break;
                case 10:
                    mappedKey = "stretch.noseHeight";
                    break;
                case 11:
                    mappedKey = "stretch.mouthSize";
                    break;
                case 12:
                    mappedKey = "stretch.chin";
                    break;
                case 13:
                    mappedKey = "stretch.vFace";
                    break;
                case 14:
                    mappedKey = "stretch.eyeOutCorner";
                    break;
                case 16:
                    mappedKey = "stretch.mouthWidth";
                    break;
                case 17:
                    mappedKey = "stretch.mouthHeight";
                    break;
                case 18:
                    mappedKey = "stretch.cheekboneThin";
                    break;
                case 19:
                    mappedKey = "stretch.forehead2";
                    break;
                case 20:
                    mappedKey = "stretch.eyeAngle";
                    break;
            }
        }
        return mappedKey;
    }
}
