/*
 * Tests ArchiveFragment through remote keys on the main screen after power-on, reading the titles
 * of the visible grid cells and the grid's item count. The grid holds a genre's or Popular's
 * items, search results, a series' seasons, or one season's episodes; with a series open, its
 * first cell is a Back row. Paging is seen as the count rising while focus moves down. The close
 * question is answered both ways.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quavebex.sk.tvklan.logic.ArchiveItem;

/**
 * The archive browser (ArchiveFragment) through the remote: genres, popular, search, series,
 * seasons, paging, Back rows and the close confirmation.
 */
public class ArchiveTest extends AppTestBase {

    /**
     * Six moves down take focus far enough for the next page of episodes to load.
     */
    private static final String[] SIX_DOWN = {"DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN"};
    private static final String[] SIX_UP = {"UP", "UP", "UP", "UP", "UP", "UP"};

    private void openArchive() throws Exception {
        powerOn();
        press("MENU", "DOWN", "DOWN", "OK");
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.relation_gridView);
    }

    /** The titles of the grid cells that show. */
    private List<String> cells() {
        // Reads child views rather than the adapter, so only laid-out cells count, unlike
        // grid().getCount().
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            cells.add(((TextView) grid().getChildAt(i).findViewById(R.id.archive_item_title_textView)).getText().toString());
        }
        return cells;
    }

    private ArchiveItem last() {
        // The last loaded item; after paging it is the oldest episode.
        return (ArchiveItem) grid().getItemAtPosition(grid().getCount() - 1);
    }

    @Test
    public void theMenuOpensGenresAndPopularAGenreShowsItsItemsAndYesClosesTheArchive() throws Exception {
        openArchive();
        assertTrue(remote.texts().containsAll(Arrays.asList("Search", "Popular", "Movies", "Series", "Documentary", "News", "Sport")));
        // On opening, Popular fills the grid; LEFT, DOWN, OK then open Movies, the entry below
        // Popular in the menu.
        assertEquals(Arrays.asList("Family Saga", "Harbour Lights", "The Long Road", "Evening Talk", "Election Night",
                "Summer of Stars", "World Report", "Night Train"), cells());
        press("LEFT", "DOWN", "OK");
        assertEquals(Arrays.asList("The Long Road", "Harbour Lights", "Summer of Stars", "Night Train"), cells());
        press("BACK");
        // BACK asks whether to close the archive, with focus on No; OK on No hides the question
        // and keeps the fragment.
        assertEquals("no_close_button", remote.focus());
        press("OK");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.close_tab_relativeLayout).getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ArchiveFragment);
        // LEFT moves to the yes button. Closing removes the fragment and puts focus back on the
        // main menu's live TV item.
        press("BACK", "LEFT", "OK");
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(View.VISIBLE, activity.menuInclude.getVisibility());
        assertEquals("live_tv_relativeLayout", remote.focus());
    }

    @Test
    public void aSearchFindsTheItemsThatHoldTheWordAndNoneForAWordNoItemHas() throws Exception {
        openArchive();
        // UP from Popular reaches Search; the word is typed into its field, and DOWN, OK submit
        // it.
        press("LEFT", "UP", "OK", "text foggy", "DOWN", "OK");
        // The word is in the description only.
        assertEquals(Arrays.asList("Harbour Lights"), cells());
        press("UP", "OK", "text zebra", "DOWN", "OK");
        assertEquals(0, grid().getCount());
    }

    @Test
    public void seriesAndSeasonsPageTheOpenedOneAndBackRowsAndPopularLeaveThem() throws Exception {
        openArchive();
        // OK twice: the second comes while the series loads and does nothing
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        press("wait 0.5");
        assertEquals(Arrays.asList("Back", "1. Season", "2. Season"), cells());
        press("RIGHT", "OK");
        // A first page holds 24 episodes plus the Back row. For season one the next page brings
        // the last 6, up to 30, ending with S01E01.
        assertEquals(1 + 24, grid().getCount());
        press(SIX_DOWN);
        assertEquals(1 + 30, grid().getCount());
        assertEquals("Family Saga S01E01", last().getTitle());
        press(SIX_UP);
        press("OK");
        assertEquals(Arrays.asList("Back", "1. Season", "2. Season"), cells());
        // Back from a season lands on the season list with that season selected, at position 1
        // after the Back row.
        assertEquals(1, grid().getSelectedItemPosition());
        press("LEFT", "OK");
        // LEFT, OK pick Popular in the menu, which leaves the series for Popular's eight items.
        assertEquals(8, grid().getCount());
        press("RIGHT", "RIGHT", "RIGHT", "OK");
        assertEquals(1 + 24, grid().getCount());
        press(SIX_DOWN);
        // Evening Talk's second page brings its total to 40 episodes, the last being Episode 1.
        assertEquals(1 + 40, grid().getCount());
        assertEquals("Guests from culture and politics in the studio. Episode 1.", last().getDescription());
        // After LEFT, OK return to Popular, the next OK opens Family Saga again at its season
        // list, not at the page it was left on.
        press("LEFT", "OK", "OK");
        assertEquals(Arrays.asList("Back", "1. Season", "2. Season"), cells());
        assertEquals(3, grid().getCount());
    }
}
