/*
 * Tests the channel interface that OK opens over live TV. It has a mosaic grid of channels with
 * their coming programmes, and an EPG guide with channel, date and programme lists. moveTo presses
 * DOWN or UP until the wanted row is selected. One test builds an EpgMosaicBaseAdapter straight
 * from ChannelEpg JSON to check how rows map to programmes. A past programme opens the archive
 * player, while the running one plays live.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import quavebex.sk.tvklan.logic.ChannelEpg;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.EpgMosaicBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The mosaic and the EPG guide, opened with OK while watching.
 */
public class ChannelInterfaceTest extends AppTestBase {

    private android.app.Fragment channelInterface() {
        // The fragment in content_frame, or null once the interface has closed.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theMosaicShowsTheChannelsAndTheHoveredOnesProgrammesAndPlaysTheChosen() throws Exception {
        powerOn();
        press("OK");
        assertTrue(remote.texts().containsAll(Arrays.asList("News 24", "Movie Max", "Kids Fun", "Night Club")));
        assertEquals("mosaic_gridView", remote.focus());
        press("RIGHT");
        assertEquals("Movie Max", ((TextView) activity.findViewById(R.id.mosaic_channel_textView)).getText().toString());
        // The hovered channel's list starts with the programme at index 1, the one after the
        // current.
        assertTrue(remote.texts().contains(activity.actualEpgs.get("moviemax").get(1).getTitle()));
        press("OK");
        assertNull(channelInterface());
        assertEquals(base() + "/hls/moviemax/3.m3u8", playing());
        // OK opens the interface again, and BACK closes it.
        press("OK", "BACK");
        assertNull(channelInterface());
    }

    @Test
    public void theMosaicListHasARowForEachProgrammeAfterTheCurrentAndClearsAMissingDescription() throws Exception {
        List<ChannelEpg> epgs = new ArrayList<>();
        // The third programme's description is JSONObject.NULL, the JSON null.
        for (Object description : new Object[]{"Now.", "Next.", JSONObject.NULL}) {
            epgs.add(new ChannelEpg(new JSONObject().put("start", "2026-12-17T20:00:00+0000")
                    .put("stop", "2026-12-17T21:00:00+0000").put("title", "T").put("description", description)));
        }
        EpgMosaicBaseAdapter adapter = new EpgMosaicBaseAdapter(RuntimeEnvironment.getApplication(), epgs);
        // Three programmes give two rows because the current one is skipped, so row 0 shows the
        // second programme's "Next.".
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, null);
        TextView description = row.findViewById(R.id.relation_desc_textView);
        assertEquals("Next.", description.getText().toString());
        // The row view filled with "Next." is reused for the null description, so its text must be
        // blanked.
        adapter.getView(1, row, null);
        assertEquals("", description.getText().toString());
    }

    @Test
    public void theGuideListsTodaysProgrammesAndPlaysAnArchivedOneFromItsStart() throws Exception {
        powerOn();
        press("OK", "INFO");
        assertEquals("epg_channel_listView", remote.focus());
        press("RIGHT");
        ListView data = (ListView) activity.findViewById(R.id.epg_data_listView);
        ChannelEpg first = (ChannelEpg) data.getAdapter().getItem(0);
        assertEquals("news24", first.getContentId());
        // Only the date prefix is compared, built from today's local date as yyyy-MM-dd.
        assertTrue(first.getStartTime().startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date())));
        moveTo(data, 0);
        press("OK");
        assertEquals("ArchivePlayerActivity", remote.activity().getClass().getSimpleName());
        assertTrue(playing().startsWith(base() + "/hls/news24/archive.m3u8?from="));
        // The archive stream starts 300000 ms, five minutes, before the programme.
        assertTrue(player().getCurrentPosition() >= 300000);
    }

    @Test
    public void anotherChannelAndDateLoadTheirsAndTheRunningProgrammePlaysLive() throws Exception {
        powerOn();
        // INFO opens the guide, DOWN and OK pick Movie Max, and LEFT moves to the date list.
        press("OK", "INFO", "DOWN", "OK", "LEFT");
        ListView dates = (ListView) activity.findViewById(R.id.epg_date_listView);
        ListView data = (ListView) activity.findViewById(R.id.epg_data_listView);
        // Row EPG_BACK + 1 lists only programmes that start after now, while row EPG_BACK holds
        // the running one found below.
        moveTo(dates, Constants.EPG_BACK + 1);
        press("OK");
        ChannelEpg first = (ChannelEpg) data.getAdapter().getItem(0);
        assertEquals("moviemax", first.getContentId());
        // Both sides are text in Constants.inputFormat.
        assertTrue(first.getStartTime().compareTo(Constants.inputFormat.format(new Date())) > 0);
        moveTo(dates, Constants.EPG_BACK);
        press("OK", "RIGHT", "RIGHT");
        long now = new Date().getTime();
        int running = 0;
        // Skips programmes whose stop time is not after now, so with stops at 20:00, 21:00 and
        // 22:00 at 20:30, running ends at 1.
        while (Constants.inputFormat.parse(((ChannelEpg) data.getAdapter().getItem(running)).getStopTime()).getTime() <= now) {
            running++;
        }
        moveTo(data, running);
        press("OK");
        assertNull(channelInterface());
        assertTrue(playing().startsWith(base() + "/hls/moviemax/"));
    }

    private void moveTo(ListView list, int position) throws Exception {
        // Reads the selection again after every press, so it stops exactly at the wanted row.
        while (list.getSelectedItemPosition() != position) {
            press(list.getSelectedItemPosition() < position ? "DOWN" : "UP");
        }
    }
}
