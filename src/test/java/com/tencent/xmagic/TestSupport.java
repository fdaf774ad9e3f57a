package com.tencent.xmagic;

import android.content.Context;

import org.draletro.BeautyController;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedConstruction;
import org.mockito.Mockito;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: a resource folder as the app would download it, and an api begun behind the licence. */
public final class TestSupport {
    /**
     * makeResDir writes each of these empty, so only their presence under light_assets matters.
     */
    static final String[] KEY_FILES = {"device_config.json", "default/defaultBeautyV7.json", "default/defaultBeautyV8.json",
            "default/basic/nature.json", "images/beauty/lut0.jpg", "images/beauty/lut2.jpg", "images/beauty/baixi_lf.png",
            "images/beauty/whiten_3.jpg", "images/liquify/mesh_data.png", "images/makeup_face/faceoffmask.png",
            "images/pinch_face/face_config_v7.png", "images/smooth/smooth_mask.png", "images/smooth/v7_facemask_new.png",
            "personface/mask256.txt", "personface/model_v6.txt", "personface/pinface_model_v7.txt", "shaders/essl/fs_lut.bin",
            "shaders/essl/fs_pinch_face_v7.bin", "shaders/essl/fs_v7smooth_smooth.bin", "shaders/essl/fs_var.bin",
            "shaders/essl/fs_youtu_basic_beauty.bin", "shaders/essl/vs_v7smooth_smooth.bin"};

    private TestSupport() {
    }

    /** Makes resDir/light_assets with template.json, the key files and models/LightFaceModel.bundle. */
    public static File makeResDir(File root) throws IOException {
        File assets = new File(root, "light_assets");
        write(new File(assets, "template.json"), "{}");
        for (String name : KEY_FILES) {
            write(new File(assets, name), "");
        }
        // The model bundle is a folder, not a file.
        new File(assets, "models/LightFaceModel.bundle").mkdirs();
        return root;
    }

    public static File write(File file, String text) throws IOException {
        // Creates missing parent folders, so nested paths such as tex/ok.png need one call. An
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Creates a real XmagicApi while the engine's licence check (only here, in the test) answers yes. */
    public static XmagicApi licensedApi(Context context, String resDir, XmagicApi.OnXmagicPropertyErrorListener listener) {
        // Only BeautyController objects built inside this block are mocked. They run their real
        // methods, except isAnyFeatureAuthorized, which returns true. Instances built later are
        // real again.
        try (MockedConstruction<BeautyController> ignored = Mockito.mockConstruction(BeautyController.class,
                Mockito.withSettings().defaultAnswer(Mockito.CALLS_REAL_METHODS),
                (mock, ctx) -> Mockito.doReturn(true).when(mock).isAnyFeatureAuthorized())) {
            return new XmagicApi(context, resDir, listener);
        }
    }

    /** The same on a new resource folder of tmp; the error listener's codes go to codes. */
    public static XmagicApi licensedApi(TemporaryFolder tmp, List<Integer> codes) throws IOException {
        // Every error code the listener receives is appended to codes, in order.
        return licensedApi(RuntimeEnvironment.getApplication(), makeResDir(tmp.newFolder()).getPath(), (msg, code) -> codes.add(code));
    }

    /** The engine stand-in's log lines that start with the given call, e.g. "CameraConfig.setConfigData". */
    public static List<String> engineCalls(String call) {
        List<String> lines = new ArrayList<>();
        // Reads Robolectric's captured log, which grows for the whole test unless ShadowLog.clear
        // is called. Matching is by prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LightEngineStub")) {
            if (item.msg.startsWith(call)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
