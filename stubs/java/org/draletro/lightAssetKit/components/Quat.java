// Stand-in for the rendering engine's quaternion: a plain (w, x, y, z) holder.
package org.draletro.lightAssetKit.components;

public class Quat {
    final float w;
    final float x;
    final float y;
    final float z;

    public Quat(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
