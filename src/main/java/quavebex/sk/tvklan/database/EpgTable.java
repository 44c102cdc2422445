/*
 * Defines the epg table schema. It builds the table when the database is first created and
 * rebuilds it empty on any version change.
 */
package quavebex.sk.tvklan.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EpgTable {

    public static final String TABLE_EPG = "epg";
    public static final String COLUMN_ID = "_id";
    private static final String COLUMN_CONTENT_ID = "content_id";
    private static final String COLUMN_START = "start";
    private static final String COLUMN_STOP = "stop";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_GENRES = "genres";
    private static final String COLUMN_ARCHIVED = "archived";
    private static final String COLUMN_IMAGE = "image";
    private static final String COLUMN_DURATION = "duration";

    /**
     * Each row gets an autoincrement _id and requires content_id and title. start, stop and
     * archived are integer columns, and description, genres and image are optional text.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_EPG
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CONTENT_ID + " text not null, "
            + COLUMN_START + " integer, "
            + COLUMN_STOP + " integer, "
            + COLUMN_TITLE + " text not null, "
            + COLUMN_DESCRIPTION + " text, "
            + COLUMN_GENRES + " text, "
            + COLUMN_ARCHIVED + " integer, "
            + COLUMN_IMAGE + " text"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Both version numbers are only logged. Any upgrade drops the epg table with all its rows and
     * then runs onCreate again, so no cached row survives a version bump.
     */
    static void onUpgrade(SQLiteDatabase database,int oldVersion, int newVersion) {
        Log.w(EpgTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EPG);
        onCreate(database);
    }
}
