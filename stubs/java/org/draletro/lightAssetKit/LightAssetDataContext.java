// Stand-in for the rendering engine's asset editor: the entity tree is the template's "entities" array.
package org.draletro.lightAssetKit;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.draletro.LightAsset;
import org.draletro.lightAssetKit.components.EntityIdentifier;
import org.json.JSONArray;
import org.json.JSONObject;

public class LightAssetDataContext {
    private static final String TAG = "LightEngineStub";

    private final LightAsset asset;
    private JSONArray entities;

    private LightAssetDataContext(LightAsset asset) {
        this.asset = asset;
        this.entities = asset.getEntities();
    }

    public static LightAssetDataContext make(LightAsset asset) {
        return make(asset, LightAssetDataType.EntityTree);
    }

    public static LightAssetDataContext make(LightAsset asset, LightAssetDataType type) {
        Log.i(TAG, "LightAssetDataContext.make " + asset + ", " + type);
        return new LightAssetDataContext(asset);
    }

    // Front puts the added entities before the current ones, Back after them.
    public boolean addLightAsset(LightAsset added, LightAssetDataMergeType mergeType) {
        Log.i(TAG, "LightAssetDataContext.addLightAsset " + added + ", " + mergeType);
        JSONArray first = mergeType == LightAssetDataMergeType.Front ? added.getEntities() : entities;
        JSONArray second = mergeType == LightAssetDataMergeType.Front ? entities : added.getEntities();
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            merged.put(first.opt(i));
        }
        for (int i = 0; i < second.length(); i++) {
            merged.put(second.opt(i));
        }
        entities = merged;
        return true;
    }

    public LightAsset exportLightAsset() {
        Log.i(TAG, "LightAssetDataContext.exportLightAsset " + entities);
        return asset.withEntities(entities);
    }

    // Each entry {"id": n, "name": "..."} becomes a child of the root.
    public Entity getRootEntity() {
        List<Entity> children = new ArrayList<>();
        for (int i = 0; i < entities.length(); i++) {
            JSONObject item = entities.optJSONObject(i);
            if (item != null) {
                children.add(new Entity(item.optInt("id"), new EntityIdentifier(item.optString("name")),
                        Collections.<Entity>emptyList()));
            }
        }
        return new Entity(0, null, children);
    }

    public void release() {
        Log.i(TAG, "LightAssetDataContext.release");
    }
}
