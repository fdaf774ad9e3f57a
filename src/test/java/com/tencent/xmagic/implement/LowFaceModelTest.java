/*
 * Checks that the static low-face-model switch on XmagicApi reaches only the next engine set-up.
 * It is set to true, then two licensed APIs are built over one resource folder. The recorded
 * CameraConfig calls must show true for the first set-up and false for the second, so the switch
 * is consumed by one init.
 */
package com.tencent.xmagic.implement;

import static org.junit.Assert.assertEquals;

import com.tencent.xmagic.TestSupport;
import com.tencent.xmagic.XmagicApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LowFaceModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void setUseLowFaceModelReachesTheNextInitOnly() throws Exception {
        String res = TestSupport.makeResDir(tmp.newFolder()).getPath();
        XmagicApi.setUseLowFaceModel(true);
        TestSupport.licensedApi(RuntimeEnvironment.getApplication(), res, null);
        TestSupport.licensedApi(RuntimeEnvironment.getApplication(), res, null);
        assertEquals(List.of("CameraConfig.setUseLowFaceModel true", "CameraConfig.setUseLowFaceModel false"),
                TestSupport.engineCalls("CameraConfig.setUseLowFaceModel"));
    }
}
