/*
 * Imports avatar and animation zip packages into the custom_configs tree that AvatarLoader reads,
 * and turns a chosen set of AvatarData into a versioned JSON string and back. Each import checks
 * its inputs and unzips into a millisecond-named temporary folder next to the final location. It
 * then parses the extracted configs with AvatarLoader, copies the extracted entries up one level
 * and deletes the temporary folder. Results pair an int status, 0 for success and 1000 to 1005 for
 * failures, with the parsed list, which is null on failure. markSelectedAvatars applies a saved
 * selection onto a full category map loaded by AvatarLoader.
 */
package com.tencent.xmagic.avatar;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.draletro.utils.LightLogUtil;

/**
 * this class use to manager avatar , like import avatar package<.zip>
 *
 * below method use to zip'S manager
 *  importAvatarZip : import avatar package
 *  importAnimationZip : import animation package
 *
 *  below method use to create or read avatar json
 *
 *  serializeAvatarData : create avatar json
 *  parseAvatarData : read avatar data from avatar json
 *
 *
 * */
public class AvatarPackageManager {

    public static String LOG_TAG = "com.tencent.xmagic.avatar.b";

    /**
     * user to serialize Avatar data
     * @param avatarDataList {@link List<AvatarData>}
     * @return json string
     */
    public static String serializeAvatarData(List<AvatarData> avatarDataList) {
        // Null or empty input gives null rather than an empty document.
        if (avatarDataList == null || avatarDataList.isEmpty()) {
            return null;
        }

        JsonArray jarr = new JsonArray();
        for (AvatarData avatarData : avatarDataList) {
            if (avatarData == null) {
                continue;
            }

            // Null entries are skipped. The output has the shape {version: 0, data: [...]} built
            // from toInnerConfigJson, so type and selected are not saved.
            jarr.add(avatarData.toInnerConfigJson());
        }

        JsonObject composeObj = new JsonObject();
        composeObj.addProperty("version", CSV_VERSION);
        composeObj.add("data", jarr);
        return composeObj.toString();
    }

    /**
     * Written into the version field by serializeAvatarData. parseAvatarData reads that field
     * without using its value.
     */
    private static final int CSV_VERSION = 0;

    /*
     * parse Avatar data
     * */
    public static List<AvatarData> parseAvatarData(String avatarDataListJson) {
        if (avatarDataListJson == null || avatarDataListJson.isEmpty()) {
            return null;
        }

        try {
            JsonObject composeObj = new Gson().fromJson(avatarDataListJson, JsonObject.class);
            // The version value is read here but not used further.
            composeObj.get("version").getAsInt();

            JsonArray jsonArray = composeObj.getAsJsonArray("data");

            Type avatarBeanliastType = new TypeToken<List<AvatarData>>() {
            }.getType();
            // Restored entries hold only the saved fields, so type stays 0 (TYPE_SELECTOR) and
            // selected stays false unless the JSON contains them.
            return new Gson().fromJson(jsonArray, avatarBeanliastType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * mark the selected items in fullMap and copy slider values from {@link List<AvatarData>}
     */
    public static void markSelectedAvatars(Map<String, List<AvatarData>> fullMap, List<AvatarData> avatarDatas) {

        // Does nothing when either the map or the list is null or empty.
        if (fullMap == null || fullMap.isEmpty() || avatarDatas == null || avatarDatas.isEmpty()) {
            return;
        }

        for (AvatarData selectedData : avatarDatas) {
            // Each saved entry is matched only within the list for its own category.
            List<AvatarData> avatarDataList = fullMap.get(selectedData.category);
            if (avatarDataList == null || avatarDataList.isEmpty()) {
                continue;
            }

            for (AvatarData avatarData : avatarDataList) {
                // Selector lists are exclusive: the item whose id matches is selected and every
                // other item in that category is cleared. Example: saved hat cap2 over [cap1,
                // cap2] leaves only cap2 selected.
                if (avatarData.type == AvatarData.TYPE_SELECTOR) {
                    if (avatarData.id.equals(selectedData.id)) {
                        avatarData.selected = true;
                    } else {
                        avatarData.selected = false;
                    }
                } else if (avatarData.type == AvatarData.TYPE_SLIDER) {
                    // A slider item takes the saved value object by reference, while non-matching
                    // sliders keep their values.
                    if (avatarData.id.equals(selectedData.id)) {
                        avatarData.value = selectedData.value;
                    }
                }
            }
        }
    }

    /**
     * import avatar from zip path
     * @param rootPath AvatarDataPath file path
     * @param category config category, describe the avatar dress position
     * @param srcZip zip file path
     * @return Pair<Integer, List<AvatarData>> , first is error code .
     */
    public static Pair<Integer, List<AvatarData>> importAvatarZip(String rootPath, String category, String srcZip) {
        // The extension check is a lower-case suffix test on zip, so a.ZIP is accepted.
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(category) || TextUtils.isEmpty(srcZip) || !srcZip.toLowerCase(Locale.getDefault()).endsWith("zip")) {
            return new Pair<>(IMPORT_FAILED_INVALID_FILE, null);
        }

        File basePath = new File(rootPath);
        if (!basePath.exists() || !basePath.isDirectory()) {
            return new Pair<>(IMPORT_FAILED_DIRECTORY_NOT_EXIST, null);
        }

        File zipFile = new File(srcZip);
        if (!zipFile.exists() || !zipFile.isFile()) {
            return new Pair<>(IMPORT_FAILED_FILE_NOTFOUNT, null);
        }

        // Example: root /data/avatar and category hat give
        // /data/avatar/custom_configs/resources/hat/12345 as the temporary folder, and its parent
        // is the final destination.
        String dstDirPath = rootPath + File.separator + "custom_configs" + File.separator + "resources" + File.separator + category + File.separator + System.currentTimeMillis();
        File dstDir = new File(dstDirPath);
        // 创建目录
        dstDir.mkdirs();

        // 拷贝zip压缩包
        if (!FileUtil.copyFile(srcZip, dstDir.getAbsolutePath())) {
            // Every failure from here up to parsing deletes the temporary folder before returning.
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        // 解压zip
        if (!FileUtil.unzipFile(dstDir.getAbsolutePath(), zipFile.getName())) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        // 删除复制的zip文件
        FileUtil.deleteFiles(new File(dstDir.getAbsolutePath() + File.separator + zipFile.getName()));

        // 删除__MACOSX
        File MACOSXDir = new File(dstDir + File.separator + "__MACOSX");
        if (MACOSXDir.exists()) {
            FileUtil.deleteFiles(MACOSXDir);
        }

        // Listed after the zip copy and the __MACOSX folder are removed. moveExtractedAvatarData
        // later walks this same array.
        File[] files = dstDir.listFiles();
        if (files == null || files.length == 0) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        // 解析zip, 得到avatarData
        Gson gson = new Gson();
        // 参数配置
        List<AvatarData> avatarDataList = AvatarLoader.parseAvatarDataDir(gson, dstDir, category);
        // parseAvatarDataDir applies its layout rules to the zip's top level: either one .json
        // file, or subfolders that each hold a config.json.
        if (avatarDataList == null || avatarDataList.size() == 0) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_PARSE_CONFIG_FAILED, null);
        }

        // 拷贝解压后的资源到resources
        return moveExtractedAvatarData(files, dstDir, avatarDataList);
    }

    /**
     * Copies each extracted top-level entry into the temporary folder's parent, skipping __MACOSX
     * and entries that no longer exist. Then it deletes the temporary folder whether or not the
     * copies succeeded. Any failed copy changes the result to the move-failed code and drops the
     * parsed list.
     */
    private static Pair<Integer, List<AvatarData>> moveExtractedAvatarData(File[] files, File dstDir, List<AvatarData> avatarDataList) {
        boolean success = true;
        for (File srcFile : files) {
            // 如果是文件，直接移动过去
            if (srcFile.isFile()) {
                boolean moveSuccess = FileUtil.copyFile(srcFile.getAbsolutePath(), dstDir.getParent() + File.separator + srcFile.getName());
                if (!moveSuccess) {
                    success = false;
                }
                continue;
            }

            // 如果是文件夹，使用递归复制
            if (srcFile.isDirectory()) {
                // 过滤mac压缩的__MACOSX目录，以免误把资源copy
                if (srcFile.getName().equals("__MACOSX")) {
                    continue;
                }
                // 如果文件夹重复，优先删除目标目录
                File destinationDir = new File(dstDir.getParent() + File.separator + srcFile.getName());
                // An existing folder with the same name is removed first, so afterwards it holds
                // only what this copy writes.
                if (destinationDir.exists() && destinationDir.isDirectory()) {
                    FileUtil.deleteFiles(destinationDir);
                }
                try {
                    FileUtil.copyFolder(srcFile.getAbsolutePath(), dstDir.getParent() + File.separator + srcFile.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        // 删除临时目录
        FileUtil.deleteFiles(dstDir);

        // Example: if one of two folder copies throws, the temporary folder is still deleted and
        // the result is 1004 with a null list.
        return success ? new Pair<>(IMPORT_SUCCESS, avatarDataList) : new Pair<>(IMPORT_FAILED_MOVE_FAILED, null);
    }

    /**
     * import animation zip
     * @param rootPath
     * @param srcZip
     * @return Pair<Integer, List<AvatarAnimation>> , first is error code .
     */
    public static Pair<Integer, List<AvatarAnimation>> importAnimationZip(String rootPath, String srcZip) {

        // Same checks as importAvatarZip except for the category, because animations go under
        // custom_configs/animations.
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(srcZip) || !srcZip.toLowerCase(Locale.getDefault()).endsWith("zip")) {
            return new Pair<>(IMPORT_FAILED_INVALID_FILE, null);
        }

        File basePath = new File(rootPath);
        if (!basePath.exists() || !basePath.isDirectory()) {
            return new Pair<>(IMPORT_FAILED_DIRECTORY_NOT_EXIST, null);
        }

        File zipFile = new File(srcZip);
        if (!zipFile.exists() || !zipFile.isFile()) {
            return new Pair<>(IMPORT_FAILED_FILE_NOTFOUNT, null);
        }

        String separator = File.separator;
        // Example: /data/avatar gives /data/avatar/custom_configs/animations/12345, next to the
        // animation folders that loadAnimations reads.
        File dstDir = new File(rootPath + separator + "custom_configs" + separator + "animations" + separator + System.currentTimeMillis());

        // 创建目录
        dstDir.mkdirs();

        // 拷贝zip压缩包
        if (!FileUtil.copyFile(srcZip, dstDir.getAbsolutePath())) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        // 解压zip
        if (!FileUtil.unzipFile(dstDir.getAbsolutePath(), zipFile.getName())) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        // 删除复制的zip文件
        FileUtil.deleteFiles(new File(dstDir.getAbsolutePath() + separator + zipFile.getName()));

        // 删除__MACOSX
        File MACOSXDir = new File(dstDir + separator + "__MACOSX");
        if (MACOSXDir.exists()) {
            FileUtil.deleteFiles(MACOSXDir);
        }


        File[] files = dstDir.listFiles();
        if (files == null || files.length == 0) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_UNZIP_FAILED, null);
        }

        Gson gson = new Gson();
        List<AvatarAnimation> animationList = null;
        // Each top-level entry is treated as one animation folder. Entries whose config.json does
        // not parse are deleted and skipped, and because a deleted entry is neither a file nor a
        // directory, moveExtractedFiles then ignores it.
        for (File decompressedFile : files) {
            AvatarAnimation animation = AvatarLoader.parseAnimationConfig(decompressedFile.getAbsolutePath(), gson);
            if (animation == null) {
                FileUtil.deleteFiles(decompressedFile);
                LightLogUtil.e(LOG_TAG, "addAvatarAnimation parseAnimationData return null ");
                continue;
            }

            // animPath is pointed at the folder's final copy in the parent, because the temporary
            // folder is deleted after moving.
            animation.animPath = dstDir.getParent() + File.separator + decompressedFile.getName();

            if (animationList == null) {
                animationList = new ArrayList<>();
            }

            animationList.add(animation);
        }

        // Still null means no entry parsed, so the whole import fails.
        if (animationList == null) {
            FileUtil.deleteFiles(dstDir);
            return new Pair<>(IMPORT_FAILED_PARSE_CONFIG_FAILED, null);
        }

        // 拷贝解压后的资源
        return moveExtractedFiles(files, dstDir) ? new Pair<>(IMPORT_SUCCESS, animationList) : new Pair<>(IMPORT_FAILED_MOVE_FAILED, null) ;
    }

    /**
     * Same copy-up-and-delete routine as moveExtractedAvatarData, but it returns only the success
     * flag; the caller pairs that flag with the animation list.
     */
    private static boolean moveExtractedFiles(File[] files, File dstDir) {
        boolean success = true;
        for (File srcFile : files) {
            // 如果是文件，直接移动过去
            if (srcFile.isFile()) {
                boolean moveSuccess = FileUtil.copyFile(srcFile.getAbsolutePath(), dstDir.getParent() + File.separator + srcFile.getName());
                if (!moveSuccess) {
                    success = false;
                }
                continue;
            }

            // 如果是文件夹，使用递归复制
            if (srcFile.isDirectory()) {
                // 过滤mac压缩的__MACOSX目录，以免误把资源copy
                if (srcFile.getName().equals("__MACOSX")) {
                    continue;
                }
                // 如果文件夹重复，优先删除目标目录
                File destinationDir = new File(dstDir.getParent() + File.separator + srcFile.getName());
                if (destinationDir.exists() && destinationDir.isDirectory()) {
                    FileUtil.deleteFiles(destinationDir);
                }
                try {
                    FileUtil.copyFolder(srcFile.getAbsolutePath(), dstDir.getParent() + File.separator + srcFile.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        // 删除临时目录
        FileUtil.deleteFiles(dstDir);
        return success;
    }

    /**
     * Status values returned in Pair.first by the import methods; only IMPORT_SUCCESS comes with a
     * non-null list.
     */
    private static final int IMPORT_SUCCESS = 0;
    private static final int IMPORT_FAILED_INVALID_FILE = 1000;
    private static final int IMPORT_FAILED_DIRECTORY_NOT_EXIST = 1001;
    private static final int IMPORT_FAILED_FILE_NOTFOUNT = 1002;
    private static final int IMPORT_FAILED_UNZIP_FAILED = 1003;
    private static final int IMPORT_FAILED_MOVE_FAILED = 1004;
    private static final int IMPORT_FAILED_PARSE_CONFIG_FAILED = 1005;
}
