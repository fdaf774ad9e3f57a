package com.tencent.xmagic.telicense;

import android.content.Context;

import org.json.JSONObject;

/**
 * Licence state of the SDK. No licence is held here: no key, no face analysis licence, no app id.
 */
public class TELicenseCheck {
    /**
     * Made eagerly; the private constructor keeps it the only instance.
     */
    private static final TELicenseCheck INSTANCE = new TELicenseCheck();

    // Result of the last licence check; -99999999 means not checked
    public final int finalLicenseCheckResult = -99999999;

    private TELicenseCheck() {}

    public static TELicenseCheck getInstance() {
        return INSTANCE;
    }

    public String getCurrentValidKey() {
        return null;
    }

    public JSONObject getFaceAnalyzeLicense() {
        return null;
    }

    public String getAppId(Context context) {
        return "";
    }

    public int getLastLicenseRegion(Context context) {
        return 0;
    }

    /**
     * Gives the outcome of a resource authorisation as an error code and a message.
     */
    public interface TEResourceAuthListener {
        void onResourceAuthFinish(int errorCode, String msg);
    }
}
