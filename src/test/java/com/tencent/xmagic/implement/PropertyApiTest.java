/*
 * Exercises the property path of the API implementation from several sides. Properties are queued
 * through setProperties, addProperty and addProperties, and nothing reaches the engine until
 * api.process runs a frame. Each test then reads the recorded engine calls through last(...). The
 * same impl also runs the device-support and authorisation checks, custom events and the
 * high-performance mode. Every test shares one licensed api built in setUp, and data reports stay
 * suppressed from setUp until tearDown.
 */
package com.tencent.xmagic.implement;

import static com.tencent.xmagic.XmagicApiSetEffectTest.asset;
import static com.tencent.xmagic.XmagicApiSetEffectTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApiSetEffectTest;
import com.tencent.xmagic.XmagicProperty;
import com.tencent.xmagic.XmagicProperty.Category;

import org.draletro.device.OfflineConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The property API of XmagicEngine: setProperties, addProperty(ies), the checks, custom events, high performance. */
@RunWith(RobolectricTestRunner.class)
public class PropertyApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private XmagicApi api;
    private XmagicApiImpl impl;

    @Before
    public void setUp() throws IOException {
        // Report suppression is paired with endSuppress in tearDown, so no test in this class
        // stores report rows.
        DataReportManager.beginSuppress();
        api = TestSupport.licensedApi(tmp, new ArrayList<>());
        // impl is the implementation object behind api, and it is used for the calls that the
        // public interface does not expose.
        impl = XmagicApiSetEffectTest.impl(api);
    }

    @After
    public void tearDown() {
        DataReportManager.endSuppress();
    }

    /**
     * Builds a property by filling its public fields directly. Fields that are not passed stay at
     * their defaults.
     */
    private static <T> XmagicProperty<T> property(Category category, String id, String effKey, String resPath, T value) {
        XmagicProperty<T> property = new XmagicProperty<>();
        property.category = category;
        property.id = id;
        property.effKey = effKey;
        property.resPath = resPath;
        property.effValue = value;
        return property;
    }

    /**
     * Pairs the value shown to the user with the value sent to the engine. For example, value(50,
     * 0.5f) must reach the engine as smooth.smooth=0.5.
     */
    private static XmagicProperty.XmagicPropertyValues value(float display, float inner) {
        return new XmagicProperty.XmagicPropertyValues(display, inner);
    }

    @Test
    public void propertiesReachTheEngineOnTheNextFrame() throws IOException {
        String motion = asset(tmp, "motion", "{}");
        List<String> loads = new ArrayList<>();
        impl.setProperties(Arrays.asList(property(Category.BEAUTY, "", "smooth.smooth", null, value(50, 0.5f)),
                property(Category.LUT, "lut1", null, "/res/lut.png", value(60, 0.6f)),
                property(Category.MOTION, "motion1", null, motion, null)), (path, ok) -> loads.add(path + " " + ok));
        // The frame is 720 by 1280. The queued properties, including the default beauty values,
        // are applied during this call.
        api.process(7, 720, 1280);
        // the first frame also sends the default beauty values: the property's value must win over them
        assertTrue(last("CameraConfig.setConfigData", "smooth.smooth=").contains("smooth.smooth=0.5"));
        assertNotNull(last("CameraConfig.setConfigData", "lut.src=/res/lut.png", "lut.intensity=0.6"));
        assertNotNull(last("LightEngine.setAssetForCamera", "LightAsset(" + motion + ")"));
        // The motion asset is also expected to get a makeup strength of 1.0 when it is loaded.
        assertNotNull(last("CameraController.setAssetData", "makeup.strength=1.0"));
        // The load callback is expected to fire exactly once, with the motion path and true. The
        // BEAUTY and LUT entries give no callback.
        assertEquals(List.of(motion + " true"), loads);
    }

    @Test
    public void theLastValueOfAPropertySetBeforeAFrameWins() {
        impl.setProperties(Arrays.asList(property(Category.BEAUTY, "", "smooth.sharpen", null, value(30, 0.3f))), null);
        // Three writes to the same key before one frame: 0.3, then 0.55, then 0.8. Only the last
        // one may reach the engine.
        impl.addProperty(property(Category.BEAUTY, "", "smooth.sharpen", null, value(55, 0.55f)));
        impl.setProperties(Arrays.asList(property(Category.BEAUTY, "", "smooth.sharpen", null, value(80, 0.8f))), null);
        api.process(7, 720, 1280);
        assertTrue(last("CameraConfig.setConfigData", "smooth.sharpen=").contains("smooth.sharpen=0.8"));
    }

    @Test
    public void aGreenScreenKeyColorKeepsItsDecimalPointsInAnyLocale() throws IOException {
        String seg = asset(tmp, "seg", "{}");
        XmagicProperty.XmagicPropertyValues keyed = value(0, 0);
        // The key colour #00FF00 must become the channel fractions [0, 1, 0], each written with
        // six decimals.
        keyed.hashMapProperty = new HashMap<>(Map.of("keyColor", "#00FF00"));
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. Default-locale formatting would
        // therefore produce 0,000000, and the assertion below demands dots. The old locale is
        // restored in finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            impl.addProperty(property(Category.SEGMENTATION, "video_empty_segmentation", "bg.png", seg, keyed));
            api.process(7, 720, 1280);
        } finally {
            Locale.setDefault(locale);
        }
        assertNotNull(last("CameraController.setAssetData", "GreenScreenSetKeyColor={\"key_color\":[0.000000, 1.000000, 0.000000]}"));
    }

    @Test
    public void propertiesAreFilteredCheckedAndMapped() throws IOException {
        XmagicProperty<?> beauty = property(Category.BEAUTY, "", "basicV7.thinFace", null, value(30, 0.3f));
        // This motion asset lists the HAND_AGENT ability. The plain asset lists none, so only the
        // hand asset depends on the support map.
        XmagicProperty<?> hand = property(Category.MOTION, "hand", null, asset(tmp, "hand", "{\"abilities\":[\"HAND_AGENT\"]}"), null);
        XmagicProperty<?> plain = property(Category.MOTION, "plain", null, asset(tmp, "plain", "{}"), null);
        List<XmagicProperty<?>> list = Arrays.asList(beauty, hand, plain);
        // With HAND_AGENT marked unsupported, only the hand property must come out with isSupport
        // false. The beauty and plain properties stay true.
        impl.getDeviceSupportMap().put("HAND_AGENT", false);
        impl.checkDeviceSupport(list);
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(beauty.isSupport, hand.isSupport, plain.isSupport));
        beauty.isAuth = true;
        impl.checkBeautyAuthorization(list);
        assertFalse(beauty.isAuth); // no licence here

        // A beauty property with no effKey, and below a LUT with no resPath, must not send any
        // setting containing null. The KV entry is sent as key=value unchanged.
        impl.addProperty(property(Category.BEAUTY, "", null, null, value(10, 0.1f)));
        impl.addProperties(Arrays.asList(property(Category.LUT, "noPath", null, null, null),
                property(Category.KV, "", "custom.key", null, "on")));
        api.process(7, 720, 1280);
        assertNotNull(last("CameraConfig.setConfigData", "custom.key=on"));
        assertNull(last("CameraConfig.setConfigData", "null"));

        // In high-performance mode, the same beauty property must pin perf level 1. Its key
        // basicV7.thinFace must be sent as stretch.thinFace with its inner value 0.3.
        impl.enableHighPerformance();
        try {
            impl.addProperty(beauty);
            api.process(7, 720, 1280);
            assertNotNull(last("OfflineConfig.setPhonePerfLevel", "1"));
            assertNotNull(last("CameraConfig.setConfigData", "stretch.thinFace=0.3"));
        } finally {
            OfflineConfig.setPhonePerfLevel(-1); // NORMAL pinned the shared perf level; PRO leaves it free
        }
    }

    @Test
    public void customEventsGoToTheAssetAndAClickTouchesTheCentre() {
        // A click ignores its payload. It must produce one touch at the centre of the 720x1280
        // frame, that is (360, 640), and a touchPoint event at the normalised centre (0.5, 0.5).
        impl.sendCustomEvent("action.click.screen", "ignored");
        impl.sendCustomEvent("custom.event", "payload");
        // An event with an empty name is dropped and must never reach setAssetData.
        impl.sendCustomEvent("", "dropped");
        api.process(7, 720, 1280);
        assertNotNull(last("CameraController.updateTouchEvent", "[PointF(360.0, 640.0)], 720x1280"));
        assertNotNull(last("CameraController.setAssetData", "event.touchPoint={\"touchEvent\":\"100\",\"x\":0.5,\"y\":0.5}"));
        assertNotNull(last("CameraController.setAssetData", "custom.event=payload"));
        assertNull(last("CameraController.setAssetData", "dropped"));
    }
}
