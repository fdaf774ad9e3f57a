package com.tencent.xmagic;

import android.text.TextUtils;

import com.tencent.xmagic.listener.UpdatePropertyListener;

import java.util.ArrayList;
import java.util.List;

import org.draletro.utils.LightLogUtil;

public class PropertyHelper {
    private static final String TAG = "PropertyHelper";

    /**
     * Non-null, with a category and an id (empty is allowed: generic beauty keys have none), plus
     * an effKey for BEAUTY, BODY_BEAUTY and KV, or a resPath for MOTION, SEGMENTATION, MAKEUP and LUT.
     */
    public static boolean isValidProperty(XmagicProperty<?> property) {
        if (property == null || property.category == null || property.id == null) {
            return false;
        }
        switch (property.category) {
            case BEAUTY:
            case BODY_BEAUTY:
            case KV:
                // TextUtils.isEmpty treats null and "" alike, so both fail.
                return !TextUtils.isEmpty(property.effKey);
            // Every other category, including any added later, is judged by resPath.
            default:
                return !TextUtils.isEmpty(property.resPath);
        }
    }

    /**
     * Returns the valid properties; the others are logged and dropped.
     */
    public static List<XmagicProperty<?>> wrapProperties(List<XmagicProperty<?>> list, UpdatePropertyListener listener) {
        List<XmagicProperty<?>> valid = new ArrayList<>();
        // A null list throws NullPointerException; null elements are dropped by isValidProperty.
        for (XmagicProperty<?> property : list) {
            if (isValidProperty(property)) {
                valid.add(property);
            } else {
                LightLogUtil.e(TAG, "invalid XmagicProperty dropped: " + property);
            }
        }
        return valid;
    }
}
