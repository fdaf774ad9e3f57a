// Stand-in for the rendering engine's device check: reads the abilities from device_config.json; probes nothing.
package org.draletro;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DeviceSupportUtil {
    private static final String TAG = "LightEngineStub";

    // "OpenGL" decides isSupportBeauty; the others are the AI agents the project names.
    public static final String[] DEVICE_ABILITY_ARRAY = {
        "OpenGL", "HAND_AGENT", "BODY_AGENT", "BODY3D_POINT_AGENT", "BG_SEG_AGENT", "HEAD_SEG_AGENT", "HAIR_SEG_AGENT"
    };

    private static final Map<String, Boolean> abilities = new HashMap<>();

    // device_config.json is a JSON object of ability name to boolean.
    public static void init(String resourceDir) {
        JSONObject config = LightAsset.readJson(new File(resourceDir, "device_config.json"));
        abilities.clear();
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String name = it.next();
            abilities.put(name, config.optBoolean(name));
        }
        Log.i(TAG, "DeviceSupportUtil.init " + resourceDir + " " + abilities);
    }

    public static void getDeviceSupportAbilities(Map<String, Boolean> out) {
        out.putAll(abilities);
    }
}
