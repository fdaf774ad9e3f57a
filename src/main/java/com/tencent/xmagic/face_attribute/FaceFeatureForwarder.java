/*
 * Adapts the engine's face-feature listener to the public attribute callback. Each error code and
 * reason, and each parsed result including null, is passed straight through to the wrapped
 * listener, which must not be null.
 */
package com.tencent.xmagic.face_attribute;

import com.tencent.xmagic.AttributeCallbacks;
import com.tencent.xmagic.XmagicApi;

class FaceFeatureForwarder implements XmagicApi.FaceFeatureListener {

    final AttributeCallbacks.FaceAttributeListener callback;

    FaceFeatureForwarder(AttributeCallbacks.FaceAttributeListener callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int code, String reason) {
        callback.onError(code, reason);
    }

    @Override
    public void onFinish(FaceAttributeParser.FaceDetailAttributesInfo info) {
        callback.onFinish(info);
    }
}
