/*
 * Turns integer error codes into readable messages. A static initializer fills two maps once, when
 * the class loads. One map comes from reflection over two constant classes and maps each int
 * constant's value to its field name. The other is a hand-written map from code to English
 * description. getErrorMessage checks the hand-written map first, then the field-name map, and
 * otherwise builds an "Unknown error code" text, so a code present in both maps shows the
 * description rather than the field name.
 */
package com.tencent.xmagic.util;

import com.tencent.xmagic.XmagicConstant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误码工具类
 */
public class ErrorCodeUtil {

    // 手动维护的错误码描述
    private static final Map<Integer, String> errorMessages = new HashMap<>();
    // 常量类中错误码对应的字段名
    private static final Map<Integer, String> constantErrorMessages = new HashMap<>();

    static {
        // 通过反射注册常量类中的错误码
        registerErrorCodes(XmagicConstant.TEErrorCode.class);
        // The order of these two calls matters: registerErrorCodes keeps the first name seen for a
        // value, so a value declared in both classes keeps its TEErrorCode field name.
        registerErrorCodes(XmagicConstant.XMagicError.class);

        // 成功和未知错误
        errorMessages.put(0, "Success");
        // Because the hand-written map is checked first, -1 returns this text even if some
        // constant field also holds -1.
        errorMessages.put(-1, "Unknown error");

        errorMessages.put(-2, "Template JSON path is empty");

        // HashMap.put with a key that already exists silently replaces the earlier text, so any
        // new code added to these blocks must not reuse a number already listed.
        errorMessages.put(-100, "3D engine resource does not exist");
        errorMessages.put(-200, "GAN resource not supported");
        errorMessages.put(-300, "Device not supported");
        errorMessages.put(-400, "Template JSON is empty");
        errorMessages.put(-500, "SDK version not supported");
        errorMessages.put(-600, "Head inset resource not supported");
        errorMessages.put(-700, "OpenGL version not supported");
        errorMessages.put(-800, "JavaScript not supported");
        errorMessages.put(-900, "Clipped components not supported");
        errorMessages.put(-1000, "Segmentation not supported");
        errorMessages.put(-1100, "Filament not supported");
        errorMessages.put(-1200, "Shared GLContext not supported");
        errorMessages.put(-1300, "UE4 rendering failed");
        errorMessages.put(-1400, "Template JSON missing root node");
        errorMessages.put(-1500, "Bone animation not supported");
        errorMessages.put(-1600, "Clip asset load failed");
        errorMessages.put(-1700, "License validation failed");
        errorMessages.put(-1800, "Black input image detected");
        errorMessages.put(-1801, "White input image detected");
        errorMessages.put(-1802, "Black output image detected");
        errorMessages.put(-1803, "White output image detected");
        errorMessages.put(-1804, "Black output image but normal input detected");
        errorMessages.put(-1805, "White output image but normal input detected");

        // SDK 实例与引擎初始化流程
        errorMessages.put(-10000, "SDK is not initialized");
        // This entry is out of numeric order among the -100xx codes; order here has no effect
        // because lookups go by key.
        errorMessages.put(-10110, "SDK has been destroyed");
        errorMessages.put(-10010, "Native library load failed");
        errorMessages.put(-10020, "SDK is not authorized");
        errorMessages.put(-10025, "Resource directory parameter is null or empty");
        errorMessages.put(-10030, "Resource model directory does not exist");
        errorMessages.put(-10040, "template.json does not exist under resource directory");
        errorMessages.put(-10050, "Face model file does not exist");
        errorMessages.put(-10060, "Required model files are incomplete");
        errorMessages.put(-10070, "Load empty template failed");
        errorMessages.put(-10080, "Empty template asset returned an error code");
        errorMessages.put(-10090, "Light engine creation failed");
        errorMessages.put(-10100, "Unhandled exception during SDK init");

        // 背景分割
        errorMessages.put(-20000, "Background segmentation not authorized");
        errorMessages.put(-20010, "Background path is empty");
        errorMessages.put(-20020, "Background path is invalid");
        errorMessages.put(-20030, "Background type is invalid");
        // The same wording is stored again under the positive code 5000, so both numbering schemes
        // resolve to identical text.
        errorMessages.put(-20040, "Background image resolution exceeds 2160x3840");
        errorMessages.put(-20050, "Unsupported background image rotation angle");
        errorMessages.put(-20060, "Insufficient memory for background image");
        errorMessages.put(-20070, "Background image decode failed");
        errorMessages.put(-20080, "Background video format not supported");
        errorMessages.put(-20090, "Background video duration exceeds 200 seconds");
        errorMessages.put(-20100, "Background video parsing failed");
        errorMessages.put(-20110, "Basic segmentation type invalid");

        // 美妆 / 特效
        errorMessages.put(-30000, "Effect name is empty");
        errorMessages.put(-30010, "Light makeup JSON does not exist");
        errorMessages.put(-30020, "Light makeup JSON is empty");
        errorMessages.put(-30030, "GAN beauty not supported");
        errorMessages.put(-30040, "Effect template JSON does not exist");
        errorMessages.put(-30050, "Invalid segmentation type");
        errorMessages.put(-30060, "Invalid segmentation background type");
        errorMessages.put(-30070, "Invalid segmentation background path");

        // 渲染
        errorMessages.put(-40000, "Invalid input texture size");
        errorMessages.put(-40010, "Load asset by path failed");
        errorMessages.put(-40020, "Asset loaded with error");
        errorMessages.put(-40030, "Update asset failed");
        errorMessages.put(-40040, "Update asset ignored");
        errorMessages.put(-40050, "Merge asset context error");
        errorMessages.put(-40060, "Merge asset add failed");
        errorMessages.put(-40070, "Merge asset export failed");
        errorMessages.put(-40080, "Camera config is null when rendering");
        errorMessages.put(-40090, "Render video output is null");
        errorMessages.put(-40100, "Input bitmap is null");

        // 背景回调错误码
        errorMessages.put(5000, "Background image resolution exceeds 2160x3840");
        // The positive 5000–5005 codes reuse the texts of several -200xx entries, but in a
        // different order: 5002 matches -20100 and 5005 matches -20050, so the two ranges cannot
        // be converted by simple arithmetic.
        errorMessages.put(5001, "Insufficient memory for background image");
        errorMessages.put(5002, "Background video parsing failed");
        errorMessages.put(5003, "Background video duration exceeds 200 seconds");
        errorMessages.put(5004, "Background video format not supported");
        errorMessages.put(5005, "Unsupported background image rotation angle");

    }

    /**
     * 通过反射从常量类中注册错误码
     * @param constantClass 包含int常量字段的类
     */
    private static void registerErrorCodes(Class<?> constantClass) {
        // The try surrounds the whole loop, so an exception stops the scan of the remaining fields
        // of that class, while names already stored stay in the map.
        try {
            for (Field field : constantClass.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only public static final int fields qualify; a long constant, an Integer field
                // or an instance field is skipped.
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod)
                        && Modifier.isFinal(mod) && field.getType() == int.class) {
                    // A null receiver is allowed because the field is static.
                    int value = field.getInt(null);
                    // 同值的常量只保留最先注册的字段名
                    if (!constantErrorMessages.containsKey(value)) {
                        constantErrorMessages.put(value, field.getName());
                    }
                }
            }
        } catch (Throwable ignored) {
            // 反射失败不影响核心功能
        }
    }

    /**
     * 根据错误码获取错误消息
     *
     * @param errorCode 错误码
     * @return 错误消息
     */
    public static String getErrorMessage(int errorCode) {
        // 优先查找手动维护的详细描述
        String message = errorMessages.get(errorCode);
        if (message != null) {
            return message;
        }
        // fallback到常量类中的字段名
        message = constantErrorMessages.get(errorCode);
        if (message != null) {
            return message;
        }
        // Examples: 5000 is found in the first map; a value defined only as a constant returns
        // that constant's field name; 42 is found in neither map and gives "Unknown error code:
        // 42".
        return "Unknown error code: " + errorCode;
    }
}
