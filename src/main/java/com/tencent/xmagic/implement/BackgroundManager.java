package com.tencent.xmagic.implement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.draletro.utils.LightLogUtil;

/**
 * Validates image and video backgrounds. It remembers the last accepted image and video paths so
 * repeat requests skip rechecking.
 */
public class BackgroundManager {
    private BackgroundInfo cachedVideo = null;
    private String lastImagePath = null;
    private String lastVideoPath = null;

    public static class BackgroundInfo {
        public String path;
        public int type;
        public int video_duration;

        public BackgroundInfo() {
        }

        public BackgroundInfo(String str, int i, int i2) {
            this.path = str;
            this.type = i;
            this.video_duration = i2;
        }
    }

    /**
     * Checks without a full decode. The codes are -20020 for a missing file, -20030 for a type
     * other than "0"/"1", -20080 for a video that is not mp4, and -20040 for an image size out of
     * range. Names ending in "pag" skip the size check.
     */
    public static int checkBackgroundFile(String str, String str2) {
        if (TextUtils.isEmpty(str) || !new File(str).exists()) {
            return -20020;
        }
        // type "0" is an image background, "1" a video background
        if (TextUtils.isEmpty(str2) || !(str2.equals("0") || str2.equals("1"))) {
            return -20030;
        }
        if ("1".equals(str2)) {
            int lastIndexOf = str.lastIndexOf(".");
            String extension = lastIndexOf >= 0 ? str.substring(lastIndexOf + 1) : "";
            if (!extension.equalsIgnoreCase("mp4")) {
                return -20080;
            }
        } else if (!str.toLowerCase().endsWith("pag")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions. A file that cannot be decoded leaves outWidth and
            // outHeight at -1, which fails the size check.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(str, options);
            if (!isSizeSupported(options.outWidth, options.outHeight)) {
                return -20040;
            }
        }
        return 0;
    }

    /**
     * Limits depend on orientation: portrait up to 2160x3840, landscape or square up to 3840x2160.
     * Example: 2000x3000 passes, while a 2200x2200 square fails because 2200 > 2160.
     */
    private static boolean isSizeSupported(int i, int i2) {
        if (i <= 0 || i2 <= 0) {
            return false;
        }
        boolean z = i < i2;
        boolean z2 = z && (i > 2160 || i2 > 3840);
        boolean z3 = !z && (i > 3840 || i2 > 2160);
        return !z2 && !z3;
    }

    private boolean hasRotation(String str) {
        int readImgAngle = FileUtil.readImgAngle(str);
        LightLogUtil.d("SegmentBgManager", String.format("checkImgAngle degree = %d", new Object[]{Integer.valueOf(readImgAngle)}));
        return readImgAngle != 0;
    }

    private Pair<Integer, BackgroundInfo> loadImageBackground(String str) {
        // A repeat of the last accepted path returns success without rechecking, even if the file
        // has changed since.
        if (str.equals(this.lastImagePath)) {
            return new Pair<>(0, new BackgroundInfo(str, 0, 0));
        }
        // "pag" files skip the size, rotation and decode checks.
        if (str.toLowerCase().endsWith("pag")) {
            this.lastImagePath = str;
            return new Pair<>(0, new BackgroundInfo(str, 0, 0));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        if (!isSizeValid(options.outWidth, options.outHeight)) {
            return new Pair<>(Integer.valueOf(-20040), null);
        }
        // Any nonzero orientation angle is rejected with -20050 rather than rotated.
        if (hasRotation(str)) {
            return new Pair<>(-20050, null);
        }
        Bitmap decodeFile;
        try {
            // The full decode only proves the image decodes in memory, and the bitmap is recycled
            // at once. OutOfMemoryError maps to -20060 and other exceptions to -20070.
            decodeFile = BitmapFactory.decodeFile(str);
        } catch (OutOfMemoryError unused) {
            return new Pair<>(-20060, null);
        } catch (Exception e2) {
            LightLogUtil.e("SegmentBgManager", "decode bitmap error", (Throwable) e2);
            return new Pair<>(-20070, null);
        }
        if (decodeFile != null && !decodeFile.isRecycled()) {
            try {
                decodeFile.recycle();
            } catch (Exception e) {
                LightLogUtil.e("SegmentBgManager", "bitmap recycle error", (Throwable) e);
            }
        }
        this.lastImagePath = str;
        return new Pair<>(0, new BackgroundInfo(str, 0, 0));
    }

    private Pair<Integer, BackgroundInfo> loadVideoBackground(String str) {
        if (str.equals(this.lastVideoPath)) {
            return new Pair<>(0, this.cachedVideo);
        }
        // Without a dot, lastIndexOf is -1 and the whole path is compared with "mp4".
        if (!str.substring(str.lastIndexOf(".") + 1).equalsIgnoreCase("mp4")) {
            return new Pair<>(-20080, null);
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(str);
            mediaPlayer.prepare();
            // Example: a reported 200010 ms becomes 200000 and is accepted, while 200011 ms
            // exceeds the limit and gives -20090.
            int duration = mediaPlayer.getDuration() - 10;
            if (duration > 200000) {
                Pair<Integer, BackgroundInfo> pair = new Pair<>(-20090, null);
                return pair;
            }
            this.lastVideoPath = str;
            this.cachedVideo = new BackgroundInfo(str, 1, duration);
            return new Pair<>(0, this.cachedVideo);
        } catch (IOException unused) {
            return new Pair<>(-20100, null);
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * Same limits as isSizeSupported: non-positive sizes fail, portrait is capped at 2160x3840 and
     * landscape at 3840x2160.
     */
    private boolean isSizeValid(int i, int i2) {
        boolean z;
        boolean z2 = false;
        if (i < i2) {
            z = true;
        } else {
            z = false;
        }
        if (i <= 0 || i2 <= 0) {
            z2 = true;
        }
        if (z && (i > 2160 || i2 > 3840)) {
            z2 = true;
        }
        if (!z && (i > 3840 || i2 > 2160)) {
            z2 = true;
        }
        if (z2) {
            return false;
        }
        return true;
    }

    /**
     * Returns "0" for image and "1" for video, judged by extension and then by the MIME type
     * guessed from the name. Returns null for a missing file or an unknown type.
     */
    public String getBackgroundType(String str) {
        String str3;
        if (TextUtils.isEmpty(str) || !new File(str).exists()) {
            return null;
        }
        if (str.toLowerCase().endsWith("pag")) {
            LightLogUtil.d("SegmentBgManager", "pag background");
            return "0";
        }
        String lowerCase = str.substring(str.lastIndexOf(".") + 1).toLowerCase();
        HashSet hashSet = new HashSet(Arrays.asList(new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp", "pag"}));
        HashSet hashSet2 = new HashSet(Arrays.asList(new String[]{"mp4", "mov", "avi", "mkv", "flv", "webm"}));
        if (hashSet.contains(lowerCase)) {
            LightLogUtil.d("SegmentBgManager", "image background: " + lowerCase);
            return "0";
        } else if (hashSet2.contains(lowerCase)) {
            LightLogUtil.d("SegmentBgManager", "video background: " + lowerCase);
            return "1";
        } else {
            String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(str);
            if (contentTypeFor != null) {
                if (contentTypeFor.contains("image")) {
                    str3 = "image background";
                } else if (contentTypeFor.contains("video")) {
                    str3 = "video background";
                } else {
                    str3 = null;
                }
                if (str3 != null) {
                    LightLogUtil.d("SegmentBgManager", str3);
                    if (contentTypeFor.contains("image")) {
                        return "0";
                    }
                    if (contentTypeFor.contains("video")) {
                        return "1";
                    }
                    return null;
                }
            }
            LightLogUtil.e("SegmentBgManager", "invalid bg type");
            return null;
        }
    }

    /**
     * Performs the same path and type checks as checkBackgroundFile, then dispatches. The image
     * route adds the rotation and full-decode checks.
     */
    public Pair<Integer, BackgroundInfo> getBackgroundParam(String str, String str2) {
        LightLogUtil.d("SegmentBgManager", String.format("getBackgroundParam, path=%s, type=%s", new Object[]{str, str2}));
        if (TextUtils.isEmpty(str)) {
            return new Pair<>(-20020, null);
        }
        if (!new File(str).exists()) {
            return new Pair<>(-20020, null);
        }
        if (TextUtils.isEmpty(str2)) {
            return new Pair<>(-20030, null);
        }
        if (!str2.equals("0") && !str2.equals("1")) {
            return new Pair<>(-20030, null);
        }
        if ("0".equals(str2)) {
            return loadImageBackground(str);
        }
        return loadVideoBackground(str);
    }
}
