/*
 * Checks that a first power-on registers the box, loads mode, account state and the four anonymous
 * channels, and plays news24. A second power-on must play the channel id saved in preferences and
 * keep the stored device username.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void registersLoadsSettingsAccountAndChannelsAndPlaysTheFirst() throws Exception {
        powerOn();
        assertTrue(prefs().getBoolean("registered", false));
        assertEquals("telco", activity.mode);
        assertTrue(activity.isAnonymous);
        assertEquals(4, activity.channelList.count());
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
        assertEquals(ExoPlayer.STATE_READY, player().getPlaybackState());
        long position = player().getCurrentPosition();
        press("wait 2");
        // Two seconds of waiting must move the position by at least 1.5 s, so the stream is really
        // playing.
        assertTrue(player().getCurrentPosition() >= position + 1500);
        assertEquals(View.INVISIBLE, activity.channelsProgressBar.getVisibility());
    }

    @Test
    public void aRegisteredBoxPlaysTheSavedChannelWithItsStoredLogin() throws Exception {
        powerOn();
        String login = prefs().getString("username", null);
        remote.powerOff();
        // Written between powerOff and powerOn, so the restarted activity reads it.
        prefs().edit().putString("channelId", "moviemax").apply();
        activity = remote.powerOn();
        assertEquals(login, prefs().getString("username", null));
        assertEquals("moviemax", activity.channelList.channelList.get(activity.channelList.channel).getContentId());
        assertTrue(playing().startsWith(base() + "/hls/moviemax/"));
    }
}
