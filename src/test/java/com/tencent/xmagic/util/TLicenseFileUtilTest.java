/*
 * Checks that TLicenseFileUtil writes bytes to a path and reads them back as a string. Non-ASCII
 * text must survive the round trip, and a missing file must read as null.
 */
package com.tencent.xmagic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TLicenseFileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAFileAndReadsItBackAndAMissingFileGivesNull() {
        String path = new File(tmp.getRoot(), "licence.key").getPath();
        // UTF-8 Chinese text together with ASCII must come back unchanged.
        TLicenseFileUtil.writeFile(path, "许可 licence".getBytes(StandardCharsets.UTF_8));
        assertEquals("许可 licence", TLicenseFileUtil.readFile(path));
        // A shorter write must replace the whole file, leaving no tail of the longer earlier
        // content.
        TLicenseFileUtil.writeFile(path, "short".getBytes(StandardCharsets.UTF_8));
        assertEquals("short", TLicenseFileUtil.readFile(path));
        assertNull(TLicenseFileUtil.readFile(new File(tmp.getRoot(), "missing.key").getPath()));
    }
}
