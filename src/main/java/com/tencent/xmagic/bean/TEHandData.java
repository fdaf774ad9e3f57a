/*
 * Plain holder for hand point coordinates; the no-argument constructor preallocates 95 floats, and
 * the other stores the given array.
 */
package com.tencent.xmagic.bean;

public class TEHandData {

    public float[] points;

    public TEHandData() {
        this.points = new float[95];
    }

    public TEHandData(float[] points) {
        this.points = points;
    }
}
