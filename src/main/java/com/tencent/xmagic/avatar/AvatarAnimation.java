/*
 * Holds one loaded animation: its folder path, plus the name and duration read from the first clip
 * of that folder's config.json.
 */
package com.tencent.xmagic.avatar;

/**
 * A 3D avatar animation resource
 */
public class AvatarAnimation {
    public String animPath;
    public String animName;
    public long animDurationUs;

    public AvatarAnimation(String animPath, String animName, long animDurationUs) {
        this.animPath = animPath;
        this.animName = animName;
        this.animDurationUs = animDurationUs;
    }
}
