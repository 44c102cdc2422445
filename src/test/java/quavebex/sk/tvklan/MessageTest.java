/*
 * Checks that operator messages sent through the API server show on the box and can be dismissed,
 * both on the live screen and after returning from the archive player. operatorSends repeats the
 * send until the server reports delivery, then waits for the overlay; messageShows and messageText
 * read the overlay's views directly.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class MessageTest extends AppTestBase {

    /** The operator sends a message once the box's notify connection is there. */
    private void operatorSends(String text) throws Exception {
        // A result of 0 counts as not yet delivered, so the send is retried up to 100 times with
        // 0.1 s waits, about 10 s in all.
        for (int i = 0; i < 100 && api.message(text) == 0; i++) {
            press("wait 0.1");
        }
        press("wait 0.5");
    }

    private String messageText() {
        return ((TextView) activity.findViewById(R.id.message_textView)).getText().toString();
    }

    private boolean messageShows() {
        return activity.findViewById(R.id.message_include).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aMessageFromTheOperatorShowsAndOkHidesIt() throws Exception {
        powerOn();
        operatorSends("Breakfast is served until 10:00");
        assertTrue(messageShows());
        assertTrue(remote.texts().contains("Breakfast is served until 10:00"));
        press("OK", "wait 0.5");
        assertFalse(messageShows());
        // Dismissing leaves no fragment in the content frame.
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.content_frame));
        operatorSends("Second");
        // BACK also dismisses the message, and here it does not bring up the menu.
        press("BACK", "wait 0.5");
        assertFalse(messageShows());
        assertFalse(activity.menuInclude.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMessageSentWhileTheArchivePlaysShowsAfterReturning() throws Exception {
        powerOn();
        // The menu's archive entry, then a recording, opens ArchivePlayerActivity.
        press("MENU", "DOWN", "DOWN", "OK", "wait 0.5", "RIGHT", "OK", "wait 0.5");
        assertTrue(remote.activity() instanceof ArchivePlayerActivity);
        operatorSends("Pool closes at 20:00");
        // While the archive plays, the message text view does not yet hold the new message.
        assertFalse(messageText().equals("Pool closes at 20:00"));
        // The controls hide after 5 s; then BACK offers the exit and LEFT moves to its Yes.
        press("wait 5", "BACK", "LEFT", "OK", "wait 0.5");
        assertTrue(remote.activity() instanceof TvActivity);
        assertTrue(messageShows());
        assertEquals("Pool closes at 20:00", messageText());
        // OK hides it even though the archive grid has the focus, and plays nothing.
        press("OK", "wait 0.5");
        assertFalse(messageShows());
        assertTrue(remote.activity() instanceof TvActivity);
    }
}
