/*
 * Checks XmagicApi.setLibPathAndLoad, the call that loads the native libraries. A null or empty
 * path uses the default location, and a folder path loads libraries from that folder. The static
 * loaded flag is reset before each test, so each test starts as a new process would.
 */
package org.draletro.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.xmagic.XmagicApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibPathAndLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Not loaded yet, as at the start of a process (the flag is static). */
    @Before
    public void notLoaded() throws Exception {
        Field loaded = XmagicLibHelper.class.getDeclaredField("sLibLoaded");
        loaded.setAccessible(true);
        // The flag is static, so without this reset an earlier test's successful load would hide a
        // failure.
        loaded.setBoolean(null, false);
    }

    @Test
    public void setLibPathAndLoadLoadsFromTheDefaultPath() {
        assertTrue(XmagicApi.setLibPathAndLoad(null));
    }

    @Test
    public void setLibPathAndLoadLoadsFromAFolder() {
        // target/native-folder holds libv8jni.so and libpag.so; light-sdk comes from the default path
        assertTrue(XmagicApi.setLibPathAndLoad(new File("target/native-folder").getAbsolutePath()));
    }

    @Test
    public void aFolderWithoutTheLibrariesFailsUntilTheyAreLoaded() throws Exception {
        String empty = tmp.newFolder().getPath();
        // A folder without the libraries must fail.
        assertFalse(XmagicApi.setLibPathAndLoad(empty));
        // An empty path loads from the default location.
        assertTrue(XmagicApi.setLibPathAndLoad(""));
        // The libraries are now loaded, so the same empty folder no longer makes the call fail.
        assertTrue(XmagicApi.setLibPathAndLoad(empty));
    }
}
