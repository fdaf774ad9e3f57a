/*
 * Reports when an effect resource path finishes loading and whether it succeeded.
 */
package com.tencent.xmagic.listener;

public interface UpdatePropertyListener {
    void onAssetLoadFinish(String resPath, boolean success);
}
