/*
 * Creates and migrates the app's SQLite database file, which holds three tables: favourite
 * sections, one login row per eguide, and push notifications. The framework calls onCreate for a
 * new file, and onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION.
 * The notification methods each open the database, do one insert or query, and close it again. The
 * column name constants are public so other code can build queries against the same tables.
 */
package com.dorlezo.medicapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlezo.medicapp.models.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class MedicAppSQLiteHelper extends SQLiteOpenHelper {

    protected static final String LOGIN_TABLE = "logged_in_eguide";
    public static final String FAVOURITES_TABLE_NAME = "favourite_sections";
    public static final String TABLE_NOTIFICATIONS = "push_notifications";

    public static final String COLUMN_SECTION_NAME = "section_name";
    public static final String COLUMN_SECTION_ID = "section_id";
    public static final String COLUMN_SECTION_SLUG = "supplier_slug";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_ISASSET = "is_asset";

    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_LOGGED_IN_EGUIDE = "logged_in_eguide";
    public static final String COLUMN_INSTITUTION_NAME = "institution_name";


    public static final String COLUMN_TIMESTAMP = "time";
    public static final String COLUMN_EGUIDE_SLUG = "eguide_slug";
    public static final String COLUMN_MESSAGE = "message";

    private static final String DATABASE_NAME = "medicapp.db";
    /**
     * Raising this runs onUpgrade on existing installs, so each new schema step needs a matching
     * guarded block there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * section_id is the primary key, so each section can be stored as a favourite at most once.
     */
    private static final String CREATE_TABLE_FAVOURITES
            = "CREATE TABLE " + FAVOURITES_TABLE_NAME + " ("
            + COLUMN_SECTION_NAME + " VARCHAR, "
            + COLUMN_SECTION_ID + " INT PRIMARY KEY, "
            + COLUMN_ISASSET + " INT, "
            + COLUMN_SECTION_SLUG + " VARCHAR, "
            + COLUMN_CONTENT + " VARCHAR, "
            + COLUMN_COLOR + " VARCHAR );";

    /**
     * There is no key or uniqueness constraint, so identical notifications are all kept. The
     * column order here fixes the cursor indexes read in getNotifications.
     */
    private static final String CREATE_TABLE_NOTIFICATIONS
            = "CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
            + COLUMN_MESSAGE + " VARCHAR,"
            + COLUMN_TIMESTAMP + " long,"
            + COLUMN_EGUIDE_SLUG + " VARCHAR);";

    private static final String DROP_TABLE_NOTIFICATIONS
            = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS + ";";
    private static final String DROP_TABLE_FAVOURITES
            = "DROP TABLE IF EXISTS " + FAVOURITES_TABLE_NAME;

    /**
     * logged_in_eguide is the primary key, which allows one stored login per eguide slug.
     */
    private static final String CREATE_LOGIN_TABLE = "CREATE TABLE " + LOGIN_TABLE + " ("
            + COLUMN_LOGGED_IN_EGUIDE + " VARCHAR PRIMARY KEY, "
            + COLUMN_USERNAME + " VARCHAR, "
            + COLUMN_INSTITUTION_NAME + " VARCHAR, "
            + COLUMN_PASSWORD + " VARCHAR );";

    private static final String LOGIN_TABLE_DROP = "DROP TABLE IF EXISTS " + LOGIN_TABLE;

    public MedicAppSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FAVOURITES);
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in order and each is gated on crossing its version. An upgrade from 1 to 4
        // runs all three, while 3 to 4 only creates the notifications table. Version 1 tables lack
        // is_asset, which step 2 adds.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE " + FAVOURITES_TABLE_NAME + " ADD " + COLUMN_ISASSET + " INT");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL(CREATE_LOGIN_TABLE);
        }
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL(CREATE_TABLE_NOTIFICATIONS);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every table and its rows, then rebuilds the current schema from
        // scratch.
        db.execSQL(DROP_TABLE_FAVOURITES);
        db.execSQL(LOGIN_TABLE_DROP);
        db.execSQL(DROP_TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    public void addNotification(String message, String eguide){
        // Stamps the notification with the current wall-clock time in milliseconds.
        addNotification(message, eguide, System.currentTimeMillis());
    }

    public void addNotification(String message, String eguide, long timestamp){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_MESSAGE, message);
        contentValues.put(COLUMN_TIMESTAMP, timestamp);
        contentValues.put(COLUMN_EGUIDE_SLUG, eguide);
        database.insert(TABLE_NOTIFICATIONS, null, contentValues);
        database.close();
    }

    public List<PushNotification> getNotifications(String slug){
        SQLiteDatabase database = getReadableDatabase();
        // Matches rows for the given eguide slug, newest first by time. Passing null columns
        // returns all columns in table order.
        Cursor cursor = database.query(TABLE_NOTIFICATIONS, null, COLUMN_EGUIDE_SLUG + " = ?",
            new String[]{slug}, null, null, COLUMN_TIMESTAMP + " DESC");
        List<PushNotification> notifications = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while(!cursor.isAfterLast()){
            // Index 0 is message and 1 is time, following CREATE_TABLE_NOTIFICATIONS; reordering
            // that statement would break these reads.
            String message = cursor.getString(0);
            long timestamp = cursor.getLong(1);
            notifications.add(new PushNotification(message, timestamp));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return notifications;
    }
}
