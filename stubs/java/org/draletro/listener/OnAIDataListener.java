// Stand-in for the rendering engine's AI data callback; the stand-in engine detects nothing and never calls it.
package org.draletro.listener;

import java.util.List;

import org.draletro.bean.BodyData;
import org.draletro.bean.FaceData;
import org.draletro.bean.HandData;

public interface OnAIDataListener {
    void onFaceDataUpdated(List<FaceData> faces);

    void onHandDataUpdated(List<HandData> hands);

    void onBodyDataUpdated(List<BodyData> bodies);

    void onAIDataUpdated(String json);
}
