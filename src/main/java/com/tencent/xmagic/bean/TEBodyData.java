/*
 * Plain holder for a body's point coordinates as a flat float array, stored as given.
 */
package com.tencent.xmagic.bean;

public class TEBodyData {

    public float[] points;

    public TEBodyData() {
    }

    public TEBodyData(float[] points) {
        this.points = points;
    }
}
