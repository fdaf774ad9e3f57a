/*
 * Copies AI model resources (plugin asset directories and .bundle model folders) into a
 * "light_assets" tree, checks for expected model bundles, and builds a map from agent type names
 * to model paths. copyAiModeDir and copyAiModeAssets insert a separator after the base path
 * themselves. checkModelFiles, getModelPathMap and addBundlesToLightAssets join the base directory
 * directly to "light_assets", so their callers must pass it with a trailing separator. All copying
 * is done through FileUtil. addBundlesToLightAssets reports a per-key success map through a
 * listener rather than a return value.
 */
package com.tencent.xmagic.resource;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.xmagic.listener.AddBundleToLightAssetsListener;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.draletro.utils.LightLogUtil;

public class XmagicResourceUtil {
    private static final String TAG = XmagicResourceUtil.class.getName();

    public static final String DL_DIRECTORY_ASSETS_LIGHT_ASSETS = "light_assets";

    public static final String LIGHT_3D_PLUGIN = "Light3DPlugin";
    public static final String LIGHT_CORE = "LightCore";
    public static final String LIGHT_HAND_PLUGIN = "LightHandPlugin";
    public static final String LIGHT_BODY_PLUGIN = "LightBodyPlugin";

    public static final String LIGHT_SEGMENT_PLUGIN = "LightSegmentPlugin";

    public static final String BENCHMARK = "benchmark";

    public static final String BUNDLE_MODELS_DIR = "models";

    public static final String LIGHT_3D_PLUGIN_CUSTOM_MATERIAL_DIR = "custom-material-buildin-shaders";
    public static final String LIGHT_3D_PLUGIN_MATERIAL_PRE_BUILD_DIR = "material-prebuild";
    public static final String LIGHT_3D_PLUGIN_STICKER3D = "sticker3d";

    /**
     * Asset directory names copied in this order by copyAiModeAssets; BENCHMARK is the only one
     * placed in its own subdirectory under light_assets.
     */
    public static final String[] AI_MODE_DIR_NAMES = {LIGHT_3D_PLUGIN, LIGHT_CORE, LIGHT_HAND_PLUGIN, LIGHT_BODY_PLUGIN, LIGHT_SEGMENT_PLUGIN, BENCHMARK};


    /**
     * 拷贝资源
     *
     * @param srcPath 资源所在的路径
     * @param dstPath 拷贝到的目标路径
     * @return 0代表成功，负数代表失败
     */
    public static int copyAiModeDir(String srcPath, String dstPath) {
        // Returns -1 when the source is missing, -2 when the copy fails and 0 on success.
        if (!new File(srcPath).exists()) {
            LightLogUtil.e(TAG, "addAiModeFiles failed  ：" + " inputResDir is not exists ");
            return -1;
        }
        String outputAiModeDir = new File(dstPath).getAbsolutePath() + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS;
        // This is a plain suffix test on the string. "/sd/benchmark" with dstPath "/data/out" goes
        // to "/data/out/light_assets/benchmark", while "/sd/benchmark/" with a trailing slash,
        // like any other path, is copied straight into "/data/out/light_assets".
        if (srcPath.endsWith("benchmark")) {
            outputAiModeDir = new File(dstPath).getAbsolutePath() + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + "benchmark";
        }
        boolean addRes = FileUtil.copyDir(srcPath, outputAiModeDir);
        if (addRes == false) {
            LightLogUtil.e(TAG, "addAiModeFiles failed ：" + " Failed to copy file ");
            return -2;
        }
        return 0;
    }


    /**
     * Returns -1 for a null context, -2 at the first failed copy and 0 otherwise. outputDirPath is
     * not null-checked.
     */
    public static int copyAiModeAssets(Context context, String outputDirPath) {
        if (null == context) {
            LightLogUtil.e(TAG, "addAiModeFiles failed  ：" + " context is null ");
            return -1;
        }
        for (String assetName : AI_MODE_DIR_NAMES) {
            String outputAiModeDir = outputDirPath + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS;
            if (BENCHMARK.equals(assetName)) {
                outputAiModeDir = outputDirPath + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + BENCHMARK;
            }
            boolean addRes = FileUtil.copyAssets(context, assetName, outputAiModeDir);
            // Returns without logging, skips the remaining names and keeps directories already
            // copied.
            if (addRes == false) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Logs at info level for each missing bundle and never fails or returns a status. resPath
     * "/data/res/" checks "/data/res/light_assets/models/LightHandModel.bundle", but "/data/res"
     * would check "/data/reslight_assets/...".
     */
    public static void checkModelFiles(String resPath) {
        if (!new File(resPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + "models" + "/" + "LightSegmentHair.bundle").exists()) {
            LightLogUtil.i(TAG, "load assets fail:LightSegmentHairModel is not exists");
        }
        if (!new File(resPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + "models" + "/" + "LightSegmentHead.bundle").exists()) {
            LightLogUtil.i(TAG, "load assets fail:LightSegmentHeadModel is not exists");
        }
        if (!new File(resPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + "models" + "/" + "LightHandModel.bundle").exists()) {
            LightLogUtil.i(TAG, "load assets fail:LightHandModel is not exists");
        }
        if (!new File(resPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + "models" + "/" + "LightBodyModel.bundle").exists()) {
            LightLogUtil.i(TAG, "load assets fail:LightBodyModel is not exists");
        }
    }

    /**
     * @param assetsDir 模型存放的目录
     * @return <AgentType, modelPath>
     */
    public static HashMap<String, String> getModelPathMap(String assetsDir) {
        // Each call returns a new mutable map with ten fixed keys; the paths are built but not
        // checked for existence.
        HashMap<String, String> modelPathMap = new HashMap<>();
        modelPathMap.put("BG_WX_SEG_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" +
            "WXSeg.bundle");
        modelPathMap.put("HAIR_SEG_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightSegmentHair.bundle");
        modelPathMap.put("HEAD_SEG_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightSegmentHead.bundle");
        modelPathMap.put("HAND_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightHandModel.bundle");
        modelPathMap.put("BODY_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightBodyModel.bundle");
        modelPathMap.put("BODY3D_POINT_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightBody3DModel.bundle");
        // These two keys map to the light_assets directory itself rather than a bundle. In
        // addBundlesToLightAssets, an Ace_3d_Engine value is read as a directory holding the 3D
        // plugin subfolders.
        modelPathMap.put("Ace_3d_Engine", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS);
        modelPathMap.put("FACE_STATIC_FEATURE_AGENT", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS);
        modelPathMap.put("SCENE_CLASSIFY", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightSceneClassify.bundle");
        modelPathMap.put("MEDIA_PRECHECK", assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + "/" + BUNDLE_MODELS_DIR + "/" + "LightAssessPicQualityModel.bundle");
        return modelPathMap;
    }

    /**
     * 将指定路径的模型文件拷贝到 models 目录中
     *
     * @param modelPathMap 模型文件
     * @param assetsDir    models目录的上级路径
     */
    public static void addBundlesToLightAssets(Map<String, String> modelPathMap, String assetsDir, AddBundleToLightAssetsListener listener) {
        // A null or empty map still notifies the listener, but with null rather than an empty map,
        // so listeners must handle null.
        if (modelPathMap == null || modelPathMap.size() == 0) {
            if (listener != null) {
                listener.onComplete(null);
            }
            return;
        }
        Map<String, Boolean> result = new HashMap<>();
        String modelDirPath = assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + BUNDLE_MODELS_DIR;
        for (Map.Entry<String, String> item : modelPathMap.entrySet()) {
            // Entries with a null or empty path are skipped and get no key in the result map.
            if (TextUtils.isEmpty(item.getValue())) {
                continue;
            }
            // This value is a source directory. Its three 3D plugin subfolders are copied into
            // light_assets, next to models rather than inside it.
            if ("Ace_3d_Engine".equals(item.getKey())) {
                String srcPath = item.getValue();
                String[] copyDirs = new String[]{LIGHT_3D_PLUGIN_CUSTOM_MATERIAL_DIR, LIGHT_3D_PLUGIN_MATERIAL_PRE_BUILD_DIR, LIGHT_3D_PLUGIN_STICKER3D};
                boolean isSuccess = true;
                for (String dir : copyDirs) {
                    String srcDir = srcPath + File.separator + dir;
                    String dstDir = assetsDir + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + dir;
                    // The && short-circuits, so after the first failed copy the remaining folders
                    // are not attempted, and the entry records false.
                    isSuccess = isSuccess && FileUtil.copyDir(srcDir, dstDir);
                }
                result.put(item.getKey(), isSuccess);
            } else {
                // Every other key is copied as a bundle into light_assets/models, and its success
                // is recorded under that key.
                boolean copied = copyBundle(item.getValue(), modelDirPath);
                result.put(item.getKey(), copied);
            }
        }
        // The listener is called on the caller's thread after every entry has been processed; a
        // null listener is allowed.
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    /**
     * 将 sourceBundlePath 模型文件拷贝到 dstBundleDir 目录中
     *
     * @param sourceBundlePath .bundle类型文件路径
     * @param dstBundleDir     目标目录，所有模型所在的目录，注意：不是.bundle文件所在的具体路径
     * @return 是否拷贝成功
     */
    private static boolean copyBundle(String sourceBundlePath, String dstBundleDir) {
        // An empty path counts as success. addBundlesToLightAssets already skips empty values
        // before calling this.
        if (TextUtils.isEmpty(sourceBundlePath)) {
            return true;
        }
        // The destination keeps the source's own name: "/sd/m/LightHandModel.bundle" into
        // "/x/light_assets/models" gives "/x/light_assets/models/LightHandModel.bundle".
        String bundleName = new File(sourceBundlePath).getName();
        if (!bundleName.endsWith(".bundle")) {
            LightLogUtil.e(TAG, "please check bundle file path");
            return false;
        }
        // The bundle-named folder is created before copyDir, since a .bundle is copied as a
        // directory.
        String dstPath = dstBundleDir + File.separator + bundleName;
        (new File(dstPath)).mkdirs();
        return FileUtil.copyDir(sourceBundlePath, dstPath);
    }
}
