/*
 * Checks that ErrorCodeUtil maps known constants to fixed English messages. A code it does not
 * know gets a generic message ending in the number.
 */
package com.tencent.xmagic.util;

import static org.junit.Assert.assertEquals;

import com.tencent.xmagic.XmagicConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeUtilTest {
    @Test
    public void knownCodesGiveTheirTextAndUnknownOnesAGenericText() {
        assertEquals("SDK is not authorized", ErrorCodeUtil.getErrorMessage(XmagicConstant.TEErrorCode.TE_INIT_NOT_AUTHORIZED));
        assertEquals("SDK has been destroyed", ErrorCodeUtil.getErrorMessage(XmagicConstant.TEErrorCode.TE_SDK_DESTROYED));
        assertEquals("Background video duration exceeds 200 seconds",
                ErrorCodeUtil.getErrorMessage(XmagicConstant.XMagicError.BACKGROUND_VIDEO_OVER_200_SECONDS));
        // 12345 is not a defined code, so the message carries the number back to the caller.
        assertEquals("Unknown error code: 12345", ErrorCodeUtil.getErrorMessage(12345));
    }
}
