/*
 * Checks how XmagicApi grades the device. The perf level set on OfflineConfig maps to a
 * DeviceLevel, the detail form adds the reason text, and a cached level outside 1 to 5 gives the
 * lowest level. XmagicEngine's cached perfLevel and OfflineConfig's reason are static, so they are
 * reset by reflection before and after each test.
 */
package com.tencent.xmagic.implement;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Pair;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.XmagicConstant.DeviceLevel;

import org.draletro.device.OfflineConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceLevelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A process not yet graded: the static state of the library and of the device stand-in. */
    @Before
    @After
    public void freshProcess() throws Exception {
        // -1 leaves the level ungraded, so the next getDeviceLevel grades again instead of reusing
        // an earlier test's level.
        setStatic(XmagicEngine.class, "perfLevel", -1);
        setStatic(OfflineConfig.class, "reason", null);
        OfflineConfig.setPhonePerfLevel(-1);
    }

    @Test
    public void getDeviceLevelMapsTheDeviceLevel() {
        // Level 4 maps to MIDDLE_HIGH here, and level 2 maps to LOW in the next test.
        OfflineConfig.setPhonePerfLevel(4);
        assertEquals(DeviceLevel.DEVICE_LEVEL_MIDDLE_HIGH, XmagicApi.getDeviceLevel(context));
    }

    @Test
    public void getDeviceLevelDetailGivesTheLevelAndItsReason() {
        OfflineConfig.setPhonePerfLevel(2);
        Pair<DeviceLevel, String> detail = XmagicApi.getDeviceLevelDetail(context);
        assertEquals(DeviceLevel.DEVICE_LEVEL_LOW, detail.first);
        assertEquals("set by setPhonePerfLevel -> level 2", detail.second);
    }

    @Test
    public void aLevelOutsideOneToFiveGivesTheLowest() throws Exception {
        // Writing 6 straight into the cache reaches the out-of-range case, and both getDeviceLevel
        // and the detail form fall back to VERY_LOW.
        setStatic(XmagicEngine.class, "perfLevel", 6);
        assertEquals(DeviceLevel.DEVICE_LEVEL_VERY_LOW, XmagicApi.getDeviceLevel(context));
        assertEquals(DeviceLevel.DEVICE_LEVEL_VERY_LOW, XmagicApi.getDeviceLevelDetail(context).first);
    }

    /**
     * Writes a private static field by reflection, with a null target because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
