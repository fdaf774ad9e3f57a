/*
 * Passes an object to an optional effect-manager class through reflection. Each call first checks
 * that the class can be loaded, then gets its singleton through a static getInstance and invokes a
 * named one-argument method that takes an Object. If the class, the method or the call is
 * unavailable, the error is logged and the call returns with no effect.
 */
package com.tencent.xmagic.implement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.draletro.utils.LightLogUtil;

/**
 * 通过反射访问可选的类 com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager。
 * 该类不存在时跳过调用。
 */
public class TCEffectInjector {

    /**
     * 将 Xmagic 实例注入到 TCEffectManager。
     *
     * @param xmagicObj XmagicApi 实例
     */
    public static void attachObject(Object xmagicObj) {
        invokeEffectManager("attachXmagicObject", xmagicObj);
    }

    /**
     * 从 TCEffectManager 中移除 Xmagic 实例注入。
     *
     * @param xmagicObj XmagicApi 实例
     */
    public static void detachObject(Object xmagicObj) {
        invokeEffectManager("detachXmagicObject", xmagicObj);
    }

    private static void invokeEffectManager(String methodName, Object param) {
        // A missing class returns here with its own log line, so the ClassNotFoundException branch
        // below is reached only if loading fails on the second lookup.
        if (!isEffectManagerAvailable()) {
            return;
        }
        try {
            Class<?> effectManagerClass = Class.forName("com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager");
            Method getInstanceMethod = effectManagerClass.getDeclaredMethod("getInstance");
            // invoke(null) works because getInstance is static.
            Object effectManagerInstance = getInstanceMethod.invoke(null);
            // getDeclaredMethod with Object.class matches only a method declared on that class
            // with exactly an Object parameter.
            Method method = effectManagerClass.getDeclaredMethod(methodName, Object.class);
            method.invoke(effectManagerInstance, param);
        } catch (ClassNotFoundException e) {
            LightLogUtil.e("TCEffectInjector", "TCEffectManager not found " + e.getMessage());
        } catch (NoSuchMethodException e) {
            LightLogUtil.e("TCEffectInjector", methodName + " not exists " + e.getMessage());
        } catch (IllegalAccessException | InvocationTargetException e) {
            LightLogUtil.e("TCEffectInjector", " invoke fail" + e.getMessage());
        }
    }

    /**
     * 判断类 TCEffectManager 是否存在
     *
     * @return 类存在时返回 true
     */
    private static boolean isEffectManagerAvailable() {
        try {
            Class.forName("com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager");
            return true;
        } catch (ClassNotFoundException e) {
            LightLogUtil.e("TCEffectInjector", "isTCEffectManagerClassExist: false");
            return false;
        }
    }
}
