package com.tencent.xmagic.implement;

import android.text.TextUtils;

public class EffectNameMapper {
    /**
     * Maps basicV7 shape keys to stretch or liquefaction keys. Null, empty and unknown keys are
     * returned unchanged.
     */
    public static String mapBeautyKey(String str) {
        int i;
        boolean isEmpty = TextUtils.isEmpty(str);
        String str2 = str;
        if (!isEmpty) {
            // The indices only link this switch to the next one. An unknown key gets -1, which
            // matches no case below, so str2 keeps the input. Both switches must change together
            // when a key is added.
            switch (str) {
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
            switch (i) {
                case 0:
                    str2 = "stretch.mouthPosition";
                    break;
                // shortFace is the only key mapped to a distinct liquefaction name.
                case 1:
                    str2 = "liquefaction.shortFace";
                    break;
                case 2:
                    str2 = "stretch.enlargeEye";
                    break;
                case 3:
                    str2 = "stretch.forehead";
                    break;
                case 4:
                    str2 = "stretch.eyeDistance";
                    break;
                // natureFace, maleGodFace and godnessFace all map to liquefaction.basic6, so the
                // mapping cannot be reversed.
                case 5:
                case 8:
                case 15:
                    str2 = "liquefaction.basic6";
                    break;
                case 6:
                    str2 = "stretch.thinFace";
                    break;
                case 7:
                    str2 = "stretch.thinNose";
                    break;
                case 9:
                    str2 = "stretch.noseWing";
                    break;
                case 10:
                    str2 = "stretch.noseHeight";
                    break;
                case 11:
                    str2 = "stretch.mouthSize";
                    break;
                case 12:
                    str2 = "stretch.chin";
                    break;
                case 13:
                    str2 = "stretch.vFace";
                    break;
                case 14:
                    str2 = "stretch.eyeOutCorner";
                    break;
                case 16:
                    str2 = "stretch.mouthWidth";
                    break;
                case 17:
                    str2 = "stretch.mouthHeight";
                    break;
                case 18:
                    str2 = "stretch.cheekboneThin";
                    break;
                case 19:
                    str2 = "stretch.forehead2";
                    break;
                case 20:
                    str2 = "stretch.eyeAngle";
                    break;
            }
        }
        return str2;
    }
}
