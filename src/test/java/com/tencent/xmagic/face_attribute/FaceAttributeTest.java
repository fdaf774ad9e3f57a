/*
 * Checks two parts of face attribute analysis. Without the licence, analyzeBitmap and
 * analyzeAvatarPaths report error 1 synchronously and never call onFinish, and a null listener is
 * accepted. FaceAttributeParser turns the first face of a response into a
 * FaceDetailAttributesInfo, keeping a typed attribute only when its probability is high enough and
 * using -1 otherwise. An empty, null or attribute-less response gives null.
 */
package com.tencent.xmagic.face_attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.face_attribute.FaceAttributeParser.FaceDetailAttributesInfo;

import org.draletro.BeautyController;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceAttributeTest {
    /**
     * Builds a {"Type":t,"Probability":p} object, the shape that the response uses for each typed
     * attribute.
     */
    private static String score(int type, double probability) {
        return "{\"Type\":" + type + ",\"Probability\":" + probability + "}";
    }

    @Test
    public void analysisIsRefusedAtOnceWithoutTheLicence() {
        List<String> heard = new ArrayList<>();
        // A plain new controller carries no licence, so the analysis is refused before any image
        // is read.
        FaceAttributeAnalyzer.analyzeBitmap(new BeautyController(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new XmagicApi.FaceFeatureListener() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        heard.add("bitmap " + errorCode);
                    }

                    @Override
                    public void onFinish(FaceDetailAttributesInfo info) {
                        heard.add("bitmap finished");
                    }
                });
        XmagicApi.FaceAttributeListener paths = new XmagicApi.FaceAttributeListener() {
            @Override
            public void onError(int errorCode, String msg) {
                heard.add("paths " + errorCode);
            }

            @Override
            public void onFinish(String result, String image) {
                heard.add("paths finished");
            }
        };
        FaceAttributeAnalyzer.analyzeAvatarPaths(new BeautyController(), "/no/image.jpg", List.of("/no/avatar"), true, paths);
        // With a null listener the call must return without adding to heard or throwing.
        FaceAttributeAnalyzer.analyzeAvatarPaths(new BeautyController(), "/no/image.jpg", List.of("/no/avatar"), true, null);
        assertEquals(List.of("bitmap 1", "paths 1"), heard);
    }

    @Test
    public void parserReadsTheResponseKeepingOnlySureScores() throws Exception {
        JSONObject response = new JSONObject("{\"FaceDetailInfos\":[{\"FaceRect\":{\"Width\":100},\"FaceDetailAttributesInfo\":{"
                + "\"Age\":31,\"Smile\":70,\"Gender\":" + score(1, 0.99) + ",\"Shape\":" + score(2, 0.9)
                + ",\"Skin\":" + score(3, 0.8) + ",\"Nose\":{\"Type\":1}"
                + ",\"Eye\":{\"EyeSize\":" + score(2, 0.95) + ",\"Glass\":" + score(1, 0.81) + "}"
                + ",\"Eyebrow\":{\"EyebrowLength\":" + score(1, 0.85) + "}"
                + ",\"Hair\":{\"Length\":" + score(4, 0.9) + ",\"Color\":" + score(2, 0.3) + "}"
                + ",\"Hat\":{\"Style\":" + score(5, 0.91) + "}}},{\"FaceDetailAttributesInfo\":{\"Age\":60}}]}");
        // Only the first entry of FaceDetailInfos is read, so the second face, aged 60, does not
        // change age.
        FaceDetailAttributesInfo info = FaceAttributeParser.parseFaceAttributes(response);
        // Age and Smile are plain numbers taken as given. Gender at 0.99 and Shape at 0.9 keep
        // their types, Skin at 0.8 and Nose, which has no probability, become -1, and absent
        // attributes are -1 too.
        assertEquals(List.of(31, 70, 1, 2, -1, -1, -1, -1, -1), List.of(info.age, info.smile, info.gender, info.shape, info.skin,
                info.nose, info.moustache, info.mask, info.emotion));
        // Glass at 0.81 is kept while Skin at 0.8 was not, so the cut lies between those two
        // values.
        assertEquals(List.of(2, 1, -1, -1), List.of(info.eye.eyeSize, info.eye.glass, info.eye.eyeOpen, info.eye.eyelidType));
        assertEquals(List.of(1, -1), List.of(info.eyebrow.eyebrowLength, info.eyebrow.eyebrowCurve));
        // Hair Color at 0.3 is dropped, while Length at 0.9 keeps type 4.
        assertEquals(List.of(4, -1, -1), List.of(info.hair.length, info.hair.color, info.hair.bang));
        assertEquals(List.of(5, -1), List.of(info.hat.style, info.hat.color));

        // No faces, no FaceDetailInfos key, a null object, or a face without
        // FaceDetailAttributesInfo each give null.
        assertNull(FaceAttributeParser.parseFaceAttributes(new JSONObject("{\"FaceDetailInfos\":[]}")));
        assertNull(FaceAttributeParser.parseFaceAttributes(new JSONObject("{}")));
        assertNull(FaceAttributeParser.parseFaceAttributes(null));
        assertNull(FaceAttributeParser.parseFaceAttributes(new JSONObject("{\"FaceDetailInfos\":[{\"FaceRect\":{}}]}")));
    }
}
