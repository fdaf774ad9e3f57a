/*
 * Loads the native libraries once per process, either by name from the app's default library
 * directory or from a directory the caller gives. A volatile flag gives a lock-free fast path, and
 * a synchronized method rechecks it so only one thread does the loading. The flag is set only on
 * success, so a failed load can be retried. With a directory, libraries load in a fixed order,
 * each trying the full path first and falling back to the default directory by name.
 */
package org.draletro.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * <p>
 *     用于XMagicApi内部加载so库的工具类。外部不应使用
 * </p>
 */
public class XmagicLibHelper {
    private static final String TAG = "XmagicLibHelper";
    /**
     * Volatile so the unsynchronized checks see the true written inside doLoadLocked.
     */
    private static volatile boolean sLibLoaded = false;
    private static final String ENTERPRISE_COMBO_TYPE = "LITE";
    private static final boolean LOAD_LIB_3D = true;
    private static final boolean LOAD_LIB_TECODEC = true;

    /**
     * Load the libraries from the default dir.
     */
    public static boolean setLibraryPathAndLoad() {
        if (sLibLoaded) {
            return true;
        }
        // Null selects the default-directory branch in doLoadInternal.
        return setLibPathAndLoad(null);
    }

    /**
     * Set the directory path for libraries and load them. Set so lib path to null
     * to load lib from default dir.
     */
    public static boolean setLibPathAndLoad(String soLibPath) {
        if (sLibLoaded) {
            return true;
        }
        return doLoadLocked(soLibPath);
    }

    private static synchronized boolean doLoadLocked(String soLibPath) {
        // double check
        if (sLibLoaded) {
            return true;
        }

        Log.w(TAG, "doLoadLocked begin, path=" + soLibPath);
        boolean result = doLoadInternal(soLibPath);
        if (result) {
            sLibLoaded = true;
        }
        Log.w(TAG, "doLoadLocked end, ok=" + result);
        return result;
    }

    /**
     * Try load lib from default dir if soLibPath is empty, or from soLibPath dir.
     */
    private static boolean doLoadInternal(String soLibPath) {
        // An empty or null path loads only this one library by name; the others are loaded only in
        // the directory branch.
        if (TextUtils.isEmpty(soLibPath)) {
            try {
                System.loadLibrary("light-sdk");
                Log.w(TAG, "setLibPathAndLoad," + "light-sdk" + ",success");
                return true;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "setLibPathAndLoad," + "light-sdk" + ",error=" + e.toString());
                return false;
            }
        } else {
            // Adds a trailing separator so names can be appended: "/data/libs" becomes
            // "/data/libs/", and v8jni resolves to "/data/libs/libv8jni.so".
            if (!soLibPath.endsWith(File.separator)) {
                soLibPath += File.separator;
            }

            ///////////////////////////////////////////////////////
            // libYTCommonXMagic.so (result ignored)
            ///////////////////////////////////////////////////////
            loadLib(soLibPath, "YTCommonXMagic");
            ///////////////////////////////////////////////////////
            // libv8jni.so
            ///////////////////////////////////////////////////////
            if (!loadLib(soLibPath, "v8jni")) {
                return false;
            }

            // These load in array order after v8jni; the first failure returns false, and
            // libraries already loaded stay loaded.
            String[] libNames = new String[]{
                    "pag",
                    "light-sdk",
            };

            for (String soName : libNames) {
                if (!loadLib(soLibPath, soName)) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * For libName "pag", try 1 loads soLibPath + "libpag.so"; if that throws UnsatisfiedLinkError,
     * try 2 has System.loadLibrary("pag") search the default library path. Returns whether either
     * try succeeded, and errors of other types propagate.
     */
    private static boolean loadLib(String soLibPath, String libName) {
        boolean ok = false;

        //try 1: load from the given dir
        Log.w(TAG, "loadLib: path=" + soLibPath + ",libName=" + libName);
        try {
            System.load(soLibPath + "lib" + libName + ".so");
            ok = true;
            Log.w(TAG, "loadLib: try 1 success");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "loadLib " +"try 1: error=" + e.toString());
            ok = false;
        }
        if (ok) {
            return true;
        }

        //try 2: load from the default dir
        try {
            System.loadLibrary(libName);
            ok = true;
            Log.w(TAG, "loadLib: try 2 success");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "loadLib " + "try 2: error=" + e.toString());
            ok = false;
        }

        return ok;
    }
}
