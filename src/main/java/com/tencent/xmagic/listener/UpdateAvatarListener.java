package com.tencent.xmagic.listener;

import com.tencent.xmagic.avatar.AvatarData;

import java.util.List;

/**
 * Lets the caller learn which requested avatar options were not applied.
 */
public interface UpdateAvatarListener {
    /**
     * @param invalidList the avatar options left out because their resources are missing
     */
    void onAvatarDataInvalid(List<AvatarData> invalidList);
}
