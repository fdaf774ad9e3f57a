/*
 * Tests a licensed XmagicApi frame by frame: when process starts the engine and with what size and
 * defaults, sync mode, held feature switches, first-frame downscaling, zoom, per-frame errors,
 * bitmap processing, texture export and destroy. Before each test, reports are suppressed and a
 * fresh api collects its listener error codes in codes. Results come from engine log lines, parsed
 * by configs, or from private fields read by field. field and node are static and package-visible,
 * so XmagicApiCallbacksTest reuses them.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.xmagic.implement.DataReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** process(texture), process(bitmap), export, scaling, sync, switches, errors and destroy, through a real XmagicApi. */
@RunWith(RobolectricTestRunner.class)
public class XmagicApiFramesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the api's error listener in the order errors are raised.
     */
    final List<Integer> codes = new ArrayList<>();
    XmagicApi api;

    @Before
    public void begin() throws Exception {
        DataReportManager.beginSuppress(); // usage reports stay local (no upload thread) until endSuppress
        api = TestSupport.licensedApi(tmp, codes);
    }

    @After
    public void end() {
        DataReportManager.endSuppress();
    }

    /** A private field of o or of its superclasses. */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search starts at the runtime
        // class and moves up. NoSuchFieldException is rethrown once the class without a
        // superclass, Object, also lacks the name.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reads impl, then its lightNode.
     */
    static Object node(XmagicApi api) throws Exception {
        return field(field(api, "impl"), "lightNode");
    }

    /** The texture the engine renders into. */
    static int engineTexture(XmagicApi api) throws Exception {
        // Element 0 of textureIds is the texture that process returns when no later stage changes
        // the output.
        return ((int[]) field(node(api), "textureIds"))[0];
    }

    /** The maps the engine was given with setConfigData, in order. */
    static List<Map<String, String>> configs() {
        // Turns each "CameraConfig.setConfigData {k=v, k=v}" line into a map by dropping the
        // braces, splitting on ", " and cutting each pair at its first '='. For example, "{a=1,
        // b=true}" gives a to "1" and b to "true".
        List<Map<String, String>> maps = new ArrayList<>();
        for (String line : TestSupport.engineCalls("CameraConfig.setConfigData {")) {
            Map<String, String> map = new HashMap<>();
            for (String kv : line.substring(line.indexOf('{') + 1, line.length() - 1).split(", ")) {
                map.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            maps.add(map);
        }
        return maps;
    }

    @Test
    public void processStartsEngineAtInputSizeWithDefaultsOnce() throws Exception {
        // A zero or negative size returns the input texture and creates no engine surface.
        assertEquals(7, api.process(7, 0, 720));
        assertEquals(7, api.process(7, 1280, -1));
        assertTrue(TestSupport.engineCalls("LightSurface.makeFromTexture").isEmpty());

        api.setEffect(new XmagicEffect("smooth.smooth", 50, null, null));
        int out = api.process(7, 1280, 720);
        assertEquals(engineTexture(api), out);
        // The first valid frame creates the surface at the input size.
        assertTrue(TestSupport.engineCalls("LightSurface.makeFromTexture").get(0).endsWith("1280x720, false"));
        assertEquals(List.of("CameraConfig.setCameraTexture 7, 1280x720, ROTATION_0, TopLeft"),
                TestSupport.engineCalls("CameraConfig.setCameraTexture"));
        // The first config carrying beauty.lips.enable is the defaults map.
        Map<String, String> first = configs().stream().filter(m -> m.containsKey("beauty.lips.enable")).findFirst().get();
        for (String key : XmagicConstant.BeautyConstant.BEAUTY_EFF_KEYS) {
            // Strength 50 is sent as "0.5", that is 50 / 100; every other beauty key is sent as
            // "0.0".
            assertEquals(key, key.equals("smooth.smooth") ? "0.5" : "0.0", first.get(key));
        }
        assertEquals("false", first.get("beauty.lips.enable"));
        assertEquals("false", first.get("beauty.eyesMakeup.eyewocan.enable"));

        api.process(7, 1280, 720);
        api.process(7, 1280, 720);
        // Later frames do not send the defaults again.
        assertEquals(1, configs().stream().filter(m -> m.containsKey("beauty.lips.enable")).count());
    }

    @Test
    public void setSyncModeSyncsTwoFrames() {
        // Sync mode is switched on once and stays on for two frames. The third frame sends false.
        api.setSyncMode(true, 2);
        api.process(7, 1280, 720);
        api.process(7, 1280, 720);
        assertEquals(List.of("CameraConfig.setSyncMode true"), TestSupport.engineCalls("CameraConfig.setSyncMode"));
        api.process(7, 1280, 720);
        assertEquals(List.of("CameraConfig.setSyncMode true", "CameraConfig.setSyncMode false"),
                TestSupport.engineCalls("CameraConfig.setSyncMode"));
    }

    @Test
    public void setFeatureEnableDisableHoldsSwitchesUntilFrameTwo() {
        api.setFeatureEnableDisable("ai.skin.retouch.enable", true);
        api.setFeatureEnableDisable("auto_beauty_switch", true);
        api.setFeatureEnableDisable("enableBackBrightnessDetect", true);
        api.process(7, 1280, 720);
        Map<String, String> frame1 = configs().get(configs().size() - 1);
        // ai.faceStaticFeature.enable is never set by the test, but it comes out true on frame 1
        // along with auto_beauty_switch.
        assertEquals("true", frame1.get("auto_beauty_switch"));
        assertEquals("true", frame1.get("ai.faceStaticFeature.enable"));
        // These two switches are held back on frame 1.
        assertFalse(frame1.containsKey("ai.skin.retouch.enable"));
        assertFalse(frame1.containsKey("enableBackBrightnessDetect"));

        api.setFeatureEnableDisable("ai.segmentation.faceBlock.enable", false);
        // The clear leaves only frame 2's lines in the log.
        ShadowLog.clear();
        api.process(7, 1280, 720);
        // Sent at the end of frame 2, after the frame's own calls.
        List<String> frame2 = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LightEngineStub")) {
            frame2.add(item.msg);
        }
        // The held switches go out last, after the frame's other engine calls.
        assertTrue(frame2.get(frame2.size() - 1).startsWith("CameraConfig.setConfigData"));
        Map<String, String> switches = configs().get(configs().size() - 1);
        assertEquals("true", switches.get("ai.skin.retouch.enable"));
        assertEquals("false", switches.get("ai.segmentation.faceBlock.enable"));

        api.setFeatureEnableDisable("ai.skin.retouch.enable", false);
        ShadowLog.clear();
        api.process(7, 1280, 720);
        // After frame 2, a change is sent alone as a one-key map in a single call.
        assertEquals(List.of(Map.of("ai.skin.retouch.enable", "false")), configs());
    }

    @Test
    public void firstFrameDownscaleRendersHalfAndBlitsBack() throws Exception {
        api.setFeatureEnableDisable("first.frame.downscale", true);
        int out = api.process(7, 1280, 720);
        // The first frame renders at half size: 1280x720 becomes 640x360.
        assertTrue(TestSupport.engineCalls("LightSurface.makeFromTexture").get(0).endsWith("640x360, false"));
        assertEquals(List.of("CameraConfig.setCameraTexture 7, 640x360, ROTATION_0, TopLeft"),
                TestSupport.engineCalls("CameraConfig.setCameraTexture"));
        // impl.textureBlitter.blitter scales the half-size result back, and its output texture at
        // 1280x720 is what process returned.
        Object blit = field(field(field(api, "impl"), "textureBlitter"), "blitter");
        assertEquals(((int[]) field(blit, "outTexture"))[0], out);
        assertEquals(1280, field(blit, "outWidth"));
        assertEquals(720, field(blit, "outHeight"));

        assertEquals(engineTexture(api), api.process(7, 1280, 720));
        // The second frame renders at full size, resizing the surface once.
        assertEquals(List.of("LightSurface.updateSize 1280x720"), TestSupport.engineCalls("LightSurface.updateSize"));
    }

    @Test
    public void setOutputTextureKeepRatioZoomsThroughGlProcessor() throws Exception {
        api.setOutputTextureKeepRatio(0.5f);
        int out = api.process(7, 1280, 720);
        // With a ratio of 0.5, process returns glProcessor's output texture, not the engine
        // texture, and the width stays 1280.
        Object zoom = field(field(api, "impl"), "glProcessor");
        assertEquals(((int[]) field(zoom, "outTexture"))[0], out);
        assertNotEquals(engineTexture(api), out);
        assertEquals(1280, field(zoom, "outWidth"));

        api.setOutputTextureKeepRatio(0.01f);
        // 0.01 is rejected, so the ratio stays at 0.5 and the zoomed output remains.
        assertEquals(0.5f, field(field(api, "impl"), "scaleRatio"));
        assertEquals(out, api.process(7, 1280, 720));
        api.setOutputTextureKeepRatio(1.7f);
        // 1.7 is stored as 1.0, and the output goes back to the engine texture.
        assertEquals(1.0f, field(field(api, "impl"), "scaleRatio"));
        assertEquals(engineTexture(api), api.process(7, 1280, 720));
    }

    @Test
    public void getLatestProcessErrorIsFirstCodeOfLastFrame() throws Exception {
        // The motion folder holds only template.json, and bg.pag is an empty file.
        File motion = TestSupport.write(new File(tmp.getRoot(), "motion/template.json"), "{}").getParentFile();
        String pag = tmp.newFile("bg.pag").getPath();
        api.process(7, 1280, 720);
        assertEquals(0, api.getLatestProcessError());
        assertEquals(0, api.setEffect(new XmagicEffect("beauty.basic.segmentation", 0, null, null)));
        // Both calls return 0, so the errors appear only when a frame is processed.
        assertEquals(0, api.setEffect(new XmagicEffect("segmentation", 0, motion.getPath(),
                Map.of("segType", "green_background", "bgType", "0", "bgPath", pag))));
        api.process(7, 1280, 720);
        assertEquals(-20110, api.getLatestProcessError());
        // getLatestProcessError returns the first of the frame's codes, and the listener received
        // both codes in order.
        assertEquals(List.of(-20110, -20000), codes);
        api.process(7, 1280, 720);
        // The error is reset on each frame, so a frame without errors reads 0.
        assertEquals(0, api.getLatestProcessError());
    }

    @Test
    public void processBitmapReturnsBitmapOfInputSize() throws Exception {
        Bitmap in = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        Bitmap out = api.process(in, false);
        assertNotSame(in, out);
        assertEquals(64, out.getWidth());
        assertEquals(32, out.getHeight());
        // The engine got a texture of the bitmap's size.
        assertTrue(TestSupport.engineCalls("CameraConfig.setCameraTexture").get(0).contains(", 64x32,"));
        assertNull(api.process(null, false));

        // Built without licensedApi, the api returns the input bitmap itself.
        XmagicApi unlicensed = new XmagicApi(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), null);
        assertSame(in, unlicensed.process(in, false));
    }

    @Test
    public void exportCurrentTextureCallsBackOnceAfterNextFrame() {
        List<Bitmap> got = new ArrayList<>();
        api.exportCurrentTexture(got::add);
        // The callback waits for a frame.
        assertTrue(got.isEmpty());
        api.process(7, 1280, 720);
        assertEquals(1, got.size());
        assertEquals(1280, got.get(0).getWidth());
        assertEquals(720, got.get(0).getHeight());
        api.process(7, 1280, 720);
        // It fires once, with a bitmap at the frame's size, and not on later frames.
        assertEquals(1, got.size());
    }

    @Test
    public void onDestroyReleasesEngine() {
        api.process(7, 1280, 720);
        api.onDestroy();
        assertEquals(1, TestSupport.engineCalls("LightEngine.release").size());
        assertFalse(api.isInitialized());
        // After destroy, process returns the input texture and makes no new camera call, so the
        // count stays at 1.
        assertEquals(9, api.process(9, 1280, 720));
        assertEquals(1, TestSupport.engineCalls("CameraConfig.setCameraTexture").size());
    }
}
