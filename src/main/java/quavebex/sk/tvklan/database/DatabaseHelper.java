/*
 * Gives the app one shared SQLite helper for the database file named below, built lazily from the
 * application context. Creating and upgrading the schema are both handed to EpgTable.
 */
package quavebex.sk.tvklan.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper sInstance;

    /**
     * Synchronized so two threads calling at once cannot build two helpers. Later calls ignore the
     * context passed in and return the first instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private ContentResolver contentResolver;

    private DatabaseHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        contentResolver = context.getContentResolver();
    }

    private static final String DATABASE_NAME = "tvklanstb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes and rebuilds the epg
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase database) {
        EpgTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EpgTable.onUpgrade(db, oldVersion, newVersion);
    }
}
