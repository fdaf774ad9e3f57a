/*
 * Reads avatar configuration from a root folder's custom_configs subtree: option entries per
 * category under resources, male or female feature lists, and animation folders under animations.
 * buildCustomConfigPath composes each of these paths. AvatarPackageManager reuses
 * parseAvatarDataDir and parseAnimationConfig when it imports zips. filterInvalidAvatarData checks
 * that the files an entry refers to exist, either as given or relative to a resource folder. A
 * missing root or folder returns null rather than an empty collection, so callers must null-check.
 */
package com.tencent.xmagic.avatar;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.AvatarAction;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.draletro.utils.LightLogUtil;

/**
 * this class use to load avatar data map and avatar in feature map
 * contain below method
 * 加载3d形象功能参数
 *      loadFeatureMap
 * 加载3d形象动作
 *      loadAnimations
 * 加载3d形象配置
 *      loadAvatarDataMap
 * parse json from file
 * 解析json
 * */
public class AvatarLoader {
    public static final String LOG_TAG = "com.tencent.xmagic.avatar.a";
    /**
     * load avatar config from assetsPath , return avatardatalist
     * @param assetsPath assets file path
     * @return  all config {@link AvatarData}
     */
    public static Map<String, List<AvatarData>> loadAvatarDataMap(String assetsPath) {

        // A null, empty or non-existent root returns null before any path is built.
        if (TextUtils.isEmpty(assetsPath) || (new File(assetsPath)).exists() == false) {
            return null;
        }

        // Example: root /data/avatar gives /data/avatar/custom_configs/resources, and each
        // subfolder there is one category.
        String basePath = buildCustomConfigPath(assetsPath, "resources");

        File resBaseDir = new File(basePath);
        if (!resBaseDir.exists()) {
            return null;
        }

        File[] listDirs = resBaseDir.listFiles();
        if (listDirs == null || listDirs.length == 0) {
            return null;
        }

        Gson gson = new Gson();
        // LinkedHashMap keeps categories in the order listFiles returned their folders.
        // java.io.File does not promise any sorting, so only the hair colour position below is
        // fixed.
        Map<String, List<AvatarData>> dataMap = new LinkedHashMap<>();
        for (File dir : listDirs) {
            if (dir == null) {
                continue;
            }
            // listFiles returns null for plain files, so stray files and empty folders are
            // skipped. The folder name becomes the category key.
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }

            String category = dir.getName();
            List<AvatarData> avatarDataList;
            avatarDataList = parseAvatarDataDir(gson, dir, category);
            // A category whose parse gives null or an empty list is left out of the map entirely.
            if (avatarDataList != null && !avatarDataList.isEmpty()) {
                dataMap.put(category, avatarDataList);
            }
        }

        // 把发色移到最后
        List<AvatarData> haircolors = dataMap.remove(AvatarCategory.HAIR_COLOR);
        // Removing and re-inserting moves the key to the end of the LinkedHashMap. If the category
        // was absent, nothing is added.
        if (haircolors != null && haircolors.size() > 0) {
            dataMap.put(AvatarCategory.HAIR_COLOR, haircolors);
        }
        return dataMap;
    }

    /**
     * Handles two layouts. A folder holding exactly one .json file is parsed as an AvatarJsonData
     * whose entries all share its type. Otherwise every entry must be a subfolder with its own
     * config.json, each parsed as one selector item. Returns null for an empty folder, an
     * unreadable file or a failed parse.
     */
    public static List<AvatarData> parseAvatarDataDir(Gson gson, File dir, String category) {

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        // Example: a folder containing only items.json takes this branch, while a folder with
        // items.json plus any other entry takes the subfolder branch.
        if (files.length == 1 && files[0].getName().endsWith(".json")) {
            //不兼容avatar选择器类型
            String jsonStr = FileUtil.readFile(files[0].getAbsolutePath());
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            Type jsonAvatarDataBeanType = new TypeToken<AvatarJsonData>() {
            }.getType();
            AvatarJsonData jsonAvatarData = null;
            try {
                jsonAvatarData = gson.fromJson(jsonStr, jsonAvatarDataBeanType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null here covers both a parse exception caught above and JSON that deserializes to
            // null.
            if (jsonAvatarData == null) {
                return null;
            }

            return jsonAvatarData.getData(category);
        } else {
            //兼容avatar选择器类型
            List<AvatarData> avatarDataList = new ArrayList<>();
            for (File file : files) {
                // In this layout a plain file is not accepted. It is deleted from disk, and the
                // whole category returns null, discarding entries already parsed.
                if (file.isFile()) {
                    FileUtil.deleteFiles(file);
                    return null;
                }
                String configPath = file.getAbsolutePath();
                String configStr = FileUtil.readFile(configPath + File.separator + "config.json");
                // A subfolder without a readable config.json also makes the whole category return
                // null, rather than just skipping that item.
                if (TextUtils.isEmpty(configStr)) {
                    return null;
                }
                try {
                    AvatarData avatarData = gson.fromJson(configStr, AvatarData.class);
                    // Entries without an id are dropped. Each kept entry is forced to
                    // TYPE_SELECTOR and tagged with the folder's category, overriding whatever the
                    // JSON held.
                    if (avatarData != null && !TextUtils.isEmpty(avatarData.id)) {
                        avatarData.type = AvatarData.TYPE_SELECTOR;
                        avatarData.category = category;
                        avatarDataList.add(avatarData);
                    }
                } catch (Exception e) {
                    // A config.json that fails to parse is logged and skipped, unlike a missing
                    // one, which aborts the category.
                    e.printStackTrace();
                }
            }
            return avatarDataList;
        }
    }

    /**
     * Adds a separator only when rootPath lacks one, so /a and /a/ both give
     * /a/custom_configs/animations. An empty customDir leaves a trailing separator.
     */
    private static String buildCustomConfigPath(String rootPath, String customDir) {
        String basePath;
        String splitStr = File.separator;
        if (rootPath.endsWith(splitStr)) {
            basePath = rootPath + "custom_configs" + splitStr + customDir;
        } else {
            basePath = rootPath + splitStr + "custom_configs" + splitStr + customDir;
        }
        return basePath;
    }

    /**
     * load feature map
     * @param assetsPath assets file path
     * @param isMainSex is main feature {boolean}  true - male , false - female
     * @return {@link Map<String,List<AvatarFeature>>}
     */
    public static Map<String, List<AvatarFeature>> loadFeatureMap(String assetsPath, boolean isMainSex) {

        if (TextUtils.isEmpty(assetsPath) || (new File(assetsPath)).exists() == false) {
            return null;
        }
        String basePath = buildCustomConfigPath(assetsPath, "");

        // basePath ends with a separator because customDir was empty. For example, /data/avatar
        // with isMainSex true reads /data/avatar/custom_configs/male_feature.json.
        String configPath = isMainSex ? basePath + "male_feature.json" : basePath + "female_feature.json";
        String jsonStr = FileUtil.readFile(configPath);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        Type jsonFeatureBeanliastType = new TypeToken<List<AvatarFeatureWrapper>>() {
        }.getType();
        // Exceptions that Gson throws on malformed JSON are not caught in this method and reach
        // the caller.
        List<AvatarFeatureWrapper> jsonFeatureBeanList = new Gson().fromJson(jsonStr, jsonFeatureBeanliastType);

        if (jsonFeatureBeanList == null) {
            return null;
        }

        // A plain HashMap does not keep category order, and a repeated category keeps the items of
        // its last wrapper.
        Map<String, List<AvatarFeature>> map = new HashMap<>();
        for (AvatarFeatureWrapper wrapper : jsonFeatureBeanList) {
            map.put(wrapper.category, wrapper.items);
        }
        return map;
    }

    /**
     * check the resources of each avatar data under the given path,
     * returns the entries whose resource check does not pass
     * @param avatarDataList [@link List<AvatarData>}
     * @param avatarResNamePath assets file path
     * @return {@link List<AvatarData>}
     */
    public static List<AvatarData> filterInvalidAvatarData(List<AvatarData> avatarDataList, String avatarResNamePath) {
        if (TextUtils.isEmpty(avatarResNamePath)) {
            LightLogUtil.e(LOG_TAG, "avatarResNamePath is null ");
            return null;
        }

        if (avatarDataList == null) {
            LightLogUtil.e(LOG_TAG, "avatarDataList is null ");
            return null;
        }

        // Normalises the base so relative keys join directly: /res becomes /res/.
        if (!avatarResNamePath.endsWith(File.separator)) {
            avatarResNamePath = avatarResNamePath + File.separator;
        }

        // Collects failures, not valid entries, so an empty list means every non-null entry
        // passed.
        List<AvatarData> invalidAvatarDataList = new ArrayList<>();
        for (AvatarData data : avatarDataList) {
            if (data == null)
                continue;
            else if (!hasAvatarResources(data, avatarResNamePath)) {
                invalidAvatarDataList.add(data);
            }
        }
        return invalidAvatarDataList;
    }

    /**
     * check model texture file exists
     * @param data {@link AvatarData}
     * @param avatarResNamePath assets file path
     * @return true - exists
     */
    private static boolean hasAvatarResources(AvatarData data, String avatarResNamePath) {
        // 返回true值为校验通过
        if (TextUtils.isEmpty(data.entityName) || TextUtils.isEmpty(data.action)) {
            // Both entityName and action are required before any file is checked.
            return false;
        }
        JsonObject jsonObject = data.value;
        if (jsonObject == null) {
            // With no value object there are no referenced files to check, so the entry passes.
            return true;
        }
        // Texture entries pass when the path under value exists either as given or joined to the
        // base. Example: tex/a.png with base /res/ checks tex/a.png first, then /res/tex/a.png.
        String avatarAction = AvatarAction.CHANGE_TEXTURE.getDescription();
        if (avatarAction.equals(data.action)) {
            JsonElement switchJsonElement = jsonObject.get("switchValue");
            if (switchJsonElement != null) {
                boolean switchValue = switchJsonElement.getAsBoolean();
                // An explicit switchValue of false skips the texture path check and passes the
                // entry.
                if (!switchValue) {
                    return true;
                }
            }

            JsonElement textureValueJsonElement = jsonObject.get("value");

            if (textureValueJsonElement != null) {
                String texturePath = textureValueJsonElement.getAsString();
                // A missing or empty value string passes.
                if (!TextUtils.isEmpty(texturePath)) {
                    if (!new File(texturePath).exists() && !new File(avatarResNamePath + texturePath).exists()) {
                        return false;
                    }
                }
            }
        } else if (AvatarAction.REPLACE.getDescription().equals(data.action)) {
            // Replace entries resolve meshResourceKey the same two ways. Then every
            // materialResourceKeys string in every subMeshConfigs entry must also resolve, and the
            // first missing file fails the entry.
            String meshResourceKey = jsonObject.get("meshResourceKey").getAsString();
            if (new File(meshResourceKey).exists() || new File(avatarResNamePath + meshResourceKey).exists()) {
                // 如果有materialResourceKeys，也需要校验材质是否存在
                JsonArray submesh = jsonObject.get("subMeshConfigs").getAsJsonArray();

                if (submesh != null) {
                    for (JsonElement subMesh : submesh) {
                        JsonObject subMeshObject = subMesh.getAsJsonObject();
                        if (subMeshObject != null) {
                            JsonArray materialResourceKeys = subMeshObject.get("materialResourceKeys").getAsJsonArray();
                            if (materialResourceKeys != null) {
                                for (JsonElement materialResourceKey : materialResourceKeys) {
                                    String materialResourceKeyStr = materialResourceKey.getAsString();
                                    if (!new File(materialResourceKeyStr).exists() && !new File(avatarResNamePath + materialResourceKeyStr).exists()) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A missing mesh fails the entry without looking at materials.
                return false;
            }
        }
        // Reached when all checks pass, and also by any action other than the two handled above.
        return true;
    }

    /**
     * load animation from path
     * @param avatarResPath assets file path
     * @return {@link List<AvatarAnimation>}
     */
    public static List<AvatarAnimation> loadAnimations(String avatarResPath) {
        // Logs and returns null for a missing root, a missing animations folder or an empty one.
        if (TextUtils.isEmpty(avatarResPath)
                || (new File(avatarResPath)).exists() == false) {
            LightLogUtil.e(LOG_TAG, "getAvatarAnimations avatarResPath is null or file does not exist ");
            return null;
        }
        // Example: /data/avatar gives /data/avatar/custom_configs/animations, and each child of
        // that folder is parsed as one animation.
        String animationPath = buildCustomConfigPath(avatarResPath, "animations");

        File dir = new File(animationPath);
        if (!dir.exists()) {
            LightLogUtil.e(LOG_TAG, "getAvatarAnimations  animations file does not exist ");
            return null;
        }

        File[] animationDirs = dir.listFiles();
        if (animationDirs == null || animationDirs.length == 0) {
            LightLogUtil.e(LOG_TAG, "getAvatarAnimations  animations file is null");
            return null;
        }

        // Stays null until the first animation parses, so a folder where nothing parses returns
        // null rather than an empty list.
        List<AvatarAnimation> animations = null;
        Gson gson = new Gson();
        for (File dirFile : animationDirs) {
            AvatarAnimation animation = parseAnimationConfig(dirFile.getAbsolutePath(), gson);
            if (animation != null) {
                if (animations == null) {
                    animations = new ArrayList<>();
                }
                animations.add(animation);
            }
        }
        return animations;
    }

    /**
     * rootPath is the animation folder, and its config.json must hold AnimationController.clips.
     * Only the first clip is used. Example: clips [{name: wave, duration: 2000}] yields
     * AvatarAnimation(rootPath, wave, 2000).
     */
    public static AvatarAnimation parseAnimationConfig(String rootPath, Gson gson) {

        String configJson = FileUtil.readFile(rootPath + File.separator + "config.json");
        if (TextUtils.isEmpty(configJson)) {
            LightLogUtil.e(LOG_TAG, "parseAnimationData  animations config.json is null");
            return null;
        }

        JsonObject configJsonObject = gson.fromJson(configJson, JsonObject.class);

        JsonObject animationController = configJsonObject.getAsJsonObject("AnimationController");

        if (animationController == null) {
            LightLogUtil.e(LOG_TAG, "parseAnimationData  AnimationController is null ");
            return null;
        }

        JsonArray clipsJson = animationController.getAsJsonArray("clips");

        if (clipsJson == null || clipsJson.size() == 0) {
            LightLogUtil.e(LOG_TAG, "parseAnimationData  clips is null ");
            return null;
        }

        JsonObject clips0config = clipsJson.get(0).getAsJsonObject();
        if (clips0config == null) {
            LightLogUtil.e(LOG_TAG, "parseAnimationData  clips0 is null ");
            return null;
        }

        long duration = clips0config.get("duration").getAsLong();
        String clipsName = clips0config.get("name").getAsString();

        return new AvatarAnimation(rootPath, clipsName, duration);
    }
}
