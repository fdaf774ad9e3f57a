/*
 * Checks the reportData method reached through XmagicApi.callMethod. Each valid record is stored
 * as a one-entry JSON object in the light content table, and its stored bytes are encrypted.
 * Before every test the DAO and report-manager singletons are reset through reflection. The last
 * report time is also set to now. Other tests then read the rows back through the DAO, and the
 * suppress switch is checked to keep calls from storing anything.
 */
package com.tencent.xmagic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.bean.LightContentData;
import com.tencent.xmagic.db.LightContentDao;
import com.tencent.xmagic.implement.DataReportManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportDataTest {
    /**
     * A record names a key and a value. It must be stored as {"k":"v"}.
     */
    private static final String RECORD = "{\"key\":\"k\",\"value\":\"v\"}";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh database for this test's app (the singletons open theirs once per JVM), and an upload just
     * made, so the 60 s throttle keeps these calls off the network.
     */
    @Before
    public void freshDatabaseAndNoUpload() throws Exception {
        // Clearing the singleton makes the next getInstance open the database for this test's
        // application.
        field(LightContentDao.class, "instance").set(null, null);
        DataReportManager manager = DataReportManager.getInstance();
        field(DataReportManager.class, "cacheDb").set(manager, null);
        // A report time of now keeps the 60 s throttle closed for the whole test.
        field(DataReportManager.class, "lastReportTime").set(manager, System.currentTimeMillis());
    }

    @Test
    public void reportDataStoresTheRecordEncrypted() throws Exception {
        // "0" is the success answer.
        assertEquals("0", XmagicApi.callMethod(context, "reportData", RECORD));
        List<LightContentData> rows = LightContentDao.getInstance().getAllLightContents();
        assertEquals(List.of("{\"k\":\"v\"}"), contents());
        SQLiteDatabase db = (SQLiteDatabase) field(LightContentDao.class, "database").get(LightContentDao.getInstance());
        try (Cursor cursor = db.rawQuery("SELECT content FROM tb_light_content WHERE id = ?",
                new String[]{String.valueOf(rows.get(0).getId())})) {
            cursor.moveToFirst();
            // ISO-8859-1 maps every byte to one character, so any blob decodes. The plain key text
            // must not appear in the stored bytes.
            assertFalse(new String(cursor.getBlob(0), "ISO-8859-1").contains("\"k\""));
        }
    }

    @Test
    public void callMethodAnswersAndWhatItStores() throws Exception {
        // An empty key still answers "0", but nothing is stored, as the empty list below shows.
        assertEquals("0", XmagicApi.callMethod(context, "reportData", "{\"key\":\"\",\"value\":\"v\"}"));
        // An empty method name answers "-1", while an unknown name is echoed back in the message.
        // A null context is checked as well.
        assertEquals("-1", XmagicApi.callMethod(context, "", RECORD));
        assertEquals("unknown method: upload", XmagicApi.callMethod(context, "upload", RECORD));
        assertEquals("context is null", XmagicApi.callMethod(null, "reportData", RECORD));
        assertEquals(List.of(), contents());

        // While suppressed, the call still answers "0" but stores no row.
        DataReportManager.beginSuppress();
        try {
            assertEquals("0", XmagicApi.callMethod(context, "reportData", RECORD));
            assertEquals(List.of(), contents());
        } finally {
            DataReportManager.endSuppress();
        }
        // After endSuppress, storing resumes. Exactly one row must exist, so the suppressed call
        // left nothing queued.
        XmagicApi.callMethod(context, "reportData", RECORD);
        assertEquals(List.of("{\"k\":\"v\"}"), contents());
    }

    private static List<String> contents() {
        List<String> contents = new ArrayList<>();
        for (LightContentData row : LightContentDao.getInstance().getAllLightContents()) {
            contents.add(row.getContent());
        }
        return contents;
    }

    /**
     * Opens a private field for reading or writing through reflection.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
