/*
 * Validates image and video files for use as a background and describes each as a BackgroundInfo
 * with type 0 (image) or 1 (video). The static checkBackgroundFile only returns an error code.
 * getBackgroundParam runs the same path and type checks, then loads the file and returns the code
 * paired with a BackgroundInfo, or with null on error. getBackgroundType guesses the type string
 * from the extension or the MIME map. The instance remembers the last accepted image and video
 * paths, so asking for the same path again skips all checks, and for video it returns the cached
 * info.
 */
package com.tencent.xmagic.implement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.xmagic.XmagicConstant;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.draletro.utils.LightLogUtil;

public class BackgroundManager {
    /**
     * Set only together with lastVideoPath, so a hit on lastVideoPath always finds it filled.
     */
    private BackgroundInfo cachedVideo = null;
    private String lastImagePath = null;
    private String lastVideoPath = null;

    public static class BackgroundInfo {
        public String path;
        /**
         * 0 for image, 1 for video, the same codes as the type strings "0" and "1".
         */
        public int type;
        /**
         * Milliseconds, as MediaPlayer.getDuration minus 10. It is 0 for images.
         */
        public int videoDuration;

        public BackgroundInfo() {
        }

        public BackgroundInfo(String path, int type, int videoDuration) {
            this.path = path;
            this.type = type;
            this.videoDuration = videoDuration;
        }
    }

    public static int checkBackgroundFile(String path, String type) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_PATH;
        }
        // type "0" is an image background, "1" a video background
        if (TextUtils.isEmpty(type) || !(type.equals("0") || type.equals("1"))) {
            return XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_TYPE;
        }
        if ("1".equals(type)) {
            int dotIndex = path.lastIndexOf(".");
            // A path with no dot has an empty extension and is rejected. "clip.MP4" passes, since
            // the comparison ignores case.
            String extension = dotIndex >= 0 ? path.substring(dotIndex + 1) : "";
            if (!extension.equalsIgnoreCase("mp4")) {
                return XmagicConstant.TEErrorCode.TE_BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED;
            }
        } else if (!path.toLowerCase().endsWith("pag")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header into outWidth and outHeight, with no pixel
            // allocation. On a decode error both are -1, which isSizeSupported rejects as
            // non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (!isSizeSupported(options.outWidth, options.outHeight)) {
                return XmagicConstant.TEErrorCode.TE_BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840;
            }
        }
        return 0;
    }

    /**
     * Orientation picks the limit: portrait (width < height) allows up to 2160×3840, and anything
     * else up to 3840×2160. A square 3000×3000 counts as landscape and fails on height > 2160,
     * while 2000×3000 is portrait and passes.
     */
    private static boolean isSizeSupported(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        boolean portrait = width < height;
        boolean portraitTooLarge = portrait && (width > 2160 || height > 3840);
        boolean landscapeTooLarge = !portrait && (width > 3840 || height > 2160);
        return !portraitTooLarge && !landscapeTooLarge;
    }

    private boolean hasRotation(String path) {
        int angle = FileUtil.readImgAngle(path);
        LightLogUtil.d("SegmentBgManager", String.format("checkImgAngle degree = %d", angle));
        return angle != 0;
    }

    private Pair<Integer, BackgroundInfo> loadImageBackground(String path) {
        // A repeat of the last accepted image returns at once, without checking size or rotation
        // again.
        if (path.equals(this.lastImagePath)) {
            return new Pair<>(0, new BackgroundInfo(path, 0, 0));
        }
        // Cached as accepted with no size or rotation check.
        if (path.toLowerCase().endsWith("pag")) {
            this.lastImagePath = path;
            return new Pair<>(0, new BackgroundInfo(path, 0, 0));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (!isSizeValid(options.outWidth, options.outHeight)) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_IMAGE_RESOLUTION_EXCEEDS_2160_3840, null);
        }
        // Any rotation angle other than 0 is refused, not corrected.
        if (hasRotation(path)) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_IMAGE_ROTATION_ANGLE, null);
        }
        Bitmap bitmap;
        try {
            // A full decode checks that the pixels fit in memory. The bitmap is recycled straight
            // after, and only the path is kept.
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError unused) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_IMAGE_MEMORY_INSUFFICIENT, null);
        } catch (Exception e) {
            LightLogUtil.e("SegmentBgManager", "decode bitmap error", e);
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_IMAGE_DECODE_FAILED, null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                LightLogUtil.e("SegmentBgManager", "bitmap recycle error", e);
            }
        }
        this.lastImagePath = path;
        return new Pair<>(0, new BackgroundInfo(path, 0, 0));
    }

    private Pair<Integer, BackgroundInfo> loadVideoBackground(String path) {
        if (path.equals(this.lastVideoPath)) {
            return new Pair<>(0, this.cachedVideo);
        }
        // Here a path with no dot yields the whole path as the extension, so it passes only if the
        // path itself is "mp4".
        if (!path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("mp4")) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_VIDEO_FORMAT_NOT_SUPPORTED, null);
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // The limit applies after subtracting 10 ms. A reported 200005 ms becomes 199995 and
            // passes, while 200011 becomes 200001 and is rejected.
            int duration = mediaPlayer.getDuration() - 10;
            if (duration > 200000) {
                return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_VIDEO_OVER_200_SECONDS, null);
            }
            this.lastVideoPath = path;
            this.cachedVideo = new BackgroundInfo(path, 1, duration);
            return new Pair<>(0, this.cachedVideo);
        } catch (IOException unused) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_VIDEO_PARSE_EXCEPTION, null);
        } finally {
            // release runs on every exit, including the early returns.
            mediaPlayer.release();
        }
    }

    /**
     * Same limits as isSizeSupported. A non-positive size from an unreadable header fails too.
     */
    private boolean isSizeValid(int width, int height) {
        boolean portrait;
        boolean invalid = false;
        if (width < height) {
            portrait = true;
        } else {
            portrait = false;
        }
        if (width <= 0 || height <= 0) {
            invalid = true;
        }
        if (portrait && (width > 2160 || height > 3840)) {
            invalid = true;
        }
        if (!portrait && (width > 3840 || height > 2160)) {
            invalid = true;
        }
        if (invalid) {
            return false;
        }
        return true;
    }

    /**
     * Returns "0" for images, "1" for videos, and null for a missing file or an unknown type.
     * Fixed extension sets are checked first. Otherwise the MIME type guessed from the file name
     * decides: one containing "image" returns "0".
     */
    public String getBackgroundType(String path) {
        String message;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // The match ignores case and need not follow a dot, so any name ending in "pag" counts.
        if (path.toLowerCase().endsWith("pag")) {
            LightLogUtil.d("SegmentBgManager", "pag background");
            return "0";
        }
        // With no dot the whole lowercased path becomes the extension, which then matches neither
        // set.
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        HashSet<String> imageExtensions = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "pag"));
        HashSet<String> videoExtensions = new HashSet<>(Arrays.asList("mp4", "mov", "avi", "mkv", "flv", "webm"));
        if (imageExtensions.contains(extension)) {
            LightLogUtil.d("SegmentBgManager", "image background: " + extension);
            return "0";
        } else if (videoExtensions.contains(extension)) {
            LightLogUtil.d("SegmentBgManager", "video background: " + extension);
            return "1";
        } else {
            String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(path);
            if (contentTypeFor != null) {
                if (contentTypeFor.contains("image")) {
                    message = "image background";
                } else if (contentTypeFor.contains("video")) {
                    message = "video background";
                } else {
                    message = null;
                }
                if (message != null) {
                    LightLogUtil.d("SegmentBgManager", message);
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
     * Path and type are checked in the same order as checkBackgroundFile. Type "0" goes to the
     * image loader and "1" to the video loader, where the format, size, rotation and duration
     * checks happen.
     */
    public Pair<Integer, BackgroundInfo> getBackgroundParam(String path, String type) {
        LightLogUtil.d("SegmentBgManager", String.format("getBackgroundParam, path=%s, type=%s", path, type));
        if (TextUtils.isEmpty(path)) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_PATH, null);
        }
        if (!new File(path).exists()) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_PATH, null);
        }
        if (TextUtils.isEmpty(type)) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_TYPE, null);
        }
        if (!type.equals("0") && !type.equals("1")) {
            return new Pair<>(XmagicConstant.TEErrorCode.TE_BACKGROUND_INVALID_BG_TYPE, null);
        }
        if ("0".equals(type)) {
            return loadImageBackground(path);
        }
        return loadVideoBackground(path);
    }
}
