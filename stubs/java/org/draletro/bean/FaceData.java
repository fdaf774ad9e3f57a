// Stand-in for the rendering engine's face data: the points the engine would detect.
package org.draletro.bean;

public class FaceData {
    public float[] points;
}
