package com.fenvania.tempnfc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "Misions" table that MissionContentProviderEnt and MissionDao work on. The columns
 * are the ones MissionContentProviderEnt.checkProjection accepts.
 */
public class MissionDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "missions.db";
    private static final int DATABASE_VERSION = 1;

    public MissionDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Misions ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "DEVICE_TYPE INTEGER, "
            + "DEVICE_NAME TEXT, "
            + "DEVICE_SERIAL TEXT, "
            + "STARTED INTEGER, "
            + "ENDED INTEGER, "
            + "SENDER TEXT, "
            + "RECEIVER TEXT, "
            + "OPERATOR TEXT, "
            + "STORAGE_TYPE INTEGER, "
            + "FILE TEXT, "
            + "RESULT INTEGER, "
            + "EMAIL_SENT INTEGER, "
            + "TECNOCLOUD_MODE TEXT, "
            + "TECNOCLOUD_SENT INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Misions");
        onCreate(db);
    }
}
