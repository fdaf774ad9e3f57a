/*
 * Stores text records in a local SQLite table, encrypting each record with LightFlowerHelper on
 * insert and decrypting it on read. A single process-wide instance comes from getInstance. It must
 * be given a Context through init before any query, because init opens the writable database that
 * every other method uses. All public instance methods are synchronized, so reads, inserts and
 * deletes run one at a time. If the database could not be opened, each method logs and returns an
 * empty list or -1 instead of throwing.
 */
package com.tencent.xmagic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.xmagic.bean.LightContentData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.draletro.utils.LightFlowerHelper;
import org.draletro.utils.LightLogUtil;

public class LightContentDao {

    private static final String TAG = "LightContentDao";
    private LightContentDbHelper helper;
    private SQLiteDatabase database;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LightContentDao instance = null;
    private volatile boolean initialized = false;

    private LightContentDao() {
    }

    /**
     * @return 获取到的LightContentDao实例对象，可以通过此实例对象操作Light数据库
     */
    public static LightContentDao getInstance() {
        if (instance == null) {
            synchronized (LightContentDao.class) {
                if (instance == null) {
                    instance = new LightContentDao();
                }
            }
        }
        return instance;
    }

    /**
     * 只在首次调用时生效，之后的调用直接返回
     *
     * @param context 传入当前环境所在的Context
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before the database is opened, so later init calls do not retry a failed
        // open; database then stays null and the other methods take their null branch.
        initialized = true;
        // Using the application context keeps the long-lived helper from holding on to a
        // shorter-lived caller context.
        context = context.getApplicationContext();
        try {
            // Creates the databases directory ahead of time; a failure here is only logged, and
            // opening is still attempted.
            File dbPath = context.getDatabasePath(LightContentDbHelper.DB_NAME);
            File parentFile = dbPath.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        } catch (Throwable t) {
            LightLogUtil.e(TAG, "Failed to create databases directory: " + t);
        }

        helper = new LightContentDbHelper(context);
        try {
            database = helper.getWritableDatabase();
        } catch (Throwable t) {
            LightLogUtil.e(TAG, "Failed to open database: " + t);
        }
    }

    /**
     * @return 返回所有的Light数据
     */
    public synchronized List<LightContentData> getAllLightContents() {
        List<LightContentData> lightContentList = new ArrayList<>();
        if (database == null) {
            LightLogUtil.e(TAG, "getAllLightContents: database is null");
            return lightContentList;
        }

        String sql = "SELECT * FROM " + LightContentDbHelper.TABLE_LIGHT_CONTENT;
        Cursor cursor = null;
        // Any exception during the query stops collecting, but rows already read are still
        // returned, and the cursor is closed in finally.
        try {
            cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(LightContentDbHelper.COLUMN_ID));
                    byte[] contentByte = cursor.getBlob(cursor.getColumnIndexOrThrow(LightContentDbHelper.COLUMN_CONTENT));

                    // Decrypt the data
                    byte[] decryptedData = LightFlowerHelper.decrypt(contentByte);
                    // Rows whose content decrypts to no bytes are skipped, so the returned list
                    // can be shorter than the table and its ids can have gaps.
                    if (decryptedData == null || decryptedData.length == 0) {
                        continue;
                    }

                    String content = new String(decryptedData, StandardCharsets.UTF_8);
                    LightContentData lightContent = new LightContentData(id, content);
                    lightContentList.add(lightContent);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lightContentList;
    }

    /**
     * 删除 id 的 Light 数据
     *
     * @param id 要删除的Light数据ID
     * @return rows affected, 被修改的数据行数
     */
    public synchronized int deleteLightContentById(int id) {
        LightLogUtil.d(TAG, "deleteLightContentById: " + id);
        if (database == null) {
            LightLogUtil.e(TAG, "deleteLightContentById: database is null");
            return -1;
        }
        String whereClause = LightContentDbHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        // Returns the number of rows removed: 0 when no row has that id and 1 when it existed,
        // since id is the primary key.
        return database.delete(LightContentDbHelper.TABLE_LIGHT_CONTENT, whereClause, whereArgs);
    }

    /**
     * @param content Light类型的数据
     * @return 插入后生成的ID
     */
    public synchronized long insertLightContent(String content) {
        // Null or empty content is rejected before encryption and returns -1, like the other
        // failures.
        if (TextUtils.isEmpty(content)) {
            return -1;
        }
        if (database == null) {
            LightLogUtil.e(TAG, "insertLightContent: database is null");
            return -1;
        }

        ContentValues values = new ContentValues();

        // Encrypt the data before insertion
        byte[] encryptedData = LightFlowerHelper.encrypt(content.getBytes(StandardCharsets.UTF_8));
        if (encryptedData == null || encryptedData.length == 0) {
            return -1;
        }
        values.put(LightContentDbHelper.COLUMN_CONTENT, encryptedData);

        // SQLiteDatabase.insert itself returns -1 on failure, so every failure path gives -1 and
        // success gives the new autoincrement id.
        long rowId = database.insert(LightContentDbHelper.TABLE_LIGHT_CONTENT, null, values);
        LightLogUtil.d(TAG, "insertLightContent, rowId: " + rowId);
        return rowId;
    }
}
