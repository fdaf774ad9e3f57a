/*
 * Drives setEffect in its three forms, through XmagicApi and directly through XmagicApiImpl, and
 * then confirms what reached the engine by searching the call lines recorded by
 * TestSupport.engineCalls. Effects are queued and applied only on the next process call, so each
 * test sets effects, calls process, and then inspects the latest matching engine line. Each test
 * gets a fresh licensed api and impl, and they share the codes list that the api's listener fills.
 * Usage reporting is suppressed in setUp and resumed in tearDown.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.xmagic.implement.DataReportManager;
import com.tencent.xmagic.implement.XmagicApiImpl;

import org.draletro.device.OfflineConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** setEffect(name, ...), setEffect(XmagicEffect) and setEffect(List): from XmagicApi to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmagicApiSetEffectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Error codes delivered to the api's listener. Tests expect it to stay empty, or to hold
     * exactly the failures that process reports later.
     */
    private final List<Integer> codes = new ArrayList<>();
    private XmagicApi api;
    private XmagicApiImpl impl;

    /**
     * Reads the package-visible impl field, so tests can call XmagicApiImpl directly and get its
     * int codes; XmagicApi.setEffect(name, ...) gives only a boolean.
     */
    public static XmagicApiImpl impl(XmagicApi api) {
        return api.impl;
    }

    /** An asset folder holding the given template.json. */
    public static String asset(TemporaryFolder tmp, String name, String template) throws IOException {
        // Creates tmp/name/template.json and returns the folder path, which is what setEffect
        // takes as an asset; a folder without template.json is refused with -30040.
        return TestSupport.write(new File(tmp.newFolder(name), "template.json"), template).getParent();
    }

    /** The last engine line of that call that holds every given text, or null. */
    public static String last(String call, String... parts) {
        // The loop keeps overwriting found, so the latest matching line wins. Matching is plain
        // substring containment, so a part can be a fragment such as "lut.intensity=0.6".
        String found = null;
        for (String line : TestSupport.engineCalls(call)) {
            if (Arrays.stream(parts).allMatch(line::contains)) {
                found = line;
            }
        }
        return found;
    }

    @Before
    public void setUp() throws IOException {
        DataReportManager.beginSuppress(); // no usage report (network) from these tests
        // Each test gets a new licensed api that shares this test's tmp folder and codes list.
        api = TestSupport.licensedApi(tmp, codes);
        impl = impl(api);
    }

    @After
    public void tearDown() {
        DataReportManager.endSuppress();
    }

    @Test
    public void effectsInEachFormReachTheEngineOnTheNextProcess() throws IOException {
        String motion = asset(tmp, "motion", "{}");
        assertTrue(api.setEffect("smooth.smooth", 50, null, null));
        assertEquals(0, api.setEffect(new XmagicEffect("lut", 60, "/res/lut.png", null)));
        assertEquals(0, api.setEffect(Arrays.asList(new XmagicEffect("motion", 0, motion, null))));
        assertEquals(null, last("CameraConfig.setConfigData", "smooth.smooth")); // effects wait for a frame

        // The first process call applies all three queued effects at once.
        api.process(7, 720, 1280);
        // A strength of 50 arrives as 0.5 (50 / 100), and the smoothing type tag is sent with it;
        // the lut's 60 likewise becomes 0.6.
        assertNotNull(last("CameraConfig.setConfigData", "smooth.smooth=0.5", "smooth_type_from_external=v7"));
        assertNotNull(last("CameraConfig.setConfigData", "lut.src=/res/lut.png", "lut.intensity=0.6"));
        assertNotNull(last("LightEngine.setAssetForCamera", "LightAsset(" + motion + ")"));
        // Loading the motion asset also sends makeup.strength=1.0, even though the effect was set
        // with strength 0.
        assertNotNull(last("CameraController.setAssetData", "makeup.strength=1.0"));
        assertEquals(List.of(), codes);
    }

    @Test
    public void normalModeMapsBasicV7NamesAndRefusesSkinRetouch() {
        // Switches to the normal mode, where basicV7 names are mapped onto engine keys and both
        // skin retouch names are refused with -30030.
        impl.enableHighPerformance();
        try {
            assertEquals(0, impl.setEffect("basicV7.thinFace", 50, null, null));
            assertEquals(-30030, impl.setEffect("beauty.skinRetouch", 50, null, null));
            assertEquals(-30030, impl.setEffect("beauty.skinRetouchAI", 50, null, null));
            api.process(7, 720, 1280);
            // basicV7.thinFace at 50 arrives as stretch.thinFace=0.5, and the refused retouch
            // never reaches the engine.
            assertNotNull(last("CameraConfig.setConfigData", "stretch.thinFace=0.5"));
            assertEquals(null, last("CameraConfig.setConfigData", "beauty.skinRetouch=0.5"));
        } finally {
            OfflineConfig.setPhonePerfLevel(-1); // NORMAL pinned the shared perf level; PRO leaves it free
        }
    }

    @Test
    public void lutMotionAndMakeupRules() throws IOException {
        String makeup = asset(tmp, "makeup", "{}");
        // A folder with no template.json is refused synchronously with -30040, not later on
        // process.
        assertEquals(-30040, impl.setEffect("motion", 0, tmp.newFolder("noTemplate").getPath(), null));
        assertEquals(0, impl.setEffect("lut", 0, "/res/lut.png", null));
        // The strength 80 becomes makeup.strength=0.8, and the extra makeupLutStrength of 40
        // becomes lutStrength=0.4.
        assertEquals(0, impl.setEffect("makeup", 80, makeup, Map.of("makeupLutStrength", "40")));
        api.process(7, 720, 1280);
        // A lut at strength 0 is cleared: its source goes out empty, which "lut.src=," matches,
        // and its intensity goes out as 0.0.
        assertNotNull(last("CameraConfig.setConfigData", "lut.src=,", "lut.intensity=0.0"));
        assertNotNull(last("LightEngine.setAssetForCamera", "LightAsset(" + makeup + ")"));
        assertNotNull(last("CameraController.setAssetData", "makeup.strength=0.8"));
        assertNotNull(last("CameraController.setAssetData", "makeup.lutStrength=0.4"));

        String overlay = asset(tmp, "overlay", "{}");
        // mergeWithCurrentMotion loads the new asset on top of the active makeup asset, so the
        // camera gets a merged asset named after the makeup path.
        assertEquals(0, impl.setEffect("motion", 0, overlay, Map.of("mergeWithCurrentMotion", "true")));
        api.process(7, 720, 1280);
        assertNotNull(last("LightEngine.setAssetForCamera", "LightAsset(" + makeup + " (merged))"));
        // Every LightAssetDataContext made so far has a matching release.
        assertEquals(TestSupport.engineCalls("LightAssetDataContext.make").size(),
                TestSupport.engineCalls("LightAssetDataContext.release").size());
    }

    @Test
    public void segmentationRulesAndErrorCodes() throws IOException {
        String seg = asset(tmp, "seg", "{}");
        // A real 4x6 PNG on disk, used below as the custom background image.
        File png = new File(tmp.getRoot(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String bg = png.getPath();
        // Each of these refusals is returned synchronously: custom_background without bgType gives
        // -30060, without bgPath -30070, a missing image -20020, and an unknown segType -30050.
        assertEquals(-30060, impl.setEffect("segmentation", 0, seg, Map.of("segType", "custom_background", "bgPath", bg)));
        assertEquals(-30070, impl.setEffect("segmentation", 0, seg, Map.of("segType", "custom_background", "bgType", "0")));
        assertEquals(-20020, impl.setEffect("segmentation", 0, seg,
                Map.of("segType", "custom_background", "bgType", "0", "bgPath", bg + ".missing")));
        assertEquals(-30050, impl.setEffect("segmentation", 0, seg, Map.of("segType", "other")));

        assertEquals(0, impl.setEffect("segmentation", 50, seg, Map.of("segType", "blur_background")));
        api.process(7, 720, 1280);
        assertNotNull(last("CameraController.setAssetData", "seg_blur.strength="));
        // Blur background also lists BG_SEG_AGENT among the config's pre-init agents.
        assertNotNull(last("CameraConfig.setPreInitAgents", "BG_SEG_AGENT"));

        assertEquals(0, impl.setEffect("segmentation", 0, seg, Map.of("segType", "custom_background", "bgType", "0", "bgPath", bg)));
        api.process(7, 720, 1280);
        assertNotNull(last("LightAsset.Load", seg + ", null, 0, 1, " + bg + ", 0, 0")); // the asset base is the image
        assertEquals(List.of(), codes);

        assertEquals(0, impl.setEffect("segmentation", 0, seg, Map.of("segType", "green_background", "bgType", "0", "bgPath", bg)));
        assertEquals(0, impl.setEffect("beauty.basic.segmentation", 0, seg, Map.of("segType", "other")));
        api.process(7, 720, 1280);
        // Both effects above were accepted when set but fail during process, so their errors,
        // -20000 then -20110, arrive only through the listener.
        assertEquals(List.of(-20000, -20110), codes);
    }

    @Test
    public void commandEffectsReachTheEngine() throws IOException {
        // The template declares entities 3 and 4 under the names that the replacement JSON uses,
        // so those identifiers can be resolved to entity ids.
        String duet = asset(tmp, "duet", "{\"entities\":[{\"id\":3,\"name\":\"TAV_Obj_Back\"},{\"id\":4,\"name\":\"TAV_Obj_Front\"}]}");
        impl.setEffect("motion", 0, duet, null);
        api.process(7, 720, 1280);
        String images = "[{\"identifier\":\"TAV_Obj_Back\",\"data\":{\"type\":\"Image\",\"n\":1}},"
                + "{\"identifier\":\"TAV_Obj_Front\",\"data\":{\"type\":\"Image\",\"n\":2}}]";
        // Each command effect carries its payload in the extras map, and none of them reaches the
        // engine until the process calls below.
        impl.setEffect("duet.image.replace", 0, null, Map.of("duet.image.replace.json", images));
        impl.setEffect("asset.input", 0, null, Map.of("asset.input.json", "{\"in\":1}"));
        impl.setEffect("entity.component", 0, null, Map.of("entity.component.json", "[]"));
        impl.setEffect("update.background.transform", 0, null, Map.of("rotationZ", "90"));
        impl.setEffect("flush.time", 0, null, Map.of("seek.time.us", "5000000"));
        impl.setEffect("timeline.pause", 1, null, null);
        api.process(7, 720, 1280);
        api.process(7, 720, 1280);

        // Each replacement resolves its identifier to the template's entity id: TAV_Obj_Back to 3
        // and TAV_Obj_Front to 4.
        assertNotNull(last("CameraController.updateComponent", "3, {\"type\":\"Image\",\"n\":1}"));
        assertNotNull(last("CameraController.updateComponent", "4, {\"type\":\"Image\",\"n\":2}"));
        assertNotNull(last("CameraController.updateResource", "{\"in\":1}"));
        assertNotNull(last("CameraConfig.setConfigData", "entity.component.json=[]"));
        // A rotationZ of 90 becomes a quaternion z component of about -0.7071 (sin 45°, negated)
        // on the background entity, which is then marked dirty.
        assertNotNull(last("CameraConfig.setConfigData", "xmagic_bg_identifier", "\"z\":-0.7071", "entity.component.dirty=1"));
        List<String> samples = TestSupport.engineCalls("VideoOutput.readSample");
        // the seek sets the time and the pause holds it on the next frame
        assertEquals(List.of("VideoOutput.readSample 5000000", "VideoOutput.readSample 5000000"),
                samples.subList(samples.size() - 2, samples.size()));
    }

    @Test
    public void refusalsAndListsOfEffects() throws IOException {
        // An effect with an empty name and an empty list are each refused with -30000.
        assertEquals(-30000, api.setEffect(new XmagicEffect("", 10, null, null)));
        assertEquals(-30000, api.setEffect(new ArrayList<>()));
        List<XmagicEffect> effects = Arrays.asList(new XmagicEffect("smooth.smooth", 40, null, null),
                new XmagicEffect("motion", 0, tmp.newFolder("bad").getPath(), null), new XmagicEffect(null, 0, null, null),
                new XmagicEffect("smooth.rosy", 30, null, null));
        // The call returns -30040 for the folder without a template, yet both smoothing items
        // still reach the engine, including the one after the null-named item.
        assertEquals(-30040, api.setEffect(effects));
        api.process(7, 720, 1280);
        assertNotNull(last("CameraConfig.setConfigData", "smooth.smooth=0.4", "smooth.rosy=0.3"));

        // After onDestroy every form of setEffect is refused: the boolean form returns false and
        // the int forms return -10110.
        api.onDestroy();
        assertFalse(api.setEffect("smooth.smooth", 50, null, null));
        assertEquals(-10110, api.setEffect(new XmagicEffect("smooth.smooth", 50, null, null)));
        assertEquals(-10110, impl.setEffect("smooth.smooth", 50, null, null));
    }
}
