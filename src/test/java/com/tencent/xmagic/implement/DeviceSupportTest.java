/*
 * Checks isDeviceSupport and isSupportBeauty against device abilities read from
 * light_assets/device_config.json in each api's resource folder. An asset folder whose
 * template.json lists abilities the device has is supported, one false ability refuses it, beauty
 * follows the OpenGL ability, and a plain file or missing path is refused. LightEffectNode reads
 * the device config once behind a static flag, which is cleared before each api is built and after
 * each test.
 */
package com.tencent.xmagic.implement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As in a fresh process, the next init reads the device from its own resource folder. */
    @After
    public void deviceReadAgain() throws Exception {
        rearm();
    }

    @Test
    public void isDeviceSupportTrueWhenTheDeviceHasEveryAbility() throws Exception {
        XmagicApi api = apiOnDevice("{\"OpenGL\": true, \"HAND_AGENT\": true}");
        assertTrue(api.isDeviceSupport(asset("[\"OpenGL\", \"HAND_AGENT\"]").getPath()));
    }

    @Test
    public void isSupportBeautyFollowsOpenGl() throws Exception {
        assertTrue(apiOnDevice("{\"OpenGL\": true}").isSupportBeauty());
    }

    @Test
    public void devicesLackingAnAbilityOrPathsThatAreNoAssetAreRefused() throws Exception {
        XmagicApi api = apiOnDevice("{\"OpenGL\": false, \"HAND_AGENT\": true, \"BODY_AGENT\": false}");
        assertFalse(api.isSupportBeauty());
        // HAND_AGENT is present but BODY_AGENT is false, and that one missing ability is enough to
        // refuse.
        assertFalse(api.isDeviceSupport(asset("[\"HAND_AGENT\", \"BODY_AGENT\"]").getPath()));
        File file = TestSupport.write(tmp.newFile(), "{}");
        // A plain file, even one holding JSON, is not an asset folder and is refused, as is a path
        // that does not exist.
        assertFalse(api.isDeviceSupport(file.getPath()));
        assertFalse(api.isDeviceSupport(new File(tmp.getRoot(), "missing").getPath()));
    }

    /** An api on a device whose abilities are deviceConfig (LightEffectNode reads them once per JVM: re-armed). */
    private XmagicApi apiOnDevice(String deviceConfig) throws Exception {
        File res = TestSupport.makeResDir(tmp.newFolder());
        // The config goes under light_assets inside the resource folder, where the next init reads
        // it.
        TestSupport.write(new File(res, "light_assets/device_config.json"), deviceConfig);
        // The flag is cleared right before init, so this config is used instead of one read for an
        // earlier api.
        rearm();
        return TestSupport.licensedApi(RuntimeEnvironment.getApplication(), res.getPath(), null);
    }

    private static void rearm() throws Exception {
        Field initialized = LightEffectNode.class.getDeclaredField("deviceSupportInitialized");
        initialized.setAccessible(true);
        // Clearing the flag makes the next init read device_config.json again.
        initialized.setBoolean(null, false);
    }

    private File asset(String abilities) throws Exception {
        File folder = tmp.newFolder();
        // template.json lists the abilities the asset needs under the abilities key.
        TestSupport.write(new File(folder, "template.json"), "{\"abilities\": " + abilities + "}");
        return folder;
    }
}
