// Stand-in for the rendering engine's device utilities: the perf level comes from OfflineConfig.
package org.draletro.device;

import android.content.Context;

public class LightDeviceUtils {
    public static int getPhonePerfLevel(Context context) {
        return OfflineConfig.getPhonePerfLevel(context);
    }
}
