/*
 * Image rotation in quarter turns; each constant's ordinal times 90 gives its angle in degrees.
 */
package com.tencent.xmagic.bean;

// 旋转角度
public enum TEImageOrientation {
    ROTATION_0,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270,
}
