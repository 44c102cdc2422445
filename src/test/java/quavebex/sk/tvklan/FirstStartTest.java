/*
 * Tests the first-start screen on a box whose firstStart preference is unset. The screen shows
 * with focus on its button and ignores the menu and channel keys. OK on its button stores
 * firstStart as false, so the next power-on skips the screen.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class FirstStartTest extends AppTestBase {

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theFirstStartScreenShowsUntilItsButtonIsPressedAndNotAgain() throws Exception {
        // remote.powerOn is called directly rather than powerOn(), so firstStart stays unset.
        activity = remote.powerOn();
        assertTrue(shows(R.id.start_include));
        assertEquals("button", remote.focus());
        press("OK");
        assertFalse(shows(R.id.start_include));
        assertFalse(prefs().getBoolean("firstStart", true));
        remote.powerOff();
        activity = remote.powerOn();
        assertFalse(shows(R.id.start_include));
    }

    @Test
    public void whileItShowsNoKeyOpensTheMenuOrSwitchesTheChannel() throws Exception {
        activity = remote.powerOn();
        String channel = playing();
        // None of these keys hides the screen, opens a menu or changes the stream.
        press("MENU", "BACK", "UP", "CH_UP", "LEFT", "wait 0.5");
        assertFalse(shows(R.id.menu_include));
        assertFalse(shows(R.id.left_menu_include));
        assertEquals(channel, playing());
        assertTrue(shows(R.id.start_include));
        press("DOWN", "OK", "MENU", "wait 0.5");
        assertTrue(shows(R.id.menu_include));
    }
}
