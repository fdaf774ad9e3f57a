/*
 * Reads and writes whole files as UTF-8 text or raw bytes, and reads an app asset into a string.
 * Failures are logged or ignored rather than thrown. readFile returns null only for a missing file
 * and an empty string when opening or decoding fails. readAssetFile returns an empty string for a
 * null context, an asset from which no bytes are read, or an I/O error. writeFile only logs.
 */
package com.tencent.xmagic.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 许可证文件读写工具
 */
public class TLicenseFileUtil {

    public static String readFile(String strFileName) {

        File file = new File(strFileName);
        if(!file.exists()){
            Log.e("FileUtil","TLicenseFileUtil: readFile is not exists");
            return null;
        }
        FileInputStream fis = null;
        String strResult = "";
        try {
            fis = new FileInputStream(file);
            // The buffer is sized to the file length at this moment and passed to a single read
            // call; its bytes are then decoded as UTF-8.
            byte[] bytes = new byte[(int) file.length()];
            fis.read(bytes);
            strResult = new String(bytes, "utf-8");
        } catch (Exception e1) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {

                }
            }
        }

        return strResult;
    }

    public static void writeFile(String strFileName ,byte[] licenseContent) {

        FileOutputStream out = null;
        BufferedOutputStream bos = null;

        try {
            File file = new File(strFileName);
            // Opening without the append flag replaces any existing content; the file is created
            // if it is missing, but its parent directory must already exist.
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(licenseContent);
        } catch (Exception e) {
            Log.e("FileUtil", "write file failed.", e);
        } finally {
            // bos is closed before out because closing the buffered stream first flushes its
            // pending bytes into out; closing out first would drop them.
            if(bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {

                }
            }

            if(out != null) {
                try {
                    out.close();
                } catch (Exception e) {

                }
            }

        }

    }

    public static String readAssetFile(Context context, String assetFilename) {
        String result = "";
        if(context == null) return result;
        InputStream is = null;

        try {
            is = context.getAssets().open(assetFilename);
            // available() serves as the asset's size here, and a single read fills the buffer up
            // to that length.
            int length = is.available();

            byte[] buffer = new byte[length];
            int len = is.read(buffer);

            // When no bytes are read, the method falls through and returns the empty result.
            if (len > 0) {
                is.close();
                return new String(buffer, "utf-8");
            }
        } catch (IOException e) {
            Log.e("FileUtil", "read asset file failed.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }

}
