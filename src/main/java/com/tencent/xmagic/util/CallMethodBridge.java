/*
 * Routes a call named by a string to its handler and answers with a status string. callMethod logs
 * the name, answers "-1" for an empty name, sends "reportData" to reportFromParams, and turns any
 * other name, or an exception thrown inside the switch, into a descriptive text. reportFromParams
 * makes sure the report store is initialized, then reads a key and a value from the JSON
 * parameters and reports them, answering "0" on success.
 */
package com.tencent.xmagic.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.xmagic.implement.DataReportManager;

import org.draletro.utils.LightLogUtil;

/**
 * Provides a simple dispatch-by-method-name interface.
 */
public class CallMethodBridge {
    private static final String TAG = "CallMethodBridge";

    /**
     * Null and "" both give "-1", while a name such as "foo" gives "unknown method: foo"; callers
     * must tell success ("0") from messages by comparing text.
     */
    public static String callMethod(Context context, String methodName, String paramsJson) {
        LightLogUtil.i(TAG, "callMethod: methodName=" + methodName);
        if (TextUtils.isEmpty(methodName)) {
            return "-1";
        }
        String result;
        try {
            switch (methodName) {
                case "reportData":
                    result = reportFromParams(context, paramsJson);
                    break;
                default:
                    LightLogUtil.w(TAG, "callMethod: unknown methodName=" + methodName);
                    result = "unknown method: " + methodName;
                    break;
            }
        } catch (Exception e) {
            LightLogUtil.e(TAG, "callMethod: exception, methodName=" + methodName + ", error=" + android.util.Log.getStackTraceString(e));
            result = "error: " + android.util.Log.getStackTraceString(e);
        }
        return result;
    }

    private static String reportFromParams(Context context, String paramsJson) {
        if (context == null) {
            return "context is null";
        }
        if (TextUtils.isEmpty(paramsJson)) {
            return "paramsJson is empty";
        }
        try {
            // Make sure the report database is initialized before reporting.
            synchronized (DataReportManager.getInstance()) {
                DataReportManager.getInstance().initDb(context);
            }
            org.json.JSONObject json = new org.json.JSONObject(paramsJson);
            // Missing fields fall back to empty strings, so {"key":"a"} reports key "a" with value
            // "".
            String key = json.optString("key", "");
            String value = json.optString("value", "");
            DataReportManager.getInstance().reportKeyValue(context, key, value);
            return "0";
        } catch (Exception e) {
            // Invalid JSON, or a failure while initializing or reporting, ends here as text and is
            // not rethrown.
            return "reportData error: " + e.getMessage();
        }
    }
}
