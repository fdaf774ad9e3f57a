// Stand-in for the rendering engine's hand data: the points the engine would detect.
package org.draletro.bean;

public class HandData {
    public float[] points;
}
