/*
 * Exposes the SQLite table "Misions" through one content URI, in two forms: the whole collection
 * and a single row by numeric id. Query, update and delete dispatch on the UriMatcher. The
 * single-row forms restrict to "_id=<id>", ANDed with any caller selection, while insert accepts
 * only the collection form. Writes notify observers of the URI, and query cursors register for
 * change notices, so loaders such as the mission archive reload after changes. dbHelper is created
 * in onCreate and used by all four operations.
 */
package com.fenvania.tempnfc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class MissionContentProviderEnt extends ContentProvider {

    // Create a Uri
    public static final Uri CONTENT_URI = Uri
        .parse("content://com.fenvania.mission.contentproviderent/missions");
    
    // Constant to identify the requested operation
    private static final UriMatcher uriMatcher = new UriMatcher(
        UriMatcher.NO_MATCH);
    private static final int MISSIONS = 1;
    private static final int MISSION_ID = 2;

    // Variable to hold a reference to the database
    private MissionDatabaseHelper dbHelper;

    static {
        // Create and initialize URI matcher
        uriMatcher.addURI("com.fenvania.mission.contentproviderent", "missions", MISSIONS);
        // The "#" wildcard matches only a numeric segment, so "missions/abc" gives NO_MATCH and
        // the operation throws.
        uriMatcher.addURI("com.fenvania.mission.contentproviderent", "missions/#", MISSION_ID);
    }

    /**
     * A null projection passes, meaning all columns. Any requested name outside the list throws,
     * so {"_id", "FOO"} is rejected, and duplicate names collapse in the set.
     */
    private void checkProjection(String[] projection) {
        String[] available = {
            "_id",
            "DEVICE_TYPE",
            "DEVICE_NAME",
            "DEVICE_SERIAL",
            "STARTED",
            "ENDED",
            "SENDER",
            "RECEIVER",
            "OPERATOR",
            "STORAGE_TYPE",
            "FILE",
            "RESULT",
            "EMAIL_SENT",
            "TECNOCLOUD_MODE",
            "TECNOCLOUD_SENT"
        };
 
        if (projection != null) {
            HashSet<String> requestedColumns =
                new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns =
                new HashSet<String>(Arrays.asList(available));
 
            // Check if all columns which are requested are available
            if (!availableColumns
                .containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                    "Unknown columns in projection");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {
        case MISSIONS:
            // With a null selection this deletes every row in the table.
            rowsDeleted = db.delete("Misions",
                selection, selectionArgs);
            break;
        case MISSION_ID:
            String id = uri.getLastPathSegment();
            // The id is the last path segment, which the "#" pattern has already limited to
            // digits. For example "missions/7" with selection "RESULT=1" deletes where "_id=7 and
            // RESULT=1".
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = db.delete("Misions",
                    "_id=" + id, null);
            } else {
                rowsDeleted = db.delete("Misions",
                    "_id=" + id
                        + " and " + selection,
                    selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri = null;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
        case MISSIONS:
            // Only the collection URI can insert; "missions/5" falls to the default case and
            // throws.
            id = db.insert("Misions", null, values);
            // A failed insert (id -1) notifies no one and returns no uri.
            if (id != -1) {
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI has the same CONTENT_URI/id form that MissionArchive builds for
                // its item links.
                _uri = Uri.parse(CONTENT_URI + "/" + id);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return _uri;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; SQLiteOpenHelper opens the database on the first
        // getWritableDatabase call.
        dbHelper = new MissionDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        checkProjection(projection);

        // Set the table
        queryBuilder.setTables("Misions");

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
        case MISSIONS:
            break;
        case MISSION_ID:
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id="
                + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The sort falls back to newest start time only when the caller gives none; MissionArchive
        // always passes its own order.
        if (sortOrder == null) {
            sortOrder = "STARTED DESC";
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
            selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
        case MISSIONS:
            rowsUpdated = db.update("Misions", values,
                selection, selectionArgs);
            break;
        case MISSION_ID:
            // Same id handling as delete: for example "missions/7" with a selection S updates
            // where "_id=7 and S".
            String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update("Misions",
                    values,
                    "_id=" + id,
                    null);
            } else {
                rowsUpdated = db.update("Misions",
                    values,
                    "_id=" + id
                        + " and "
                        + selection,
                    selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
