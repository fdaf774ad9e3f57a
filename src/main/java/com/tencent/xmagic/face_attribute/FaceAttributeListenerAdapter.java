/*
 * Adapts an AttributeCallbacks.AttributeStringListener to XmagicApi.FaceAttributeListener by
 * forwarding each error and finish callback unchanged to the wrapped delegate, so the analyzer's
 * results can reach a string listener.
 */
package com.tencent.xmagic.face_attribute;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.AttributeCallbacks;

class FaceAttributeListenerAdapter implements XmagicApi.FaceAttributeListener
{
    final AttributeCallbacks.AttributeStringListener delegate;

    FaceAttributeListenerAdapter(AttributeCallbacks.AttributeStringListener attributeStringListener)
    {
        this.delegate = attributeStringListener;
    }

    @Override
    public void onError(int errorCode, String msg)
    {
        this.delegate.onError(errorCode, msg);
    }

    @Override
    public void onFinish(String avatarDirPath, String exportedAvatar)
    {
        this.delegate.onFinish(avatarDirPath, exportedAvatar);
    }
}
