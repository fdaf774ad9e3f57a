package com.tencent.xmagic;

import java.util.HashMap;

/**
 * One effect property. Properties keep Object's identity: each one set joins the pending set, and
 * of several values of one property the last one set is applied last.
 */
public class XmagicProperty<T> {
    /**
     * Decides which field isValidProperty requires: effKey for BEAUTY, BODY_BEAUTY and KV, resPath
     * for the rest.
     */
    public Category category;
    /**
     * May be empty for generic beauty keys, but a null id makes the property invalid.
     */
    public String id;
    public String effKey;
    public T effValue;
    public String resPath;
    // Extra asset configuration passed to the engine with resPath
    public String customConfigs;
    public boolean isAuth;
    public boolean isSupport;
    public boolean mergeWithCurrentMotion;

    public enum Category {
        BEAUTY, BODY_BEAUTY, KV, LUT, MAKEUP, MOTION, SEGMENTATION
    }

    /**
     * The value a slider shows and the value the engine takes, with extras such as keyColor.
     */
    public static class XmagicPropertyValues {
        /**
         * Not set by the constructor, so it starts null.
         */
        public HashMap<String, Object> hashMapProperty;
        private final float currentDisplayValue;
        private final float currentInnerValue;

        public XmagicPropertyValues(float currentDisplayValue, float currentInnerValue) {
            this.currentDisplayValue = currentDisplayValue;
            this.currentInnerValue = currentInnerValue;
        }

        public float getCurrentDisplayValue() {
            return currentDisplayValue;
        }

        /**
         * String.valueOf(float), e.g. 0.5f gives "0.5" and 1f gives "1.0".
         */
        public String getCurrentInnerValueString() {
            return String.valueOf(currentInnerValue);
        }
    }

    @Override
    public String toString() {
        return "XmagicProperty{category=" + category + ", id=" + id + ", effKey=" + effKey
                + ", resPath=" + resPath + ", effValue=" + effValue + "}";
    }
}
