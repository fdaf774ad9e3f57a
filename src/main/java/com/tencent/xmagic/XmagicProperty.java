package com.tencent.xmagic;

import java.util.HashMap;
import java.util.Objects;

/**
 * One effect property. Two properties are equal when category, id, effKey and resPath match, so a
 * later one with other values does not join a set that holds an equal one.
 */
public class XmagicProperty<T> {
    public Category category;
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

        public String getCurrentInnerValueString() {
            return String.valueOf(currentInnerValue);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XmagicProperty)) {
            return false;
        }
        XmagicProperty<?> other = (XmagicProperty<?>) o;
        return category == other.category && Objects.equals(id, other.id)
                && Objects.equals(effKey, other.effKey) && Objects.equals(resPath, other.resPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, id, effKey, resPath);
    }

    @Override
    public String toString() {
        return "XmagicProperty{category=" + category + ", id=" + id + ", effKey=" + effKey
                + ", resPath=" + resPath + ", effValue=" + effValue + "}";
    }
}
