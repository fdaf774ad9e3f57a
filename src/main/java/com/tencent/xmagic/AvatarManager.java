/*
 * Forwards avatar updates, avatar parameters and animation playback to the XmagicApiImpl given at
 * construction. It passes each argument unchanged and adds no checks or state of its own.
 */
package com.tencent.xmagic;

import com.tencent.xmagic.avatar.AnimationPlayConfig;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.implement.XmagicApiImpl;
import com.tencent.xmagic.listener.UpdateAvatarListener;

import java.util.List;

/**
 * Hands the engine's avatar calls to the app.
 */
public class AvatarManager {
    private final XmagicApiImpl impl;

    public AvatarManager(XmagicApiImpl impl) {
        this.impl = impl;
    }

    /**
     * Options whose resources are missing come back through listener.onAvatarDataInvalid.
     */
    public void updateAvatar(List<AvatarData> avatarData, UpdateAvatarListener listener) {
        impl.updateAvatar(avatarData, listener);
    }

    public void setAvatarParams(float[] params) {
        impl.setAvatarParams(params);
    }

    public void playAnimation(AnimationPlayConfig config) {
        impl.playAnimation(config);
    }
}
