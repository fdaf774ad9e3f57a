// Stand-in for the rendering engine's asset: reads abilities and entities from template.json; renders nothing.
package org.draletro;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightAsset {
    private static final String TAG = "LightEngineStub";

    public static final int ASSETS_TEMPLATE_TYPE_DEFAULT = 0;
    public static final int ASSETS_TEMPLATE_TYPE_MOTION = 1;

    private final String path;
    private final int errorCode;
    private final JSONArray abilities;
    private final JSONArray entities;

    private LightAsset(String path, int errorCode, JSONArray abilities, JSONArray entities) {
        this.path = path;
        this.errorCode = errorCode;
        this.abilities = abilities;
        this.entities = entities;
    }

    public static LightAsset Load(String path, int flags, int templateType, String assetBaseDir, int width, int height) {
        return Load(path, null, flags, templateType, assetBaseDir, width, height);
    }

    // Error code 0 for an existing template.json or a folder holding one, else -1.
    public static LightAsset Load(String path, String extraConfig, int flags, int templateType, String assetBaseDir,
                                  int width, int height) {
        Log.i(TAG, "LightAsset.Load " + path + ", " + extraConfig + ", " + flags + ", " + templateType + ", "
                + assetBaseDir + ", " + width + ", " + height);
        File file = new File(path);
        if (file.isDirectory()) {
            file = new File(file, "template.json");
        }
        if (!file.isFile() || !file.getName().equals("template.json")) {
            return new LightAsset(path, -1, new JSONArray(), new JSONArray());
        }
        JSONObject template = readJson(file);
        return new LightAsset(path, 0, optArray(template, "abilities"), optArray(template, "entities"));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean needRenderAbility(String ability) {
        for (int i = 0; i < abilities.length(); i++) {
            if (ability.equals(abilities.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public void performFinalize() {
        Log.i(TAG, "LightAsset.performFinalize " + path);
    }

    // The template's "entities" array, for LightAssetDataContext.
    public JSONArray getEntities() {
        return entities;
    }

    // A copy of this asset holding other entities, for LightAssetDataContext.exportLightAsset.
    public LightAsset withEntities(JSONArray entities) {
        return new LightAsset(path + " (merged)", 0, abilities, entities);
    }

    @Override
    public String toString() {
        return "LightAsset(" + path + ")";
    }

    // An unreadable, empty or malformed file reads as an empty object.
    static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONArray optArray(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        return array != null ? array : new JSONArray();
    }
}
