// Stand-in for the rendering engine's device grading: a set level, or one worked out from cores and memory.
package org.draletro.device;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class OfflineConfig {
    private static final String TAG = "LightEngineStub";

    private static int phonePerfLevel = -1;
    private static String reason;

    public static void setPhonePerfLevel(int level) {
        Log.i(TAG, "OfflineConfig.setPhonePerfLevel " + level);
        phonePerfLevel = level;
    }

    public static void setAssetsPath(String path) {
        Log.i(TAG, "OfflineConfig.setAssetsPath " + path);
    }

    // A level set above 0 is returned as is; otherwise it is min(cores / 2, memory in GB), within 1..5.
    public static int getPhonePerfLevel(Context context) {
        if (phonePerfLevel > 0) {
            reason = "set by setPhonePerfLevel -> level " + phonePerfLevel;
            return phonePerfLevel;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        long memBytes = Runtime.getRuntime().maxMemory();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (info.totalMem > 0) {
                memBytes = info.totalMem;
            }
        }
        long memGB = Math.round(memBytes / (1024.0 * 1024 * 1024));
        int level = (int) Math.max(1, Math.min(5, Math.min(cores / 2, memGB)));
        reason = "cores=" + cores + ", memGB=" + memGB + " -> level " + level;
        return level;
    }

    // The reason for the last level given; before any, it works one out without a Context.
    public static String getPhonePerfLevelReason() {
        if (reason == null) {
            getPhonePerfLevel(null);
        }
        return reason;
    }
}
