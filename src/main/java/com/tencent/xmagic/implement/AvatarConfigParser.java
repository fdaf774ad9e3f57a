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

/**
 * Queues avatar changes and at most one pending animation, and hands them to LightEffectNode.
 */
public class AvatarConfigParser {
    public static final String TAG = "b";
    /**
     * Copy-on-write, so serialization iterates a snapshot and a concurrent addAll cannot throw
     * ConcurrentModificationException.
     */
    private List<AvatarData> avatars = new CopyOnWriteArrayList();
    private LightEffectNode callback;
    private AnimationPlayConfig animationConfig = null;
    private float[] matrix = null;

    public AvatarConfigParser(LightEffectNode lightEffectNode) {
        this.callback = lightEffectNode;
    }

    /**
     * Loads avatar data under str and marks the entries selected by str2. An empty str2 falls back
     * to default_avatar_custom_config_file.json in the same folder.
     */
    public static Map<String, List<AvatarData>> loadAvatarConfigs(String str, String str2) {
        Map loadAvatarDataMap = AvatarLoader.loadAvatarDataMap(str);
        if (TextUtils.isEmpty(str2)) {
            str2 = FileUtil.readFile(str + File.separator + "default_avatar_custom_config_file.json");
        }
        AvatarPackageManager.markSelectedAvatars(loadAvatarDataMap, AvatarPackageManager.parseAvatarData(str2));
        return loadAvatarDataMap;
    }

    private void sendPendingAnimation() {
        if (this.animationConfig != null) {
            String json = new Gson().toJson((Object) this.animationConfig);
            this.callback.playAvatarAnimation(json);
            this.animationConfig = null;
        }
    }

    /**
     * Plays at once if the engine has started. Otherwise only the latest config is kept, replacing
     * earlier ones, until the next commitAvatarConfig.
     */
    public void playAnimation(AnimationPlayConfig animationPlayConfig) {
        if (animationPlayConfig != null) {
            if (this.callback.isEngineStarted()) {
                String json = new Gson().toJson((Object) animationPlayConfig);
                LightLogUtil.d(TAG, "playAvatarAnimation,configStr=" + json);
                this.callback.playAvatarAnimation(json);
                return;
            }
            this.animationConfig = animationPlayConfig;
        }
    }

    /**
     * A null or empty list is ignored. Entries reported by filterExistingAvatarData are dropped
     * and passed to onAvatarDataInvalid. The rest wait for commitAvatarConfig.
     */
    public void updateAvatars(List<AvatarData> list, UpdateAvatarListener updateAvatarListener) {
        if (list != null && !list.isEmpty()) {
            List<AvatarData> filterExistingAvatarData = AvatarLoader.filterExistingAvatarData(list, this.callback.getCurrentResPath());
            if (filterExistingAvatarData != null && filterExistingAvatarData.size() > 0) {
                ArrayList arrayList = new ArrayList();
                for (AvatarData avatarData : list) {
                    if (!filterExistingAvatarData.contains(avatarData)) {
                        arrayList.add(avatarData);
                    }
                }
                list = arrayList;
                if (updateAvatarListener != null) {
                    updateAvatarListener.onAvatarDataInvalid(filterExistingAvatarData);
                }
            }
            Log.e("updateAvatar", new Gson().toJson((Object) filterExistingAvatarData));
            Log.e("updateAvatar", new Gson().toJson((Object) list));
            this.avatars.addAll(list);
        }
    }

    public void setMatrix(float[] fArr) {
        this.matrix = fArr;
    }

    /**
     * Sends all queued avatars as one config string, then clears the queue. The pending animation
     * goes after the assets and is sent without checking isEngineStarted.
     */
    public void commitAvatarConfig() {
        if (!this.avatars.isEmpty()) {
            String serializeAvatarData = AvatarPackageManager.serializeAvatarData(this.avatars);
            LightLogUtil.d(TAG, "updateAvatarConfig: configStr = " + serializeAvatarData);
            this.callback.setAssetConfig(serializeAvatarData);
            this.avatars.clear();
        }
        sendPendingAnimation();
    }

    /**
     * Resends the last matrix on every call until setMatrix replaces it. A null matrix sends
     * nothing.
     */
    public void applyMatrix() {
        float[] fArr = this.matrix;
        if (fArr != null) {
            this.callback.updateAvatarExpression(fArr);
        }
    }
}
