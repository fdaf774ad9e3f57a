/*
 * Checks the two ways of copying AI model folders into the light_assets folder of a resource
 * directory. The first copies from a downloaded folder and the second from the app's assets.
 * Success answers 0. A missing source folder or a null context answers -1. An app that lacks one
 * of the expected asset folders answers -2, after the folders listed before it have been copied.
 * withAssets builds a small apk and serves it through a Context, so the asset copy reads real
 * packaged entries.
 */
package com.tencent.xmagic.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AiModeFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addAiModeFilesCopiesTheTreeIntoLightAssets() throws Exception {
        File src = tmp.newFolder("download");
        // A nested file under models/ must keep its whole relative path below light_assets.
        TestSupport.write(new File(src, "models/LightHandModel.bundle/hand.bin"), "hand");
        File res = tmp.newFolder("res");
        assertEquals(0, XmagicApi.addAiModeFiles(src.getPath(), res.getPath()));
        assertEquals("hand", FileUtil.readFile(res + "/light_assets/models/LightHandModel.bundle/hand.bin"));
    }

    @Test
    public void addAiModeFilesFromAssetsCopiesTheAppAssetFolders() throws Exception {
        // Every expected folder name is packaged, so the copy must succeed completely.
        String[] names = XmagicResourceUtil.AI_MODE_DIR_NAMES;
        Context context = withAssets(names);
        File res = tmp.newFolder("res");
        assertEquals(0, XmagicApi.addAiModeFilesFromAssets(context, res.getPath()));
        // A packaged folder's contents land directly in light_assets, without the folder name. The
        // file's text is the folder name because of how withAssets writes it.
        assertEquals("LightCore", FileUtil.readFile(res + "/light_assets/LightCore.txt"));
        assertEquals("LightCore", FileUtil.readFile(res + "/light_assets/sub/LightCore.txt"));
        // The benchmark folder is the exception and keeps its own folder name under light_assets.
        assertEquals("benchmark", FileUtil.readFile(res + "/light_assets/benchmark/benchmark.txt"));
    }

    @Test
    public void aiModeCopiesGiveTheirCodes() throws Exception {
        File bench = tmp.newFolder("benchmark");
        TestSupport.write(new File(bench, "bench.json"), "{}");
        File res = tmp.newFolder("res");
        // A source folder named benchmark is copied into light_assets/benchmark. It is not
        // flattened into light_assets.
        assertEquals(0, XmagicApi.addAiModeFiles(bench.getPath(), res.getPath()));
        assertTrue(new File(res, "light_assets/benchmark/bench.json").isFile());
        assertFalse(new File(res, "light_assets/bench.json").exists());
        assertEquals(-1, XmagicApi.addAiModeFiles(new File(tmp.getRoot(), "missing").getPath(), res.getPath()));

        assertEquals(-1, XmagicApi.addAiModeFilesFromAssets(null, res.getPath()));
        // The app lacks the last folder (benchmark): the ones before it are copied, then -2.
        Context partial = withAssets(XmagicResourceUtil.LIGHT_3D_PLUGIN, XmagicResourceUtil.LIGHT_CORE,
                XmagicResourceUtil.LIGHT_HAND_PLUGIN, XmagicResourceUtil.LIGHT_BODY_PLUGIN, XmagicResourceUtil.LIGHT_SEGMENT_PLUGIN);
        File res2 = tmp.newFolder("res2");
        // The segment plugin folder is listed before the missing benchmark folder, so its file
        // must exist even though the call answers -2.
        assertEquals(-2, XmagicApi.addAiModeFilesFromAssets(partial, res2.getPath()));
        assertTrue(new File(res2, "light_assets/LightSegmentPlugin.txt").isFile());
    }

    /**
     * The app as packaged: an apk holding assets/NAME/NAME.txt and assets/NAME/sub/NAME.txt for each folder, read
     * by Robolectric's AssetManager. The folder entry sub/ comes first, as Robolectric also lists nested names.
     */
    private Context withAssets(String... folders) throws Exception {
        // The temporary file is filled as a zip and then read as an apk.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : folders) {
                // Each folder gets three entries: a top-level text file, a sub/ directory entry
                // and a text file inside sub/.
                for (String entry : new String[]{name + "/" + name + ".txt", name + "/sub/", name + "/sub/" + name + ".txt"}) {
                    zip.putNextEntry(new ZipEntry("assets/" + entry));
                    // A directory entry has no body. A text file holds the folder name, which is
                    // the text the tests read back.
                    zip.write(entry.endsWith("/") ? new byte[0] : name.getBytes("UTF-8"));
                    zip.closeEntry();
                }
            }
        }
        // A fresh AssetManager sees only this apk, so no assets of the real app take part.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden. Every other call goes to the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
