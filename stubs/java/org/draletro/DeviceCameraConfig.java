// Stand-in for the rendering engine's device camera config: a plain holder.
package org.draletro;

public class DeviceCameraConfig {
    public int cameraIndex;
    public CameraConfig.DeviceCameraOrientation deviceCameraOrientation;
}
