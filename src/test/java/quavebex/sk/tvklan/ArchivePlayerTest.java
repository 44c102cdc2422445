/*
 * Drives ArchivePlayerActivity with remote keys after opening an episode from the archive browser.
 * After each step it checks the ExoPlayer state, the playback position, the focused view and which
 * views show. Every test starts with playEpisode(), which switches the box on and sets screen. The
 * timings rest on the API data: the archive stream's lead before the programme, and the two audio
 * tracks of News 24.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;

/**
 * The archive player (ArchivePlayerActivity) through the remote, started from the archive browser.
 */
public class ArchivePlayerTest extends AppTestBase {

    private ArchivePlayerActivity screen;

    /** Plays the newest episode of Evening Talk (News 24: two audio tracks). */
    private void playEpisode() throws Exception {
        powerOn();
        // The first four keys open the archive as in ArchiveTest. Three RIGHTs and OK open Evening
        // Talk's episode list, and RIGHT moves past the Back cell to the first and newest episode.
        press("MENU", "DOWN", "DOWN", "OK", "RIGHT", "RIGHT", "RIGHT", "OK", "RIGHT", "OK");
        // The episode plays in its own activity, so it is taken from the remote and not from the
        // activity field.
        screen = (ArchivePlayerActivity) remote.activity();
    }

    private long position() {
        return player().getCurrentPosition();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void anEpisodeStartsAtTheProgrammeStartPausesResumesAndYesReturnsToTheArchive() throws Exception {
        playEpisode();
        // The archive URL carries a from= start parameter, so only its prefix is compared.
        assertTrue(playing().startsWith(base() + "/hls/news24/archive.m3u8?from="));
        assertEquals(ExoPlayer.STATE_READY, player().getPlaybackState());
        // The stream starts 5 minutes before the programme.
        assertTrue(position() >= 300000 && position() < 315000);
        assertTrue(remote.texts().contains("Guests from culture and politics in the studio. Episode 40."));
        press("PLAY_PAUSE");
        long paused = position();
        press("wait 1");
        // While paused the player reports STATE_IDLE, and its position stays the same through the
        // second of waiting.
        assertEquals(ExoPlayer.STATE_IDLE, player().getPlaybackState());
        assertEquals(paused, position());
        press("PLAY_PAUSE", "wait 1");
        assertEquals(ExoPlayer.STATE_READY, player().getPlaybackState());
        // One second after resuming, the position must be at least 1000 ms past the paused one.
        assertTrue(position() >= paused + 1000);
        // The first BACK hides the controls and the second opens the exit question with focus on
        // No. LEFT, OK then answers yes.
        press("BACK", "BACK");
        assertEquals("no_button_relativeLayout", remote.focus());
        press("LEFT", "OK");
        assertTrue(remote.activity() instanceof TvActivity);
        // Leaving the archive player returns to live News 24 with the archive browser still open.
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ArchiveFragment);
    }

    @Test
    public void rewindAndForwardStepTenSecondsAndFasterWhenPressedQuickly() throws Exception {
        playEpisode();
        // Five seconds without a key let the controls hide.
        press("wait 5");
        assertEquals(View.INVISIBLE, visibility(R.id.player_controls_relativeLayout));
        press("LEFT");
        assertEquals(View.VISIBLE, visibility(R.id.player_controls_relativeLayout));
        assertEquals("play_pause_imageView", remote.focus());
        // Paused, so the position moves only by the steps.
        press("OK", "LEFT");
        assertEquals(ExoPlayer.STATE_IDLE, player().getPlaybackState());
        // Presses under 1 s apart: three steps of 10 s, the fourth 20 s; a pause of 1 s starts over.
        long[] expected = {10000, 10000, 10000, 20000, 10000};
        for (int i = 0; i < expected.length; i++) {
            // The 1 s wait before step 4 lets ClearRewindingCountRunnable set the rewinding count
            // back to zero.
            if (i == 4) {
                press("wait 1");
            }
            long before = position();
            press("OK");
            // before - position() is positive for a rewind; the step number in the message shows
            // which press failed.
            assertEquals("step " + i, expected[i], before - position());
        }
        press("RIGHT", "RIGHT");
        assertEquals("forward_imageView", remote.focus());
        long before = position();
        press("OK");
        // One forward press moves 10 s the other way.
        assertEquals(10000, position() - before);
        press("BACK");
        assertEquals(View.INVISIBLE, visibility(R.id.player_controls_relativeLayout));
        press("BACK");
        assertEquals(View.VISIBLE, visibility(R.id.exit_relativeLayout));
    }

    @Test
    public void infoShowsTheDescriptionTheLanguageIconCyclesTheTracksAndBackClosesLayersFirst() throws Exception {
        playEpisode();
        TextView description = (TextView) screen.findViewById(R.id.description_textView);
        // The two PLAY_PAUSE presses pause and resume while the controls show, and three RIGHTs
        // from play/pause reach the info icon.
        press("PLAY_PAUSE", "PLAY_PAUSE", "RIGHT", "RIGHT", "RIGHT", "OK");
        assertEquals("info_imageView", remote.focus());
        // The opened description allows six lines; BACK folds it to one and leaves the controls on
        // screen.
        assertEquals(6, description.getMaxLines());
        press("BACK");
        assertEquals(1, description.getMaxLines());
        assertEquals(View.VISIBLE, visibility(R.id.player_controls_relativeLayout));
        press("RIGHT", "OK");
        // The label shows the selected audio track as position/count. The first press selects
        // track 1, the second of two, and the next press wraps to track 0.
        assertTrue(remote.texts().contains("2/2"));
        assertEquals(1, player().getSelectedTrack(1));
        press("OK");
        assertTrue(remote.texts().contains("1/2"));
        assertEquals(0, player().getSelectedTrack(1));
        press("BACK");
        // BACK hides the controls, but the track label stays until its own timer runs out.
        assertEquals(View.INVISIBLE, visibility(R.id.player_controls_relativeLayout));
        press("wait 3");
        assertEquals(View.INVISIBLE, visibility(R.id.audio_track_selected));
        // With no layer open, BACK asks to exit; a second BACK dismisses the question and the
        // activity keeps running.
        press("BACK");
        assertEquals(View.VISIBLE, visibility(R.id.exit_relativeLayout));
        press("BACK");
        assertEquals(View.INVISIBLE, visibility(R.id.exit_relativeLayout));
        assertTrue(remote.activity() == screen && !screen.isFinishing());
    }

    @Test
    public void afterTheSystemPausedAndResumedThePlayerItPlaysOnFromWhereItWas() throws Exception {
        playEpisode();
        String url = playing();
        long before = position();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        remote.settle();
        // Pausing the activity releases the player, and resuming builds a new one on the same URL.
        assertNull(player());
        instrumentation.callActivityOnResume(screen);
        remote.settle();
        assertEquals(url, playing());
        assertEquals(ExoPlayer.STATE_READY, player().getPlaybackState());
        long position = position();
        // The new player resumes within 5 s of the old position, not from the start of the
        // programme.
        assertTrue(position >= before && position < before + 5000);
        press("wait 1");
        assertTrue(position() >= position + 1000);
    }
}
