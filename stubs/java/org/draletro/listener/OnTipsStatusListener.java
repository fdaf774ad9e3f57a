// Stand-in for the rendering engine's tips callback; the stand-in engine never calls it.
package org.draletro.listener;

public interface OnTipsStatusListener {
    void tipsNeedShow(String tipsKey, String tipsValue, int gravity, int seconds);

    void tipsNeedHide(String tipsKey, String tipsValue, int gravity);
}
