/*
 * Buffers avatar configuration and animation requests for a LightEffectNode and pushes them to it
 * in a batch. updateAvatars drops entries that fail validation against the node's current resource
 * path and queues the rest. commitAvatarConfig serializes the queue into one config string, sends
 * it with setAssetConfig and clears the queue. It then sends any animation that
 * playAvatarAnimation held back because the engine had not started. setMatrix stores an expression
 * matrix, and applyMatrix forwards it on each call. The static loadAvatarConfigs builds the avatar
 * catalogue from an asset folder and uses no instance state.
 */
package com.tencent.xmagic.implement;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.xmagic.avatar.AnimationPlayConfig;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarLoader;
import com.tencent.xmagic.avatar.AvatarPackageManager;
import com.tencent.xmagic.listener.UpdateAvatarListener;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.draletro.utils.LightLogUtil;

public class AvatarConfigParser {
    public static final String TAG = "b";
    /**
     * A CopyOnWriteArrayList, so serializing it in commitAvatarConfig walks a snapshot even if
     * updateAvatars appends at the same moment.
     */
    private List<AvatarData> avatars = new CopyOnWriteArrayList<>();
    private LightEffectNode effectNode;
    /**
     * Holds at most one pending animation. A newer request made before the engine starts replaces
     * the older one.
     */
    private AnimationPlayConfig animationConfig = null;
    /**
     * The caller's array is kept by reference until replaced. applyMatrix resends it on every
     * call, and setMatrix(null) stops the forwarding.
     */
    private float[] matrix = null;

    public AvatarConfigParser(LightEffectNode lightEffectNode) {
        this.effectNode = lightEffectNode;
    }

    /**
     * Loads avatar data under assetsPath and marks the entries selected by configJson. An empty
     * configJson falls back to default_avatar_custom_config_file.json in the same folder.
     */
    public static Map<String, List<AvatarData>> loadAvatarConfigs(String assetsPath, String configJson) {
        Map<String, List<AvatarData>> avatarDataMap = AvatarLoader.loadAvatarDataMap(assetsPath);
        if (TextUtils.isEmpty(configJson)) {
            configJson = FileUtil.readFile(assetsPath + File.separator + "default_avatar_custom_config_file.json");
        }
        AvatarPackageManager.markSelectedAvatars(avatarDataMap, AvatarPackageManager.parseAvatarData(configJson));
        return avatarDataMap;
    }

    private void sendPendingAnimation() {
        if (this.animationConfig != null) {
            String json = new Gson().toJson(this.animationConfig);
            this.effectNode.playAvatarAnimation(json);
            // Cleared after sending, so each deferred animation plays once.
            this.animationConfig = null;
        }
    }

    public void playAnimation(AnimationPlayConfig animationPlayConfig) {
        if (animationPlayConfig != null) {
            // While the engine runs, the animation is sent at once and nothing is stored.
            if (this.effectNode.isEngineStarted()) {
                String json = new Gson().toJson(animationPlayConfig);
                LightLogUtil.d(TAG, "playAvatarAnimation,configStr=" + json);
                this.effectNode.playAvatarAnimation(json);
                return;
            }
            this.animationConfig = animationPlayConfig;
        }
    }

    /**
     * A null or empty list is ignored. Entries reported by filterInvalidAvatarData are dropped
     * and passed to onAvatarDataInvalid. The rest wait for commitAvatarConfig.
     */
    public void updateAvatars(List<AvatarData> avatarDataList, UpdateAvatarListener updateAvatarListener) {
        if (avatarDataList != null && !avatarDataList.isEmpty()) {
            List<AvatarData> invalidAvatars = AvatarLoader.filterInvalidAvatarData(avatarDataList, this.effectNode.getCurrentResPath());
            if (invalidAvatars != null && invalidAvatars.size() > 0) {
                List<AvatarData> validAvatars = new ArrayList<>();
                for (AvatarData avatarData : avatarDataList) {
                    // Removal uses contains, so it depends on how AvatarData defines equality.
                    if (!invalidAvatars.contains(avatarData)) {
                        validAvatars.add(avatarData);
                    }
                }
                avatarDataList = validAvatars;
                if (updateAvatarListener != null) {
                    updateAvatarListener.onAvatarDataInvalid(invalidAvatars);
                }
            }
            // Both lists are logged at error level on every non-empty call. A null invalid list
            // prints as "null".
            Log.e("updateAvatar", new Gson().toJson(invalidAvatars));
            Log.e("updateAvatar", new Gson().toJson(avatarDataList));
            // Entries pile up across calls until commitAvatarConfig. Duplicates are appended, not
            // merged.
            this.avatars.addAll(avatarDataList);
        }
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public void commitAvatarConfig() {
        // With an empty queue no config is sent, but a pending animation is still flushed.
        if (!this.avatars.isEmpty()) {
            String configStr = AvatarPackageManager.serializeAvatarData(this.avatars);
            LightLogUtil.d(TAG, "updateAvatarConfig: configStr = " + configStr);
            this.effectNode.setAssetConfig(configStr);
            this.avatars.clear();
        }
        sendPendingAnimation();
    }

    public void applyMatrix() {
        float[] matrix = this.matrix;
        if (matrix != null) {
            this.effectNode.updateAvatarExpression(matrix);
        }
    }
}
