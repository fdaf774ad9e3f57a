/*
 * Callbacks for face attribute analysis. Each reports a failure as a code plus a message; on
 * success one receives parsed attributes and the other a result string and an image string.
 */
package com.tencent.xmagic;

import com.tencent.xmagic.face_attribute.FaceAttributeParser;

/**
 * Listeners for face attribute analysis.
 */
public class AttributeCallbacks {

    public interface FaceAttributeListener {
        void onError(int errorCode, String msg);

        void onFinish(FaceAttributeParser.FaceDetailAttributesInfo info);
    }

    public interface AttributeStringListener {
        void onError(int errorCode, String msg);

        void onFinish(String result, String image);
    }
}
