/*
 * Plain record that Gson fills: an int, an id and named floats.
 */
package com.tencent.xmagic.avatar;

import java.util.Map;

public class AvatarFeature {
    public int feature;
    /**
     * 参数id
     */
    public String id;
    public Map<String, Float> values;
}
