/*
 * Turns a face-analysis JSON response into a FaceDetailAttributesInfo for the first detected face.
 * parseFaceAttributes takes the first entry of "FaceDetailInfos", FaceDetection reads its
 * attributes object, and each nested group (eye, eyebrow, hair, hat) is filled by its own parse
 * method. Most attributes are objects with "Type" and "Probability", which AttributeScoreParser
 * reduces to the type when the probability is above 0.8 and to -1 otherwise. Missing objects never
 * throw: they give null at the top two levels and zeroed or -1 fields below.
 */
package com.tencent.xmagic.face_attribute;

import org.json.JSONArray;
import org.json.JSONObject;

// 人脸属性解析器
public class FaceAttributeParser {

    /**
     * Fields read through AttributeScoreParser hold a type code or -1; age and smile are plain
     * integers that default to 0 when absent.
     */
    public static class FaceDetailAttributesInfo {
        public int skin; // 肤色
        public int age; // 年龄
        public Eye eye;
        public Eyebrow eyebrow; // 眉毛
        public int gender; // 性别
        public Hair hair; // 头发
        public Hat hat; // 帽子
        public int emotion; // 表情
        public int moustache; // 胡子
        public int nose; // 鼻子特征
        public int shape; // 脸型
        public int mask; // 是否带口罩
        public int smile; // 是否微笑
    }

    public static class Eye {
        public int eyelidType; // 眼睑类型
        public int eyeSize; // 眼睛大小
        public int glass; // 是否带眼镜
        public int eyeOpen; // 是否睁眼

        /**
         * A null object still returns an Eye with every field at 0, whereas a present object that
         * lacks one attribute gives -1 for that attribute.
         */
        public static Eye parse(JSONObject data) {
            Eye eye = new Eye();
            if (data != null) {
                eye.eyelidType = AttributeScoreParser.parse(data.optJSONObject("EyelidType"));
                eye.eyeSize = AttributeScoreParser.parse(data.optJSONObject("EyeSize"));
                eye.glass = AttributeScoreParser.parse(data.optJSONObject("Glass"));
                eye.eyeOpen = AttributeScoreParser.parse(data.optJSONObject("EyeOpen"));
            }
            return eye;
        }
    }

    public static class Eyebrow {
        public int eyebrowLength; // 眉毛长度
        public int eyebrowDensity; // 眉毛密度
        public int eyebrowCurve; // 眉毛弯曲

        public static Eyebrow parse(JSONObject data) {
            Eyebrow eyebrow = new Eyebrow();
            if (data != null) {
                eyebrow.eyebrowLength = AttributeScoreParser.parse(data.optJSONObject("EyebrowLength"));
                eyebrow.eyebrowDensity = AttributeScoreParser.parse(data.optJSONObject("EyebrowDensity"));
                eyebrow.eyebrowCurve = AttributeScoreParser.parse(data.optJSONObject("EyebrowCurve"));
            }
            return eyebrow;
        }
    }

    public static class Hair {
        public int length; // 长度
        public int bang; // 刘海
        public int color; // 颜色

        public static Hair parse(JSONObject data) {
            Hair hair = new Hair();
            if (data != null) {
                hair.length = AttributeScoreParser.parse(data.optJSONObject("Length"));
                hair.bang = AttributeScoreParser.parse(data.optJSONObject("Bang"));
                hair.color = AttributeScoreParser.parse(data.optJSONObject("Color"));
            }
            return hair;
        }
    }

    public static class Hat {
        public int style; // 样式
        public int color; // 帽子颜色

        public static Hat parse(JSONObject data) {
            Hat hat = new Hat();
            if (data != null) {
                hat.style = AttributeScoreParser.parse(data.optJSONObject("Style"));
                hat.color = AttributeScoreParser.parse(data.optJSONObject("Color"));
            }
            return hat;
        }
    }

    /**
     * Returns null for a null object, a missing or empty "FaceDetailInfos" array, or a first face
     * without "FaceDetailAttributesInfo"; faces after the first are ignored.
     */
    public static FaceDetailAttributesInfo parseFaceAttributes(JSONObject data) {
        if (data == null) {
            return null;
        }
        JSONArray jsonArray = data.optJSONArray("FaceDetailInfos");
        if (jsonArray != null && jsonArray.length() > 0) {
            // optJSONObject(0) returns null when the first element is not an object;
            // FaceDetection.parse then returns an instance with null attributes, so this path also
            // yields null.
            FaceDetection detection = FaceDetection.parse(jsonArray.optJSONObject(0));
            return detection.attributes;
        }
        return null;
    }

    private static class FaceRect {
        public int width;
        public int height;

        public static FaceRect parse(JSONObject rect) {
            FaceRect faceRect = new FaceRect();
            if (rect != null) {
                // A missing width or height defaults to 0.
                faceRect.width = rect.optInt("Width");
                faceRect.height = rect.optInt("Height");
            }
            return faceRect;
        }
    }

    private static class FaceDetection {
        private FaceRect faceRect;
        private FaceDetailAttributesInfo attributes;

        private static FaceDetection parse(JSONObject data) {
            FaceDetection faceDetection = new FaceDetection();
            if (data != null) {
                faceDetection.faceRect = FaceRect.parse(data.optJSONObject("FaceRect"));
                faceDetection.attributes = parseAttributes(data.optJSONObject("FaceDetailAttributesInfo"));
            }
            return faceDetection;
        }

        private static FaceDetailAttributesInfo parseAttributes(JSONObject data) {
            // Null when data is missing, so callers of parseFaceAttributes must check the result
            // before reading fields.
            FaceDetailAttributesInfo attrs = data == null ? null : new FaceDetailAttributesInfo();
            if (data != null) {
                // Age and Smile are read directly as integers, with no probability check, unlike
                // the other attributes.
                attrs.age = data.optInt("Age", 0);
                attrs.emotion = AttributeScoreParser.parse(data.optJSONObject("Emotion"));
                attrs.eye = Eye.parse(data.optJSONObject("Eye"));
                attrs.eyebrow = Eyebrow.parse(data.optJSONObject("Eyebrow"));
                attrs.gender = AttributeScoreParser.parse(data.optJSONObject("Gender"));
                attrs.hair = Hair.parse(data.optJSONObject("Hair"));
                attrs.hat = Hat.parse(data.optJSONObject("Hat"));
                attrs.mask = AttributeScoreParser.parse(data.optJSONObject("Mask"));
                attrs.moustache = AttributeScoreParser.parse(data.optJSONObject("Moustache"));
                attrs.nose = AttributeScoreParser.parse(data.optJSONObject("Nose"));
                attrs.shape = AttributeScoreParser.parse(data.optJSONObject("Shape"));
                attrs.skin = AttributeScoreParser.parse(data.optJSONObject("Skin"));
                attrs.smile = data.optInt("Smile", 0);
            }
            return attrs;
        }
    }

    private static class AttributeScoreParser {
        private int type;
        private float probability;

        private static int parse(JSONObject data) {
            AttributeScoreParser scoreParser = new AttributeScoreParser();
            if (data != null) {
                scoreParser.type = data.optInt("Type");
                // A missing "Probability" makes optDouble return NaN, which fails the comparison
                // below, so the attribute becomes -1; a missing "Type" with a high probability
                // gives 0.
                scoreParser.probability = (float) data.optDouble("Probability");
            }
            return scoreParser.getFilteredType();
        }

        private int getFilteredType() {
            // 仅采用置信度高于0.8的结果，否则返回-1
            if (probability > 0.8f) {
                return type;
            }
            return -1;
        }
    }
}
