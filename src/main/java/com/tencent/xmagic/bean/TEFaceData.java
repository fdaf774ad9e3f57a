/*
 * Plain holder for a face's point coordinates as a flat float array, stored as given.
 */
package com.tencent.xmagic.bean;

public class TEFaceData {

    public float[] points;

    public TEFaceData() {
    }

    public TEFaceData(float[] points) {
        this.points = points;
    }
}
