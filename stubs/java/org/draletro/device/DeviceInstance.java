// Stand-in for the rendering engine's device info: read from android.os.Build.
package org.draletro.device;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceInstance {
    private static final DeviceInstance INSTANCE = new DeviceInstance();

    public static DeviceInstance getInstance() {
        return INSTANCE;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // Stable for one build of one device: a name-based UUID of the build fingerprint.
    public String getDeviceId() {
        return UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
