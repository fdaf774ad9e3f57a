/*
 * Gson target for a category's single JSON file: one shared type plus a list of avatar entries.
 */
package com.tencent.xmagic.avatar;

import java.util.List;

/**
 * 3D 形象参数
 *
 */
public class AvatarJsonData {
    /**
     * 参数类型，固定值
     */
    public int type;

    private List<AvatarData> data = null;

    /**
     * Stamps each entry with this file's type and the given category, then returns the same list
     * it changed. Returns null when the JSON held no data.
     */
    public List<AvatarData> getData(String category) {
        if (data != null) {
            for (AvatarData avatarData : data) {
                avatarData.type = this.type;
                avatarData.category = category;
            }
        }
        return data;
    }
}
