/*
 * Plain holder for one effect: name, integer value, resource path and string settings, all public
 * and mutable; toString prints every field for logs.
 */
package com.tencent.xmagic;

import java.util.Map;

/**
 * One effect to apply: its name, value, resource path and extra settings.
 */
public class XmagicEffect {
    public String name;
    public int value;
    public String resourcePath;
    public Map<String, String> extraInfo;

    public XmagicEffect(String name, int value, String resourcePath, Map<String, String> extraInfo) {
        this.name = name;
        this.value = value;
        this.resourcePath = resourcePath;
        // The map is kept as given, so later changes by the caller show through here.
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "XmagicEffect{name=" + name + ", value=" + value + ", resourcePath=" + resourcePath
                + ", extraInfo=" + extraInfo + "}";
    }
}
