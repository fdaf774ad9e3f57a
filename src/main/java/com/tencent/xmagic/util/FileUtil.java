package com.tencent.xmagic.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.draletro.utils.LightLogUtil;

/**
 * File helpers for resources, avatar packages and backgrounds.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * The file's text (UTF-8), or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        // The whole file is held in memory; any IOException, a missing file included, yields "".
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Copies src into dst when dst is an existing folder, else to the path dst.
     */
    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        // A dst that does not exist yet is taken as a file path, not a folder.
        if (target.isDirectory()) {
            target = new File(target, new File(src).getName());
        }
        try {
            // An existing target file is overwritten; the parent folder of the target must already
            // exist.
            copy(new File(src), target);
            return true;
        } catch (IOException e) {
            LightLogUtil.e(TAG, "copyFile failed: " + src + " -> " + dst + ", " + e);
            return false;
        }
    }

    /**
     * Unpacks the zip dir/name into dir.
     */
    public static boolean unzipFile(String dir, String name) {
        // Entries are written relative to dir, next to the zip itself.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, name)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    // The result is ignored; a failure shows up as an IOException when a file
                    // inside is written.
                    out.mkdirs();
                    continue;
                }
                // Zips may leave out folder entries, so each file's parent is made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // Reads only up to the end of the current entry, where ZipInputStream returns
                    // -1.
                    copy(zip, os);
                }
            }
            // On failure, files already unpacked stay in place.
            return true;
        } catch (IOException e) {
            LightLogUtil.e(TAG, "unzipFile failed: " + dir + File.separator + name + ", " + e);
            return false;
        }
    }

    /**
     * Copies the tree under src into dst, merging with what dst holds. Says whether it worked.
     */
    public static boolean copyDir(String src, String dst) {
        try {
            copyFolder(src, dst);
            return true;
        } catch (IOException e) {
            LightLogUtil.e(TAG, "copyDir failed: " + src + " -> " + dst + ", " + e);
            return false;
        }
    }

    /**
     * The copy of copyDir; throws when src is not a folder or a file cannot be written.
     */
    public static void copyFolder(String src, String dst) throws IOException {
        // listFiles returns null for a missing path or a plain file, and both are refused.
        File[] children = new File(src).listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + src);
        }
        File target = new File(dst);
        // mkdirs returns false when the folder already exists, so isDirectory keeps that case as
        // success.
        if (!target.mkdirs() && !target.isDirectory()) {
            throw new IOException("cannot create folder: " + dst);
        }
        for (File child : children) {
            File to = new File(target, child.getName());
            if (child.isDirectory()) {
                copyFolder(child.getPath(), to.getPath());
            } else {
                // Files already in dst with the same name are overwritten; the others are kept.
                copy(child, to);
            }
        }
    }

    /**
     * Copies the app's assets folder assetPath, with its subfolders, into dstDir.
     */
    public static boolean copyAssets(Context context, String assetPath, String dstDir) {
        try {
            copyAssetTree(context.getAssets(), assetPath, new File(dstDir));
            return true;
        } catch (IOException e) {
            LightLogUtil.e(TAG, "copyAssets failed: " + assetPath + " -> " + dstDir + ", " + e);
            return false;
        }
    }

    // An asset path with no children is a file.
    private static void copyAssetTree(AssetManager assets, String path, File dst) throws IOException {
        // list gives an empty array for a file, so an empty asset folder is also taken as a file
        // and open throws.
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
            }
            return;
        }
        // The result is ignored; a failure shows up when the first child file is opened.
        dst.mkdirs();
        for (String name : names) {
            // Asset paths always use '/', whatever the platform separator.
            copyAssetTree(assets, path + "/" + name, new File(dst, name));
        }
    }

    /**
     * The EXIF orientation of the image as 0, 90, 180 or 270 degrees; 0 when it cannot be read.
     */
    public static int readImgAngle(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations fall to 0, so only plain rotations are reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LightLogUtil.e(TAG, "readImgAngle failed: " + path + ", " + e);
            return 0;
        }
    }

    /**
     * Removes a file, or a folder with everything in it.
     */
    public static void deleteFiles(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder; a failed delete is
        // not reported.
        file.delete();
    }

    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the callers own them.
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream; a read of 0 just loops again.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
