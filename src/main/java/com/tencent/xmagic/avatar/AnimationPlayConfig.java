package com.tencent.xmagic.avatar;

/**
 * Which avatar animation to play; sent to the engine as JSON.
 */
public class AnimationPlayConfig {
    // Folder of the animation, as in AvatarAnimation.animPath
    public String animPath;
}
