package com.fenvania.tempnfc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * Writes the mission log rows of the "Misions" table. STARTED and ENDED are stored as
 * milliseconds. Every change is announced on MissionContentProviderEnt.CONTENT_URI, so open
 * archive lists reload.
 */
public class MissionDao {

    private final Context context;
    private final MissionDatabaseHelper dbHelper;

    public MissionDao(Context context) {
        this.context = context;
        this.dbHelper = new MissionDatabaseHelper(context);
    }

    public void open() {
        dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public static Calendar fromTimestamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * The arguments follow the table's columns after _id. Returns the new row id, or -1.
     */
    public long saveMission(int deviceType, String deviceName, String deviceSerial, Calendar started,
            Calendar ended, String sender, String receiver, String operator, int storageType,
            String file, int result, int emailSent, String tecnocloudMode, int tecnocloudSent) {
        ContentValues values = new ContentValues();
        values.put("DEVICE_TYPE", deviceType);
        values.put("DEVICE_NAME", deviceName);
        values.put("DEVICE_SERIAL", deviceSerial);
        values.put("STARTED", started.getTimeInMillis());
        values.put("ENDED", ended.getTimeInMillis());
        values.put("SENDER", sender);
        values.put("RECEIVER", receiver);
        values.put("OPERATOR", operator);
        values.put("STORAGE_TYPE", storageType);
        values.put("FILE", file);
        values.put("RESULT", result);
        values.put("EMAIL_SENT", emailSent);
        values.put("TECNOCLOUD_MODE", tecnocloudMode);
        values.put("TECNOCLOUD_SENT", tecnocloudSent);
        long id = dbHelper.getWritableDatabase().insert("Misions", null, values);
        notifyChange();
        return id;
    }

    /**
     * Marks the rows of a mission file as sent to the cloud.
     */
    public void markSent(String fileName) {
        update("TECNOCLOUD_SENT", "FILE=?", fileName);
    }

    /**
     * Marks the row with the given id as sent by e-mail.
     */
    public void markEmailSent(String id) {
        update("EMAIL_SENT", "_id=?", id);
    }

    private void update(String column, String where, String value) {
        ContentValues values = new ContentValues();
        values.put(column, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("Misions", values, where, new String[] { value });
        notifyChange();
    }

    private void notifyChange() {
        context.getContentResolver().notifyChange(MissionContentProviderEnt.CONTENT_URI, null);
    }
}
