package com.tencent.xmagic.implement;

import static com.tencent.xmagic.XmagicApiSetEffectTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.XmagicApiSetEffectTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** setEffect("light.makeup", strength, folder, extraInfo): a makeup package applied through TEMakeupHelper. */
@RunWith(RobolectricTestRunner.class)
public class LightMakeupTest {
    /**
     * The alphas are picked so the products come out exact: strength 80 × 0.5 = 40, sent as 0.4,
     * and lut strength 80 × 0.25 = 20, sent as 0.2.
     */
    private static final String TWO_ITEMS = "[{\"effectName\":\"beauty.faceFeatureRedCheek\",\"alpha\":0.5,\"resourcePath\":\"cheek.png\"},"
            + "{\"effectName\":\"lut\",\"alpha\":0.25,\"resourcePath\":\"lut.png\"}]";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<Integer> codes = new ArrayList<>();
    private XmagicApi api;

    @Before
    public void setUp() throws IOException {
        // This is paired with endSuppress in tearDown, so reports made by the effect calls are not
        // stored while these tests run.
        DataReportManager.beginSuppress();
        api = TestSupport.licensedApi(tmp, codes);
    }

    @After
    public void tearDown() {
        DataReportManager.endSuppress();
    }

    /**
     * A null makeupJson gives a folder with no makeup.json, and "" gives an empty one; these are
     * the two package errors checked below.
     */
    private String pack(String name, String makeupJson) throws IOException {
        File folder = tmp.newFolder(name);
        if (makeupJson != null) {
            TestSupport.write(new File(folder, "makeup.json"), makeupJson);
        }
        return folder.getPath();
    }

    @Test
    public void eachItemOfThePackageIsAppliedAtStrengthTimesAlpha() throws IOException {
        String folder = pack("pack", TWO_ITEMS);
        // The lut item takes makeupLutStrength (0 when the app gives none), the others the strength
        assertTrue(api.setEffect("light.makeup", 80, folder, Map.of("makeupLutStrength", "80")));
        // The effect settings reach the engine only when a frame is processed.
        api.process(7, 720, 1280);
        assertNotNull(last("CameraConfig.setConfigData", "beauty.faceFeatureRedCheek=0.4",
                "beauty.makeupMultiply.multiplyMask=" + folder + "/cheek.png", "beauty.makeupMultiply.enable=true"));
        assertNotNull(last("CameraConfig.setConfigData", "lut.src=" + folder + "/lut.png", "lut.intensity=0.2"));
        assertEquals(List.of(), codes);
    }

    @Test
    public void packageErrorsStrengthOverridesAndReset() throws IOException {
        XmagicApiImpl impl = XmagicApiSetEffectTest.impl(api);
        // A folder without makeup.json gives -30010, and an empty makeup.json gives -30020.
        assertEquals(-30010, impl.setEffect("light.makeup", 80, pack("none", null), null));
        assertEquals(-30020, impl.setEffect("light.makeup", 80, pack("empty", ""), null));

        String folder = pack("pack", TWO_ITEMS);
        // makeupLutStrength sets the lut's strength, an item's own name sets that item's
        assertEquals(0, impl.setEffect("light.makeup", 80, folder,
                Map.of("makeupLutStrength", "40", "beauty.faceFeatureRedCheek", "20")));
        api.process(7, 720, 1280);
        // The item override 20 × alpha 0.5 = 10, sent as 0.1; makeupLutStrength 40 × alpha 0.25 =
        // 10, also 0.1.
        assertNotNull(last("CameraConfig.setConfigData", "beauty.faceFeatureRedCheek=0.1"));
        assertNotNull(last("CameraConfig.setConfigData", "lut.intensity=0.1"));

        // An empty folder path clears the makeup. The next frame sends 0.0 for every makeup key,
        // not only the two keys this package set.
        assertEquals(0, impl.setEffect("light.makeup", 80, "", null));
        // Calls are counted first, so only the reset frame's calls are checked.
        int before = TestSupport.engineCalls("CameraConfig.setConfigData").size();
        api.process(7, 720, 1280);
        List<String> sent = TestSupport.engineCalls("CameraConfig.setConfigData");
        String reset = String.join("\n", sent.subList(before, sent.size()));
        for (String off : new String[]{"beauty.makeupLip.strength=0.0", "beauty.faceFeatureRedCheek=0.0", "beauty.faceFeatureSoftlight=0.0",
                "eyeShadow=0.0", "eyeLiner=0.0", "eyelash=0.0", "eyeSequins=0.0", "eyebrow=0.0", "eyeball=0.0", "eyelids=0.0",
                "eyewocan=0.0", "lut.intensity=0.0"}) {
            assertTrue(off, reset.contains(off));
        }
    }
}
