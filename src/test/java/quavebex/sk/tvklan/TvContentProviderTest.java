/*
 * Tests the EPG content provider through a ContentResolver under Robolectric: insert, query,
 * update and delete on the epg table and on single-row URIs. Before each test the whole table is
 * emptied. insert fills content_id, title and a fixed start of 1000. titles reads only the title
 * column sorted by _id, so lists come back in insertion order.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvContentProviderTest {

    private static final Uri EPG = Uri.parse("content://quavebex.sk.tvklan.contentprovider/epg");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** DatabaseHelper keeps one helper for the process, so rows outlive a test. */
    @Before
    public void emptyTable() {
        resolver.delete(EPG, null, null);
    }

    private Uri insert(String contentId, String title) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);
        values.put("title", title);
        values.put("start", 1000L);
        return resolver.insert(EPG, values);
    }

    private List<String> titles(Uri uri, String selection, String... args) {
        List<String> titles = new ArrayList<>();
        // Sorting by _id keeps insertion order, which the list comparisons rely on; the cursor is
        // closed by try-with-resources.
        try (Cursor cursor = resolver.query(uri, new String[]{"title"}, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void insertedRowsComeBackAndUpdateAndDeleteChangeThem() {
        insert("news24", "World Report");
        insert("news24", "Weather Watch");
        insert("moviemax", "The Long Road");
        assertEquals(List.of("World Report", "Weather Watch", "The Long Road"), titles(EPG, null));
        // The selection argument binds the ?, so only the two news24 rows match.
        assertEquals(List.of("World Report", "Weather Watch"), titles(EPG, "content_id=?", "news24"));

        ContentValues values = new ContentValues();
        values.put("title", "Evening News");
        // Update and delete return the number of rows matched, here one each.
        assertEquals(1, resolver.update(EPG, values, "title=?", new String[]{"World Report"}));
        assertEquals(1, resolver.delete(EPG, "title=?", new String[]{"Weather Watch"}));
        assertEquals(List.of("Evening News", "The Long Road"), titles(EPG, null));
    }

    @Test
    public void anIdUriNarrowsQueryUpdateAndDeleteToItsRow() {
        insert("news24", "World Report");
        Uri second = insert("news24", "Weather Watch");
        // The returned URI's first segment is epg and its last is the new row's id; appending that
        // id to EPG addresses just that row.
        assertEquals("epg", second.getPathSegments().get(0));
        Uri row = Uri.withAppendedPath(EPG, second.getLastPathSegment());
        assertEquals(List.of("Weather Watch"), titles(row, null));
        // An id URI and a selection must both hold; World Report is the other row, so nothing
        // comes back.
        assertEquals(List.of(), titles(row, "title=?", "World Report"));

        ContentValues values = new ContentValues();
        values.put("title", "Storm Warning");
        assertEquals(0, resolver.update(row, values, "title=?", new String[]{"World Report"}));
        // Update follows the same rule: 0 rows with the other row's title, 1 with no selection.
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals(List.of("World Report", "Storm Warning"), titles(EPG, null));
        // an OR in the selection stays inside the row
        assertEquals(1, resolver.update(row, values, "title=? OR title=?", new String[]{"Storm Warning", "World Report"}));
        assertEquals(0, resolver.delete(row, "title=? OR title=?", new String[]{"Nothing", "World Report"}));
        assertEquals(List.of("World Report", "Storm Warning"), titles(EPG, null));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(List.of("World Report"), titles(EPG, null));
        try {
            // An unknown path makes query throw IllegalArgumentException; fail runs only if it
            // doesn't.
            resolver.query(Uri.parse("content://quavebex.sk.tvklan.contentprovider/channels"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
