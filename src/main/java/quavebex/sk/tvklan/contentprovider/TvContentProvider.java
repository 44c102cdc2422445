/*
 * Exposes the table named by EpgTable.TABLE_EPG to other components through content URIs under one
 * authority. A static UriMatcher maps the bare "epg" path to a whole-table code and "epg/<number>"
 * to a single-row code. Each of query, insert, delete and update switches on that code and throws
 * IllegalArgumentException for any other URI. All four take their SQLiteDatabase from the
 * DatabaseHelper instance that onCreate stores, so they depend on onCreate having run first.
 * Writes call notifyChange on the request URI, and query registers that same URI on its cursor, so
 * observers of it hear about changes.
 */
package quavebex.sk.tvklan.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import quavebex.sk.tvklan.database.DatabaseHelper;
import quavebex.sk.tvklan.database.EpgTable;

public class TvContentProvider extends ContentProvider {

    /**
     * Set once in onCreate and shared by every CRUD method below; it is null until the framework
     * has called onCreate.
     */
    private DatabaseHelper database;

    // used for the UriMatcher
    private static final String AUTHORITY = "quavebex.sk.tvklan.contentprovider";

    private static final String BASE_PATH_EPG = "epg";

    /**
     * Public so that clients can address the whole table; appending "/<id>" gives a URI that
     * matches EPG_ID.
     */
    public static final Uri CONTENT_URI_EPG = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_EPG);

    /**
     * Codes returned by sURIMatcher.match. A URI that matches neither pattern yields
     * UriMatcher.NO_MATCH, which falls into each method's default branch.
     */
    private static final int EPG = 1;
    private static final int EPG_ID = 2;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_EPG, EPG);
        // "#" matches only a numeric segment, so "epg/abc" is NO_MATCH, and the last segment that
        // reaches an EPG_ID branch is all digits.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_EPG + "/#", EPG_ID);
    }

    @Override
    public boolean onCreate() {
        database = DatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int type = sURIMatcher.match(uri);
        switch (type) {
            case EPG_ID:
                // Query names its table with the path string "epg", while the write methods use
                // EpgTable.TABLE_EPG, so reads and writes reach the same table only while those
                // two strings are equal.
                queryBuilder.setTables(BASE_PATH_EPG);
                // SQLiteQueryBuilder combines this clause with the caller's selection using AND,
                // so "epg/7" with a selection returns at most row 7.
                queryBuilder.appendWhere(
                        EpgTable.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            case EPG:
                queryBuilder.setTables(BASE_PATH_EPG);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, including matched ones, so no MIME type is ever reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that value then
        // ends up in the returned URI.
        long id = 0;
        switch (uriType) {
            // Only the whole-table URI accepts inserts; an id URI such as "epg/5" falls into the
            // default branch and throws.
            case EPG:
                id = sqlDB.insert(EpgTable.TABLE_EPG, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result holds only the path and id, with no scheme or authority; for example, id 42
        // gives "epg/42".
        return Uri.parse(BASE_PATH_EPG + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case EPG:
                // A null selection makes SQLiteDatabase.delete remove every row in the table.
                rowsDeleted = sqlDB.delete(EpgTable.TABLE_EPG, selection,
                        selectionArgs);
                break;
            case EPG_ID:
                String id = uri.getLastPathSegment();
                // The id is inlined into the clause, so selectionArgs bind only to placeholders in
                // the caller's selection, which is bracketed so that an OR in it stays inside the id.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(EpgTable.TABLE_EPG,
                            EpgTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(EpgTable.TABLE_EPG,
                            EpgTable.COLUMN_ID + "=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Fires even when rowsDeleted is 0, and only for the URI exactly as it was passed in.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case EPG:
                // With a null selection, every row receives the values.
                rowsUpdated = sqlDB.update(EpgTable.TABLE_EPG,
                        values,
                        selection,
                        selectionArgs);
                break;
            case EPG_ID:
                String id = uri.getLastPathSegment();
                // Works the same way as delete: for example, "epg/7" with selection "x=?" becomes
                // COLUMN_ID=7 and (x=?), with the caller's selectionArgs bound to the "?".
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(EpgTable.TABLE_EPG,
                            values,
                            EpgTable.COLUMN_ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(EpgTable.TABLE_EPG,
                            values,
                            EpgTable.COLUMN_ID + "=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
