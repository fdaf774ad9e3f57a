/*
 * Checks setBundleToLightEngine. It copies each named bundle into the resource folder on a
 * separate thread, answers with one success flag per key through a listener, and passes each
 * copied model's source path to CameraConfig.setLightAIModelPath. If no frame has been processed
 * yet, that hand-on waits for the first process call. After the first frame it happens at once.
 * The copy helper turns the asynchronous listener into a blocking result.
 */
package com.tencent.xmagic.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BundleToLightEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setBundleToLightEngineCopiesTheBundleAndHandsItOnAtTheFirstFrame() throws Exception {
        File res = TestSupport.makeResDir(tmp.newFolder("res"));
        XmagicApi api = TestSupport.licensedApi(RuntimeEnvironment.getApplication(), res.getPath(), null);
        // The bundle is the Hand.bundle folder, not the file inside it. Its name is kept when it
        // is copied under light_assets/models.
        File bundle = TestSupport.write(new File(tmp.getRoot(), "dl/Hand.bundle/hand.bin"), "hand").getParentFile();
        // The engine receives the source path, not the copied path, followed by the key.
        String handedOn = "CameraConfig.setLightAIModelPath " + bundle + ", HAND_AGENT";

        assertEquals(Collections.singletonMap("HAND_AGENT", true), copy(api, Collections.singletonMap("HAND_AGENT", bundle.getPath()), res));
        assertTrue(new File(res, "light_assets/models/Hand.bundle/hand.bin").isFile());
        // Before any frame, the copy is done but nothing has been handed to the engine.
        assertEquals(List.of(), TestSupport.engineCalls(handedOn));
        api.process(7, 720, 1280);
        // The first frame hands the bundle on exactly once.
        assertEquals(List.of(handedOn), TestSupport.engineCalls(handedOn));
    }

    @Test
    public void bundlesAfterTheFirstFrameAndTheirResults() throws Exception {
        File res = TestSupport.makeResDir(tmp.newFolder("res"));
        XmagicApi api = TestSupport.licensedApi(RuntimeEnvironment.getApplication(), res.getPath(), null);
        // A frame has already run, so the bundles copied below must be handed on without another
        // process call.
        api.process(7, 720, 1280);
        File engine3d = tmp.newFolder("ace");
        // These three folders make up a complete 3D engine bundle. Their files are copied straight
        // under light_assets.
        for (String dir : new String[]{"custom-material-buildin-shaders", "material-prebuild", "sticker3d"}) {
            TestSupport.write(new File(engine3d, dir + "/" + dir + ".bin"), dir);
        }
        File partial3d = tmp.newFolder("ace2", "sticker3d");
        Map<String, String> bundles = new HashMap<>();
        bundles.put("Ace_3d_Engine", engine3d.getPath());
        // An empty file given as a bundle must fail, so its entry is false. The other key still
        // succeeds in the same call.
        bundles.put("BODY_AGENT", TestSupport.write(new File(tmp.getRoot(), "body.zip"), "").getPath());
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("Ace_3d_Engine", true);
        expected.put("BODY_AGENT", false);

        assertEquals(expected, copy(api, bundles, res));
        assertTrue(new File(res, "light_assets/material-prebuild/material-prebuild.bin").isFile());
        assertEquals(List.of("CameraConfig.setLightAIModelPath " + engine3d + ", Ace_3d_Engine"),
                TestSupport.engineCalls("CameraConfig.setLightAIModelPath " + engine3d));
        // One of the three folders missing: the 3D engine entry is false.
        assertEquals(Collections.singletonMap("Ace_3d_Engine", false),
                copy(api, Collections.singletonMap("Ace_3d_Engine", partial3d.getParent()), res));
    }

    /** Calls setBundleToLightEngine into res and waits for the listener, which runs on the copy thread. */
    private static Map<String, Boolean> copy(XmagicApi api, Map<String, String> bundles, File res) throws InterruptedException {
        // Capacity 1 fits the single map the listener delivers.
        BlockingQueue<Map<String, Boolean>> results = new ArrayBlockingQueue<>(1);
        api.setBundleToLightEngine(bundles, res.getPath(), results::add);
        // If the listener never runs within 10 seconds, poll gives null and the caller's
        // assertEquals fails.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
