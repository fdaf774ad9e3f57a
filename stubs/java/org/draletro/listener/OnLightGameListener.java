// Stand-in for the rendering engine's game event callback; the stand-in engine never calls it.
package org.draletro.listener;

public interface OnLightGameListener {
    void onEvent(int type, String data);
}
