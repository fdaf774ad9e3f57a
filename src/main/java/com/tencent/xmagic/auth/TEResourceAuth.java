/*
 * Static bridge to the light-sdk native library for resource authorization. Both public methods
 * pass the app's package name, the auth file name and a JSON string to a native set or update
 * call. They then hand the returned code and a readable message to the optional listener on the
 * calling thread before returning. The library is loaded once when the class initializes, and a
 * load failure is only logged, so later native calls would throw UnsatisfiedLinkError.
 */
package com.tencent.xmagic.auth;

import android.content.Context;
import android.util.Log;

import com.tencent.xmagic.telicense.TELicenseCheck;

public class TEResourceAuth {
    private static final String TAG = "TEResourceAuth";

    static {
        try {
            System.loadLibrary("light-sdk");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "static initializer: load light-sdk,error=" + e);
        }
    }

    private TEResourceAuth() {
    }

    public static void doSetResourceAuth(Context context, String authFileName, String jsonFormatString, TELicenseCheck.TEResourceAuthListener listener) {
        // With a null context, the native call receives an empty package name instead of null.
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        int errorCode = nativeSetResourceAuth(packageName, authFileName, jsonFormatString);
        if (listener != null) {
            listener.onResourceAuthFinish(errorCode, errorToString(errorCode));
        }
    }

    public static void doUpdateResourceAuth(Context context, String authFileName, String jsonFormatString, TELicenseCheck.TEResourceAuthListener listener) {
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        int errorCode = nativeUpdateResourceAuth(packageName, authFileName, jsonFormatString);
        if (listener != null) {
            listener.onResourceAuthFinish(errorCode, errorToString(errorCode));
        }
    }

    /**
     * Codes 0 through -8 map to fixed messages, and any other code, for example -9, gives "Unknown
     * error code: -9".
     */
    private static String errorToString(int error) {
        switch (error) {
            case 0:     return "Operation completed successfully";
            case -1:    return "Invalid parameters: required parameters are not set or contain invalid values";
            case -2:    return "Authorization file not found at the specified path";
            case -3:    return "Authorization file exists but contains no data";
            case -4:    return "Failed to parse JSON content in authorization file";
            case -5:    return "No matching package name found in authorization data";
            case -6:    return "Digital signature verification failed";
            case -7:    return "Failed to decrypt authorization file content";
            case -8:    return "Authorization module not enabled in SDK build";
            default:    return "Unknown error code: " + error;
        }
    }

    /**
     * The first parameter, named registeredAppId, receives the package name from both callers.
     */
    private native static int nativeSetResourceAuth(String registeredAppId, String authFileName, String jsonFormatString);
    private native static int nativeUpdateResourceAuth(String registeredAppId, String authFileName, String jsonFormatString);
}
