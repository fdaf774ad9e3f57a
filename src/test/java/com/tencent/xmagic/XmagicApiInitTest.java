/*
 * Checks that building the API with a real resource folder but no licence fails with -10020 and
 * leaves it uninitialized, and that an empty resource path fails with -10025, both codes reaching
 * the constructors' listeners in construction order.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmagicApiInitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initIsRefusedWithoutLicenceAndWithoutResourcePath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        // A real resource folder is passed here, so the expected -10020 comes from the missing
        // licence and not from the path.
        XmagicApi api = new XmagicApi(context, TestSupport.makeResDir(tmp.newFolder()).getPath(), (msg, code) -> codes.add(code));
        assertEquals(-10020, api.getInitErrorCode());
        assertFalse(api.isInitialized());
        XmagicApi noPath = new XmagicApi(context, "", (msg, code) -> codes.add(code));
        assertEquals(-10025, noPath.getInitErrorCode());
        assertEquals(List.of(-10020, -10025), codes);
    }
}
