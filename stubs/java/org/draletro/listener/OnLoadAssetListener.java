// Stand-in for the rendering engine's asset loading callback; the stand-in engine never calls it.
package org.draletro.listener;

import java.util.HashMap;

public interface OnLoadAssetListener {
    void OnLoadAssetError(int errorCode);

    void OnAssetProcessing(HashMap<String, String> attributes);

    void OnAssetDurationChange(long duration);
}
