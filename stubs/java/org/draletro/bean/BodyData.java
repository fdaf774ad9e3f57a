// Stand-in for the rendering engine's body data: the points the engine would detect.
package org.draletro.bean;

public class BodyData {
    public float[] points;
}
