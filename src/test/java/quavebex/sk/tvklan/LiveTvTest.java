/*
 * Exercises the live-TV screen through simulated remote keys and checks the playing URL, focus
 * names and view visibility after each step. The first test checks Stream's URL handling alone;
 * the others call powerOn and then send key sequences, reading the current channel through
 * channelId. Several tests edit preferences before powerOn or between powerOff and powerOn,
 * because the activity reads them at start.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

import quavebex.sk.tvklan.logic.Stream;

/**
 * The main screen's jobs through the remote: menu, TV/radio, channels, parental lock, quality,
 * audio language and channel info.
 */
public class LiveTvTest extends AppTestBase {

    /**
     * Reads the content id at the list's current index, so it reflects whatever channel the last
     * key press selected.
     */
    private String channelId() {
        return activity.channelList.channelList.get(activity.channelList.channel).getContentId();
    }

    @Test
    public void aStreamKeepsItsSchemeAndOnlyAnHlsOneBecomesHttp() throws Exception {
        String secure = "https://cdn.example.com/hls/news24/3.m3u8";
        assertEquals(secure, new Stream(new JSONObject().put("url", secure)).getUrl());
        assertEquals("http://cdn.example.com/news24/3.m3u8", new Stream(new JSONObject().put("url", "hls://cdn.example.com/news24/3.m3u8")).getUrl());
    }

    @Test
    public void menuOpensClosesSwitchesToRadioAndOpensTheStore() throws Exception {
        powerOn();
        press("MENU");
        assertEquals("live_tv_relativeLayout", remote.focus());
        press("MENU");
        assertEquals(View.INVISIBLE, activity.menuInclude.getVisibility());
        press("BACK");
        assertEquals(View.VISIBLE, activity.menuInclude.getVisibility());
        // With the menu shown again, DOWN then OK picks radio: radiojazz plays and the menu hides.
        press("DOWN", "OK");
        assertEquals(base() + "/hls/radiojazz/1.m3u8", playing());
        assertEquals(View.INVISIBLE, activity.menuInclude.getVisibility());
        // Radio still plays after a restart, so the TV/radio choice is kept.
        press("restart");
        assertEquals(base() + "/hls/radiojazz/1.m3u8", playing());
        press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "OK");
        assertEquals(Intent.ACTION_VIEW, remote.lastIntent.getAction());
        assertTrue(remote.lastIntent.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void channelsStepAndWrapAndTheLastOneIsRemembered() throws Exception {
        // With the lock off, stepping onto the adult channel asks for no PIN.
        prefs().edit().putBoolean("isActiveLock", false).apply();
        powerOn();
        // CH_UP and UP both step forward through the four channels, starting at news24 (index 0).
        // Two steps reach kidsfun at index 2, and two more give index 4, which wraps to 0
        // (news24). CH_DOWN and DOWN then go back two steps, wrapping to index 2 again.
        press("CH_UP", "UP");
        assertEquals("kidsfun", channelId());
        press("CH_UP", "CH_UP");
        assertEquals("news24", channelId());
        press("CH_DOWN", "DOWN");
        assertEquals("kidsfun", channelId());
        press("restart");
        assertEquals("kidsfun", channelId());
        assertTrue(playing().startsWith(base() + "/hls/kidsfun/"));
    }

    @Test
    public void anAdultChannelAsksForThePinEachTimeItIsEntered() throws Exception {
        powerOn();
        // CH_DOWN from the first channel wraps to the adult channel, but the current channel stays
        // news24 while the PIN prompt shows.
        press("CH_DOWN");
        assertEquals("news24", channelId());
        assertTrue(remote.texts().contains(activity.getString(R.string.text_parental_control_type_pin)));
        // 1234 is refused; the following keys return to the field, where 0000 is accepted and
        // nightclub plays.
        press("text 1234", "OK");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_parental_control_title_wrong_pin)));
        press("OK", "OK", "UP", "text 0000", "OK");
        assertEquals("nightclub", channelId());
        assertEquals(base() + "/hls/nightclub/2.m3u8", playing());
        // Leaving and re-entering asks for the PIN again, so an unlock is not remembered.
        press("CH_UP", "CH_DOWN");
        assertEquals("news24", channelId());
        assertTrue(remote.texts().contains(activity.getString(R.string.text_parental_control_type_pin)));
    }

    @Test
    public void theQualityListPlaysTheChosenStream() throws Exception {
        powerOn();
        // LEFT then OK opens the quality list with three entries; DOWN picks the second, HD 720p,
        // which plays stream 2, then the list hides and focus returns to the quality entry.
        press("LEFT", "OK");
        assertTrue(remote.texts().containsAll(Arrays.asList("HD 1080p", "HD 720p", "SD")));
        press("DOWN", "OK");
        assertEquals(base() + "/hls/news24/2.m3u8", playing());
        assertEquals(View.INVISIBLE, activity.subMenu.qualityListView.getVisibility());
        assertEquals("stream_quality_relativeLayout", remote.focus());
    }

    @Test
    public void theDefaultQualityPicksTheStreamWithItsMarkElseTheFirst() throws Exception {
        // With defaultQuality 2, stream 2 of news24 plays. With 4, no stream matches, so the first
        // one, 3.m3u8, plays.
        prefs().edit().putInt("defaultQuality", 2).apply();
        powerOn();
        assertEquals(base() + "/hls/news24/2.m3u8", playing());
        remote.powerOff();
        prefs().edit().putInt("defaultQuality", 4).apply();
        // powerOn returns a new activity, which must replace the field before the next read.
        activity = remote.powerOn();
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
    }

    @Test
    public void theLanguageListSelectsAnAudioTrack() throws Exception {
        powerOn();
        press("LEFT", "DOWN", "OK");
        assertTrue(remote.texts().containsAll(Arrays.asList("en", "sk")));
        press("DOWN", "OK");
        // The second entry, sk, is now the selected track of renderer 1.
        assertEquals(1, player().getSelectedTrack(1));
        assertEquals("language_menu_relativeLayout", remote.focus());
    }

    @Test
    public void infoShowsTheRunningAndTheNextProgramme() throws Exception {
        powerOn();
        press("INFO");
        assertEquals(View.VISIBLE, activity.subMenu.channelInfoInclude.getVisibility());
        assertEquals("News 24", ((TextView) activity.findViewById(R.id.channel_info_name_textView)).getText().toString());
        // The running programme's "start - end" text must cover the current time; an end of 00:00
        // is accepted as reaching past midnight.
        String[] times = ((TextView) activity.findViewById(R.id.actual_time_textView)).getText().toString().split(" - ");
        String now = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
        assertTrue(times[0].compareTo(now) <= 0 && (now.compareTo(times[1]) < 0 || "00:00".equals(times[1])));
        // The next programme starts at the time the running one ends.
        assertEquals(times[1], ((TextView) activity.findViewById(R.id.next_time_textView)).getText().toString().split(" - ")[0]);
        assertFalse(((TextView) activity.findViewById(R.id.actual_title_textView)).getText().toString().isEmpty());
        press("INFO");
        assertEquals(View.INVISIBLE, activity.subMenu.channelInfoInclude.getVisibility());
    }
}
