/*
 * Sends a face photo to a remote HTTP analysis service and turns the returned attributes into
 * either a listener result or edits to avatar item data. Both public entry points check
 * authorization on the caller's thread and do the rest on a new thread. That thread reads the
 * license JSON, downscales and encodes the image, signs and posts the request, then parses the
 * response into a FaceDetailAttributesInfo. The avatar path then loads item and feature tables
 * from the first avatar directory, maps each detected attribute onto slider values or a selected
 * item, and exports the selected items. Failures reach onError with a numeric code and a message.
 */
package com.tencent.xmagic.face_attribute;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarFeature;
import com.tencent.xmagic.avatar.AvatarLoader;
import com.tencent.xmagic.avatar.AvatarPackageManager;
import com.tencent.xmagic.face_attribute.FaceAttributeParser.FaceDetailAttributesInfo;
import com.tencent.xmagic.http.HttpClient;
import com.tencent.xmagic.telicense.TELicenseCheck;
import com.tencent.xmagic.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.draletro.BeautyController;

public class FaceAttributeAnalyzer
{
    private static final String LOG_TAG = "b";


    /**
     * The authorization failure is reported on the caller's thread. Every later callback runs on
     * the worker thread started below, so the listener is not called on the caller's thread. Each
     * path through run ends in a single onError or onFinish call.
     */
    @Deprecated
    public static void analyzeBitmap(final BeautyController beautyController, final Bitmap bitmap, final com.tencent.xmagic.XmagicApi.FaceFeatureListener faceFeatureListener)
    {
        if (!beautyController.isBeautyAuthorized("face_analyze"))
        {
            faceFeatureListener.onError(1, "no auth, please update auth by TELicenseCheck");
            return;
        }

        Thread thread = new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final JSONObject faceAnalyze = TELicenseCheck.getInstance()
                                .getFaceAnalyzeLicense();
                        if (faceAnalyze == null)
                        {
                            faceFeatureListener.onError(1, "no license info, please update license by TELicenseCheck");
                            return;
                        }

                        // encodeBitmap returns null for a null bitmap or an encoded size outside
                        // its accepted range, and both cases are reported as code 10.
                        String encodeBase64 = encodeBitmap(bitmap);
                        if (TextUtils.isEmpty(encodeBase64))
                        {
                            faceFeatureListener.onError(10, "bitmap invalid");
                            return;
                        }

                        // An empty or null response is reported as network failure code 20,
                        // whatever made the request fail.
                        String analyzeResultJson = postAnalyzeRequest(encodeBase64, faceAnalyze);
                        if (TextUtils.isEmpty(analyzeResultJson))
                        {
                            faceFeatureListener.onError(20, "Network request failed,please check if network is connected");
                            return;
                        }

                        // A null first element means parsing or a server error failed, and the
                        // second element carries the message passed on with code 40.
                        final Pair<FaceDetailAttributesInfo, String> analyzeResult = parseAnalyzeResponse(analyzeResultJson);
                        final FaceDetailAttributesInfo attributesInfo = analyzeResult.first;
                        if (attributesInfo == null)
                        {
                            faceFeatureListener.onError(40, analyzeResult.second);
                        } else
                        {
                            faceFeatureListener.onFinish(attributesInfo);
                        }
                    }
                }
        );
        thread.start();
    }

    /**
     * Unlike analyzeBitmap, a null listener makes this a silent no-op. The result is not the raw
     * attributes but the exported avatar, produced after applyAvatarAttributes edits the item
     * data. The image is read from imagePath on the worker thread.
     */
    @Deprecated
    public static void analyzeAvatarPaths(final BeautyController beautyController, final String imagePath, final List<String> avatarPaths, final boolean setFaceShape, final com.tencent.xmagic.XmagicApi.FaceAttributeListener faceAnalyzeFinishListener)
    {
        if (faceAnalyzeFinishListener == null)
        {
            return;
        }

        if (!beautyController.isBeautyAuthorized("face_analyze"))
        {
            faceAnalyzeFinishListener.onError(1, "no auth, please update auth by TELicenseCheck");
            return;
        }

        Thread thread = new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null or empty path list is rejected with code 5 before any network
                        // work. This guarantees that applyAvatarAttributes can read
                        // avatarPaths.get(0).
                        if (avatarPaths == null || avatarPaths.isEmpty())
                        {
                            faceAnalyzeFinishListener.onError(5, "avatar resource path empty");
                        } else
                        {
                            final JSONObject faceAnalyze = TELicenseCheck.getInstance()
                                    .getFaceAnalyzeLicense();
                            if (faceAnalyze == null)
                            {
                                faceAnalyzeFinishListener.onError(1, "no license info, please update license by TELicenseCheck");
                                return;
                            }

                            String encodeBase64 = encodeImageFile(imagePath);
                            if (TextUtils.isEmpty(encodeBase64))
                            {
                                faceAnalyzeFinishListener.onError(10, "bitmap invalid");
                                return;
                            }

                            String analyzeResultJson = postAnalyzeRequest(encodeBase64, faceAnalyze);
                            if (TextUtils.isEmpty(analyzeResultJson))
                            {
                                faceAnalyzeFinishListener.onError(20, "Network request failed,please check if network is connected");
                                return;
                            }

                            handleAnalyzeResult(analyzeResultJson, avatarPaths, setFaceShape, faceAnalyzeFinishListener);
                        }
                    }
                }
        );
        thread.start();
    }


    /**
     * Builds the JSON body and its salt, then posts it. Returns null when JSON building or hashing
     * fails; otherwise it returns whatever HttpClient.postForResult gives back.
     */
    private static String postAnalyzeRequest(String base64Image, JSONObject faceAnalyze)
    {
        JSONObject params = new JSONObject();

        try
        {
            // Missing license fields become empty strings instead of failing. The token goes only
            // into the salt and is never put in the body.
            String token = faceAnalyze.optString("token", "");
            String nonce = faceAnalyze.optString("nonce", "");
            String endDate = faceAnalyze.optString("endDate", "");
            String appId = faceAnalyze.optString("appId", "");

            // The timestamp is in milliseconds as decimal text. The same string is both sent and
            // hashed, so it is read only once.
            String ts = System.currentTimeMillis() + "";

            params.put("nonce", nonce);
            params.put("endDate", endDate);
            params.put("appID", appId);
            params.put("imageBase64", base64Image);
            params.put("ts", ts);

            // The salt input order is token, the first 256 Base64 characters, nonce, endDate,
            // appId, ts, and changing the order or the prefix length changes the hash.
            // encodeBitmap's 256-character minimum keeps substring(0, 256) in range.
            StringBuffer sha256StrBuffer = new StringBuffer();
            sha256StrBuffer.append(token)
                    .append(base64Image.substring(0, 256))
                    .append(nonce)
                    .append(endDate)
                    .append(appId)
                    .append(ts);

            String sha256 = sha256Hex(sha256StrBuffer.toString());
            // sha256Hex returns an empty string when the digest or the encoding is unavailable, so
            // emptiness here means hashing failed.
            if (TextUtils.isEmpty(sha256))
            {
                return null;
            }
            params.put("salt", sha256);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        String url = "https://avatar.trtc.tencent-cloud.com/avatar/base/v1/analyze";
        String analyzeResponse = HttpClient.postForResult(url, params);
        // The full response text is logged at info level.
        Log.i(LOG_TAG, "postForResult result = " + analyzeResponse);
        return analyzeResponse;
    }

    private static String encodeImageFile(String imagePath)
    {
        Bitmap bitmap = null;
        // A null path, a missing path or a directory yields null, which the caller reports as code
        // 10.
        if (imagePath == null || !(new File(imagePath)).exists() || !(new File(imagePath)).isFile())
        {
            return null;
        }

        try
        {
            // decodeStream returns null for undecodable data, and encodeBitmap then rejects it.
            FileInputStream fin = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        return encodeBitmap(bitmap);
    }

    /**
     * Scales the image so its longer side is at most 1080 px, keeping the aspect ratio, then
     * encodes it as JPEG and Base64. For example, 2160x1440 gives ratio 1080/2160 = 0.5 and
     * becomes 1080x720, while 1000x800 is encoded unscaled.
     */
    private static String encodeBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.d(LOG_TAG, String.format("parsePhoto: width=%d,height=%d", width, height));
        byte[] bmpBytes = null;
        if (Math.max(width, height) > 1080)
        {
            // The ratio comes from the longer side. For a square image both branches give the same
            // value.
            float resizeRatio = height > width ? 1080f / height : 1080f / width;
            Matrix matrix = new Matrix();
            matrix.postScale(resizeRatio, resizeRatio);
            Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            Log.d(LOG_TAG, "parsePhoto: new width=" + newBmp.getWidth() + ",new height = " + newBmp.getHeight());

            bmpBytes = compressToJpeg(newBmp);
            // Only the scaled copy is recycled after compression; the bitmap passed in is left to
            // its owner.
            newBmp.recycle();
        } else
        {
            bmpBytes = compressToJpeg(bitmap);
        }

        // The DEFAULT flag wraps output lines with newline characters. These count toward the
        // length limits below and are part of the 256-character prefix that gets hashed.
        String bmpBase64Str = Base64.encodeToString(bmpBytes, Base64.DEFAULT);
        Log.d(LOG_TAG, "parsePhoto: bmpBase64Str.length = " + bmpBase64Str.length());

        // Accepts 256 to 2,097,152 characters. The lower bound is what postAnalyzeRequest's
        // substring relies on.
        if (TextUtils.isEmpty(bmpBase64Str) || bmpBase64Str.length() < 256 ||
                bmpBase64Str.length() > 1024 * 1024 * 2)
        {
            return null;
        }

        return bmpBase64Str;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory. Closing a ByteArrayOutputStream has no
     * effect, so its exception is only printed.
     */
    private static byte[] compressToJpeg(Bitmap bitmap)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] byteArray = bos.toByteArray();
        try
        {
            bos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * SHA-256 digest of the text as a lowercase hex string
     */
    private static String sha256Hex(String text)
    {
        // The result starts empty, so either caught exception returns an empty string, which
        // postAnalyzeRequest treats as failure.
        String sha256 = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The text is hashed as UTF-8 bytes, so non-ASCII license fields give the same hash on
            // every device.
            md.update(text.getBytes("UTF-8"));
            sha256 = toHexString(md.digest());
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return sha256;
    }

    private static String toHexString(byte[] rawBytes)
    {
        StringBuffer buffer = new StringBuffer();
        String tmp;
        for (int i = 0; i < rawBytes.length; i++)
        {
            // Masking with 0xFF maps negative bytes to 0–255, so -1 becomes 255, written as "ff".
            // A one-digit result such as 0x0A written as "a" is padded to "0a". Each byte
            // therefore gives two characters, 64 in all for SHA-256.
            tmp = Integer.toHexString(rawBytes[i] & 0xFF);
            if (tmp.length() == 1)
            {
                buffer.append("0");
            }
            buffer.append(tmp);
        }
        return buffer.toString();
    }

    /**
     * Shares parseAnalyzeResponse with analyzeBitmap, so parse and server failures carry the same
     * code 40 on both paths.
     */
    private static void handleAnalyzeResult(String analyzeResultJson, final List<String> avatarPaths, final boolean setFaceShape, final com.tencent.xmagic.XmagicApi.FaceAttributeListener faceAnalyzeFinishListener)
    {
        final Pair<FaceDetailAttributesInfo, String> analyzeResult = parseAnalyzeResponse(analyzeResultJson);
        final FaceDetailAttributesInfo attributesInfo = analyzeResult.first;
        if (attributesInfo == null)
        {
            faceAnalyzeFinishListener.onError(40, analyzeResult.second);
        } else
        {
            applyAvatarAttributes(attributesInfo, avatarPaths, setFaceShape, faceAnalyzeFinishListener);
        }
    }

    /**
     * Returns a Pair whose first element is null on any failure, with the second holding the
     * onError message; on success the second is "success". A missing errorCode defaults to -1 and
     * counts as a server error, so only an explicit 0 continues. Any JSONException becomes the
     * generic parse message.
     */
    private static Pair<FaceDetailAttributesInfo, String> parseAnalyzeResponse(String analyzeResultJson)
    {
        try
        {
            JSONObject responseJsonObject = new JSONObject(analyzeResultJson);
            int errCode = responseJsonObject.optInt("errorCode", -1);
            String errorMessage = responseJsonObject.optString("errorMessage", "");
            if (errCode != 0)
            {
                return new Pair<>(null,  "analyze failed, server errCode=" + errCode + ",errorMessage=" + errorMessage);
            }

            if (responseJsonObject.getJSONObject("data") == null
                    || responseJsonObject.getJSONObject("data")
                    .getJSONObject("Response") == null)
            {
                return new Pair<>(null,  "analyze failed,data or response empty");
            }

            FaceDetailAttributesInfo faceDetailAttributesInfo = FaceAttributeParser.parseFaceAttributes(responseJsonObject.getJSONObject("data")
                    .getJSONObject("Response"));
            if (faceDetailAttributesInfo == null)
            {
                return new Pair<>(null,  "parse face info failed,please try again");
            }

            return new Pair<>(faceDetailAttributesInfo,  "success");
        } catch (JSONException e)
        {
            e.printStackTrace();
            return new Pair<>(null,  "data parse json exception,please try again");
        }
    }

    /**
     * Only the first entry of avatarPaths is used, as the directory holding the item data, the
     * default config file and the feature tables. setFaceShape picks the male default config and
     * feature set when true and the female one otherwise.
     */
    private static void applyAvatarAttributes(FaceDetailAttributesInfo faceDetailAttributesInfo, List<String> avatarPaths, boolean setFaceShape, XmagicApi.FaceAttributeListener faceAnalyzeFinishListener)
    {
        String parentDirPath = avatarPaths.get(0);
        boolean isBoyAvatar = setFaceShape;
        Map<String, List<AvatarData>> avatarDataMap = AvatarLoader.loadAvatarDataMap(parentDirPath);
        List<AvatarData> avatarDataMapOld = AvatarPackageManager.parseAvatarData(FileUtil.readFile(parentDirPath + File.separator + (isBoyAvatar ? "default_avatar_custom_config_file_male.json" : "default_avatar_custom_config_file_female.json")));
        AvatarPackageManager.markSelectedAvatars(avatarDataMap, avatarDataMapOld);

        // An empty item map is code 50 and an empty feature map is code 60. In both cases nothing
        // is exported.
        if (avatarDataMap == null || avatarDataMap.isEmpty())
        {
            faceAnalyzeFinishListener.onError(50, "avatar source data empty");
            return;
        }

        Map<String, List<AvatarFeature>> avatarFeatureMap = AvatarLoader.loadFeatureMap(parentDirPath, isBoyAvatar);
        if (avatarFeatureMap == null || avatarFeatureMap.isEmpty())
        {
            faceAnalyzeFinishListener.onError(60, "avatar feature source data empty");
            return;
        }

        // Each attribute is applied only when detected: object attributes when non-null, int
        // attributes when not -1. Groups whose key ends in _shape_value get slider values, and the
        // rest get an item selection.
        if (faceDetailAttributesInfo.eye != null)
        {
            applyFeatureValues(avatarDataMap, avatarFeatureMap, "eyes_shape_value", faceDetailAttributesInfo.eye.eyeSize);
        }
        if (faceDetailAttributesInfo.eye != null)
        {
            // One glasses result drives both the glass and lens groups, and below one skin result
            // drives both skin_color and neck_color, so each pair follows the same detected value.
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "glass", faceDetailAttributesInfo.eye.glass);
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "lens", faceDetailAttributesInfo.eye.glass);
        }
        if (faceDetailAttributesInfo.shape != -1)
        {
            applyFeatureValues(avatarDataMap, avatarFeatureMap, "face_shape_value", faceDetailAttributesInfo.shape);
        }
        if (faceDetailAttributesInfo.skin != -1)
        {
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "skin_color", faceDetailAttributesInfo.skin);
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "neck_color", faceDetailAttributesInfo.skin);
        }
        if (faceDetailAttributesInfo.eyebrow != null)
        {
            applyFeatureValues(avatarDataMap, avatarFeatureMap, "eyebrow_shape_value", faceDetailAttributesInfo.eyebrow.eyebrowLength);
        }
        if (faceDetailAttributesInfo.moustache != -1)
        {
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "beard_makeup", faceDetailAttributesInfo.moustache);
        }
        if (faceDetailAttributesInfo.nose != -1)
        {
            applyFeatureValues(avatarDataMap, avatarFeatureMap, "nose_shape_value", faceDetailAttributesInfo.nose);
        }
        if (faceDetailAttributesInfo.hair != null)
        {
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "hair_style", faceDetailAttributesInfo.hair.length);
        }
        if (faceDetailAttributesInfo.hair != null)
        {
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "hair_color", faceDetailAttributesInfo.hair.color);
        }
        if (faceDetailAttributesInfo.hat != null)
        {
            applyFeatureSelection(avatarDataMap, avatarFeatureMap, "hat", faceDetailAttributesInfo.hat.style);
        }
        // A shape of -1 means no face shape was applied, so the face_type items stay in the
        // export; otherwise that group is left out. The exported result goes to onFinish along
        // with the directory path.
        faceAnalyzeFinishListener.onFinish(parentDirPath, com.tencent.xmagic.XmagicApi.exportAvatar(collectAvatars(avatarDataMap, faceDetailAttributesInfo.shape == -1)));
    }

    private static List<com.tencent.xmagic.avatar.AvatarData> collectAvatars(Map<String, List<com.tencent.xmagic.avatar.AvatarData>> avatarDataMap, boolean keepFaceType)
    {
        if (avatarDataMap == null)
        {
            return null;
        }

        List<AvatarData> avatarList = new ArrayList<>();

        for (Map.Entry<String, List<AvatarData>> listEntry : avatarDataMap.entrySet())
        {
            // The group is skipped when keepFaceType is false, that is, when the analysis produced a
            // face shape.
            if (!keepFaceType && "face_type".equals(listEntry.getKey()))
            {
                continue;
            }

            if (listEntry == null || listEntry.getValue() == null || listEntry.getValue().size() == 0)
            {
                continue;
            }

            // Groups with a null or empty list are skipped. The others add their chosen items in
            // the map's iteration order.
            collectSelected(listEntry.getValue(), avatarList);
        }

        return avatarList;
    }

    /**
     * Type-0 items are added only when selected and type-1 items always; null items and any other
     * type are dropped. The output list is appended to, not cleared.
     */
    private static void collectSelected(List<com.tencent.xmagic.avatar.AvatarData> allAvatars, List<com.tencent.xmagic.avatar.AvatarData> selectedAvatars)
    {
        int type;
        for (com.tencent.xmagic.avatar.AvatarData avatarData : allAvatars)
        {
            if (avatarData == null)
            {
                continue;
            }

            if ((type = avatarData.type) == 0 && avatarData.selected)
            {
                selectedAvatars.add(avatarData);
            } else if (1 == type)
            {
                selectedAvatars.add(avatarData);
            }
        }
    }

    /**
     * Looks the group up by key in both maps and returns silently when either side is missing or
     * empty. The loop has no break, so when several features share featureValue the last one's
     * values win. With no match, nothing changes.
     */
    private static void applyFeatureValues(Map<String, List<com.tencent.xmagic.avatar.AvatarData>> avatarDataMap, Map<String, List<com.tencent.xmagic.avatar.AvatarFeature>> featureMap, String key, int featureValue)
    {
        List<com.tencent.xmagic.avatar.AvatarData> avatarDataList = avatarDataMap.get(key);
        if (avatarDataList == null || avatarDataList.isEmpty())
        {
            return;
        }

        List<com.tencent.xmagic.avatar.AvatarFeature> avatarFeatureList = featureMap.get(key);
        if (avatarFeatureList == null || avatarFeatureList.isEmpty())
        {
            return;
        }

        Map<String, Float> featureValueMap = null;
        for (com.tencent.xmagic.avatar.AvatarFeature avatarFeature : avatarFeatureList)
        {
            if (avatarFeature.feature == featureValue)
            {
                featureValueMap = avatarFeature.values;
            }
        }

        if (featureValueMap != null)
        {
            applySliderValues(avatarDataList, featureValueMap);
        }
    }

    /**
     * Follows the same lookup as applyFeatureValues, and the last matching feature's id wins. A
     * match whose id is empty is treated like no match, leaving the selection as it was.
     */
    private static void applyFeatureSelection(Map<String, List<com.tencent.xmagic.avatar.AvatarData>> avatarDataMap, Map<String, List<com.tencent.xmagic.avatar.AvatarFeature>> featureMap, String key, int featureValue)
    {
        List<com.tencent.xmagic.avatar.AvatarData> avatarDataList = avatarDataMap.get(key);
        if (avatarDataList == null || avatarDataList.isEmpty())
        {
            return;
        }

        List<com.tencent.xmagic.avatar.AvatarFeature> avatarFeatureList = featureMap.get(key);
        if (avatarFeatureList == null || avatarFeatureList.isEmpty())
        {
            return;
        }

        String featureId = "";
        for (com.tencent.xmagic.avatar.AvatarFeature avatarFeature : avatarFeatureList)
        {
            if (avatarFeature.feature == featureValue)
            {
                featureId = avatarFeature.id;
            }
        }

        if (!TextUtils.isEmpty(featureId))
        {
            selectById(avatarDataList, featureId);
        }
    }

    /**
     * Only type-1 items with a value object are touched, and only keys that object already has are
     * overwritten. For example, values {a:0.3, z:1} against an item holding a and b set a to 0.3,
     * leave b alone and do not add z.
     */
    private static void applySliderValues(List<com.tencent.xmagic.avatar.AvatarData> dataList, Map<String, Float> featureValues)
    {
        for (com.tencent.xmagic.avatar.AvatarData avatarData : dataList)
        {
            if (avatarData.type == 1 && avatarData.value != null)
            {
                for (Map.Entry<String, Float> featureValue : featureValues.entrySet())
                {
                    if (featureValue != null && !TextUtils.isEmpty(featureValue.getKey()) && avatarData.value.has(featureValue.getKey()))
                    {

                        Log.e("fixSliderValue", featureValue.getKey() + "  " + featureValue.getValue());
                        avatarData.value.addProperty(featureValue.getKey(), featureValue.getValue());
                    }
                }
            }
        }
    }

    /**
     * Clears the selection flag of each type-0 item it scans and selects the first item whose id
     * equals id. firstSelected holds the last previously selected item seen so far. After a match
     * the scan stops only once such an item has been seen. For [A selected, B match, C], A is
     * cleared, B selected and C not visited. For [A, B match, C selected], the scan goes on and
     * clears C.
     */
    private static void selectById(List<com.tencent.xmagic.avatar.AvatarData> dataList, String id)
    {
        com.tencent.xmagic.avatar.AvatarData validSelected = null;
        com.tencent.xmagic.avatar.AvatarData firstSelected = null;

        for (com.tencent.xmagic.avatar.AvatarData avatarData : dataList)
        {
            if (avatarData.type != 0)
            {
                continue;
            }

            if (avatarData.selected)
            {
                firstSelected = avatarData;
            }

            avatarData.selected = false;
            if (avatarData.id == null || !avatarData.id.equals(id))
            {
                continue;
            }

            if (validSelected == null)
            {
                avatarData.selected = true;
                validSelected = avatarData;
            }

            if (firstSelected != null)
            {
                break;
            }
        }

        // no match: restore the previous selection
        if (validSelected == null && firstSelected != null)
        {
            firstSelected.selected = true;
        }

    }
}
