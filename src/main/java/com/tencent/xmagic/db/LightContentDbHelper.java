/*
 * Defines the single table that holds encrypted records, with an autoincrement integer id and a
 * BLOB content column, and creates it when the database file is first opened.
 */
package com.tencent.xmagic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LightContentDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    public static final String TABLE_LIGHT_CONTENT = "tb_light_content";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CONTENT = "content";
    public static final String DB_NAME = "te_light_content.db";

    public LightContentDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create table SQL statement
        String createTableSQL = "CREATE TABLE IF NOT EXISTS " + TABLE_LIGHT_CONTENT +
                " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_CONTENT + " BLOB );";
        // With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows for new inserts.
        db.execSQL(createTableSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table and recreates it empty, so stored
        // records are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIGHT_CONTENT);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIGHT_CONTENT);
        onCreate(db);
    }
}
