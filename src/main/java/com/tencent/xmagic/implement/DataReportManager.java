/*
 * Buffers report records as JSON rows in a local content database and sends them to the server in
 * batches. reportKeyValue and reportJson store one record each, then call triggerUpload.
 * triggerUpload allows one upload per 60 seconds unless forced, and a static counter can switch
 * all of this off. An upload runs on a new thread: it adds a one-time license record, reads every
 * cached row, merges them into one payload built around cached device and app info, posts it, and
 * deletes the rows only when the server's result code is 0.
 */
package com.tencent.xmagic.implement;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.bean.LightContentData;
import com.tencent.xmagic.db.LightContentDao;
import com.tencent.xmagic.http.HttpClient;
import com.tencent.xmagic.telicense.TELicenseCheck;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.draletro.device.DeviceInstance;
import org.draletro.device.LightDeviceProperty;
import org.draletro.utils.LightLogUtil;

/**
 * 数据上报管理器
 * <p>
 * 上报数据先缓存到本地数据库，再统一上报到服务器。
 * <p>
 * 上报时机：强制上报，或距上次上报超过 60 秒。
 */
public class DataReportManager {

    private static final String TAG = "DataReportManager";
    
    // 全局上报抑制计数器（原子操作，支持嵌套 begin/end）
    private static final AtomicInteger suppressCount = new AtomicInteger(0);
    
    /**
     * 开始抑制上报
     * 支持多处嵌套调用，计数器累加
     * <p>
     * 注意：此方法是全局静态方法，会影响所有实例
     */
    public static void beginSuppress() {
        // incrementAndGet returns the new depth, so two nested begin calls give 2, and reporting
        // stays off until both are matched by endSuppress.
        int count = suppressCount.incrementAndGet();
        LightLogUtil.i(TAG, "beginSuppress, count=" + count);
    }
    
    /**
     * 结束抑制上报
     * 计数器减一，归零后恢复上报
     * <p>
     * 注意：此方法是全局静态方法，会影响所有实例
     */
    public static void endSuppress() {
        // An unmatched end takes the counter to -1. It is clamped back to 0 so that a later
        // beginSuppress gives 1 and really suppresses, instead of landing on 0.
        int count = suppressCount.decrementAndGet();
        if (count < 0) {
            suppressCount.set(0);
            LightLogUtil.w(TAG, "endSuppress called more times than beginSuppress, reset to 0");
        } else {
            LightLogUtil.i(TAG, "endSuppress, count=" + count);
        }
    }
    
    /**
     * 检查是否被抑制
     *
     * @return true 表示当前被抑制，不应上报
     */
    private static boolean isSuppressed() {
        return suppressCount.get() > 0;
    }

    /** 缓存数据库 */
    LightContentDao cacheDb;

    /** 基础信息（缓存） */
    private JSONObject baseInfo;

    /** 标记是否正在上报，防止并发 */
    private boolean reporting = false;
    
    /** 软授权是否已上报（只上报一次） */
    private boolean licenseReported = false;
    
    /** 上次上报的时间戳（毫秒） */
    private long lastReportTime = 0;
    
    /** 上报间隔（毫秒）：60秒 */
    private static final long REPORT_INTERVAL = 60 * 1000L;

    /**
     * 初始化缓存数据库
     */
    public void initDb(Context context) {
        // Only the first call initializes the DAO; later calls, even with another context, do
        // nothing.
        if (cacheDb == null) {
            cacheDb = LightContentDao.getInstance();
            cacheDb.init(context);
        }
    }

    /**
     * 处理 key-value 上报
     */
    public void reportKeyValue(Context context, String key, String value) {
        // While suppressed, the record is not even stored, so data from that window is dropped
        // rather than delayed.
        if (isSuppressed()) return;
        
        // An empty key or value stores nothing, but still gives an existing backlog a chance to
        // upload, subject to the 60-second throttle.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            triggerUpload(context, false);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Example: key "a" and value "b" become the record {"a":"b"}.
            json.put(key, value);
            reportJson(context, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 JSON 上报
     */
    public void reportJson(Context context, String json) {
        if (isSuppressed()) return;
        // The record is stored before the throttle check, so it is kept even when this call does
        // not upload, and goes out with the next upload that reads the table.
        cacheRecord(json);
        triggerUpload(context, false);
    }

    /**
     * 触发上报，强制模式或每隔 60 秒上报一次
     *
     * @param context 上下文
     * @param force 是否强制上报（true：立即上报并更新上次上报时间；false：仅当距离上次上报超过 60 秒时才上报）
     */
    public void triggerUpload(Context context, boolean force) {
        // 检查是否被抑制
        if (isSuppressed()) return;
        
        // 检查是否可以触发上报
        long currentTime = System.currentTimeMillis();
        // Example: last upload at 100000 ms and now 150000 ms gives 50000 < 60000, so a non-forced
        // call returns; at 160000 ms it goes ahead. Because lastReportTime starts at 0, the first
        // call passes.
        if (!force && (currentTime - lastReportTime < REPORT_INTERVAL)) {
            return;
        }

        // Check-and-set under the instance lock, so two callers that both pass the throttle cannot
        // both start an upload thread; the worker thread clears the flag when it finishes.
        synchronized (this) {
            if (reporting) return;
            reporting = true;
        }
        // 立即更新上次上报时间
        lastReportTime = System.currentTimeMillis();

        // 在子线程中上报
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 将license信息存入数据库一起上报
                String licenseJson = buildLicenseJson(context);
                // buildLicenseJson returns null after its first successful build, and cacheRecord
                // skips null, so the license result is queued at most once per instance.
                cacheRecord(licenseJson);
                uploadReports(context);
                // Cleared under the same lock that set it, so the next triggerUpload sees the
                // change.
                synchronized (DataReportManager.this) {
                    reporting = false;
                }
            }
        }).start();
    }

    /**
     * 缓存一条上报数据
     */
    private void cacheRecord(String json) {
        // Null or empty input is skipped; this is how a null license record is discarded.
        if (TextUtils.isEmpty(json)) return;
        LightContentDao.getInstance().insertLightContent(json);
    }

    /**
     * 上报所有缓存的数据
     */
    private void uploadReports(Context context) {
        // 根据授权 region 选择上报 URL
        int lastRegion = TELicenseCheck.getInstance().getLastLicenseRegion(context);
        String upReportUrl = "https://report-main.example";
        // A last license region of 1 selects the second endpoint; any other value keeps the first.
        if (lastRegion == 1) {
            upReportUrl = "https://report-intl.example";
        }

        // The whole table goes out in one request, and only these rows are deleted on success, so
        // records cached while the request is running stay for the next upload.
        List<LightContentData> results = LightContentDao.getInstance().getAllLightContents();
        if (results.isEmpty()) return;

        JSONObject json = null;
        try {
            // If a stored record is not valid JSON, mergeJson throws and json stays null, so
            // nothing is sent or deleted.
            json = mergeJson(context, results);
        } catch (JSONException e) {
            LightLogUtil.d(TAG, "mergeJson e=" + e);
        }

        if (json != null) {
            boolean result = false;
            LightLogUtil.d(TAG, "final http request,json=" + json);
            String ret = HttpClient.postForResult(upReportUrl, json);
            LightLogUtil.d(TAG, "final http response=" + ret);
            // An empty response, or one that is not JSON, leaves result false.
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject retJson = new JSONObject(ret);
                    // Success means int32_result is exactly 0. A missing field defaults to -1 and
                    // counts as failure, so the rows are kept and sent again with a later upload.
                    int errorNum = retJson.optInt("int32_result", -1);
                    result = (errorNum == 0);
                } catch (JSONException e) {
                    LightLogUtil.d(TAG, "parse result json, e=" + e);
                }
            }
            LightLogUtil.d(TAG, "report result = " + result);

            if (result) {
                // 上报成功，删除已上报的记录
                for (LightContentData record : results) {
                    LightContentDao.getInstance().deleteLightContentById(record.getId());
                }
            }
        }
    }

    /**
     * 合并多条上报数据
     */
    private JSONObject mergeJson(Context context, List<LightContentData> records) throws JSONException {
        if (records.isEmpty()) return null;

        // The first record becomes the base payload, which carries the device info; later records
        // are folded into its content object.
        JSONObject mainJson = buildReportJson(context, records.get(0).getContent());
        // buildReportJson returns null for an empty or unparsable first record, and then nothing
        // is uploaded.
        if (mainJson == null) return null;

        // Follows the shape built by buildReportJson: data[0].content.
        JSONObject data0 = mainJson.getJSONArray("data").getJSONObject(0);
        JSONObject mainContent = data0.getJSONObject("content");

        for (int i = 1; i < records.size(); i++) {
            String jsonStr = records.get(i).getContent();
            if (TextUtils.isEmpty(jsonStr)) continue;

            JSONObject temp = new JSONObject(jsonStr);
            // effect_motion is stored as the text of a JSON array. It is parsed into a real array
            // so that its elements can be appended below.
            if (temp.has("effect_motion")) {
                temp.put("effect_motion", new JSONArray(temp.getString("effect_motion")));
            }
            Iterator<String> it = temp.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Other values are stored as strings, and a later record overwrites the same key.
                // Example: {"a":"1"} followed by {"a":"2"} leaves a = "2".
                String val = temp.getString(key);
                // 合并 effect_motion 数组：将新记录的数组元素追加到已有数组末尾
                if (key.equals("effect_motion")) {
                    JSONArray newArray = temp.optJSONArray("effect_motion");
                    if (newArray == null) continue;
                    // Example: an existing [1,2] plus a new [3] gives [1,2,3]. If the base record
                    // had no effect_motion, a new array is created and attached first.
                    JSONArray existingArray = mainContent.optJSONArray("effect_motion");
                    if (existingArray == null) {
                        existingArray = new JSONArray();
                        mainContent.put("effect_motion", existingArray);
                    }
                    for (int j = 0; j < newArray.length(); j++) {
                        existingArray.put(newArray.get(j));
                    }
                    continue;
                }
                mainContent.put(key, val);
            }
        }
        return mainJson;
    }

    /**
     * 构建软授权上报的 JSON
     * 仅上报一次
     */
    private String buildLicenseJson(Context context) {
        // 如果已上报过，跳过
        if (licenseReported) return null;
        
        int licenseCheckResult = TELicenseCheck.getInstance().finalLicenseCheckResult;
        // 默认值（-99999999）不上报
        if (licenseCheckResult != -99999999) {
            try {
                JSONObject v = new JSONObject();
                v.put("license_check", String.valueOf(licenseCheckResult));
                // The flag is set as soon as the JSON is built, before the record is written or
                // uploaded.
                licenseReported = true;
                return v.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 构建完整的上报 JSON
     */
    private JSONObject buildReportJson(Context context, String data) {
        if (TextUtils.isEmpty(data)) return null;
        try {
            // buildBaseInfo returns a fresh copy, so the data_time and content added here do not
            // end up in the cached base info.
            JSONObject baseInfo = buildBaseInfo(context);
            // Seconds, not milliseconds: 61500 ms becomes 61.
            baseInfo.put("data_time", System.currentTimeMillis() / 1000);
            JSONObject contentJson = new JSONObject(data);
            if (contentJson.has("effect_motion")) {
                contentJson.put("effect_motion", new JSONArray(contentJson.getString("effect_motion")));
            }
            baseInfo.put("content", contentJson);

            JSONObject build = new JSONObject();
            build.put("module_id", 1011);
            build.put("command", 40306);
            JSONArray dataArray = new JSONArray();
            dataArray.put(baseInfo);
            // The payload holds a single data element; mergeJson later folds the other records
            // into this element's content.
            build.put("data", dataArray);
            LightLogUtil.d(TAG, "onDataReady, report json=" + build);
            return build;
        } catch (Exception e) {
            e.printStackTrace();
            LightLogUtil.d(TAG, "generateReportJson failed" + e.toString());
            return null;
        }
    }

    /**
     * 构建基础信息
     */
    private JSONObject buildBaseInfo(Context context) throws JSONException {
        // After the first build, the cache is copied through a toString and parse round trip, so
        // callers can modify the result freely.
        if (baseInfo != null) {
            return new JSONObject(baseInfo.toString());
        }

        // Filled only on the first call; later calls reuse these values.
        baseInfo = new JSONObject();
        baseInfo.put("platform", 2);
        baseInfo.put("system_version", LightDeviceProperty.VERSION.SDK_INT + "");
        baseInfo.put("dev_name", DeviceInstance.getInstance().getDeviceName());
        baseInfo.put("dev_uuid", DeviceInstance.getInstance().getDeviceId());
        baseInfo.put("dev_level", XmagicEngine.getDeviceLevel(context).getValue());

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String applicationName = context.getApplicationContext()
                .getApplicationInfo().loadLabel(packageManager).toString();

        baseInfo.put("pkg_name", packageName);
        baseInfo.put("app_name", applicationName);
        baseInfo.put("app_version", versionName);
        baseInfo.put("app_id", TELicenseCheck.getInstance().getAppId(context));
        baseInfo.put("sdk_version", XmagicApi.VERSION_2);

        return new JSONObject(baseInfo.toString());
    }

    // --- Singleton ---
    private DataReportManager() {}

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final DataReportManager instance = new DataReportManager();
    }

    public static DataReportManager getInstance() {
        return InstanceHolder.instance;
    }
}
