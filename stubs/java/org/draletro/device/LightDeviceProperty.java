// Stand-in for the rendering engine's device properties: mirrors android.os.Build.VERSION.
package org.draletro.device;

import android.os.Build;

public class LightDeviceProperty {
    public static class VERSION {
        public static final int SDK_INT = Build.VERSION.SDK_INT;
    }
}
