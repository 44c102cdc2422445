/*
 * Tests the welcome screen of a box whose API reports hospitality mode. The screen greets the
 * guest from the API data, LEFT and RIGHT switch its language, and nothing plays until OK starts
 * TV. After that, MENU shows the main menu together with a guest panel.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class HospitalityTest extends AppTestBase {

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String welcomeTitle() {
        return ((TextView) activity.findViewById(R.id.welcome_text_textView)).getText().toString();
    }

    /** A hotel box switched on for the first time. */
    private void powerOnInHotel() throws Exception {
        // Set before power-on, so the start already shows the welcome screen instead of the
        // first-start screen.
        api.setHospitality(true);
        activity = remote.powerOn();
    }

    @Test
    public void theWelcomeScreenGreetsTheGuestInTheirLanguageAndOkStartsTv() throws Exception {
        powerOnInHotel();
        assertTrue(shows(R.id.hospitality_welcome_include));
        assertFalse(shows(R.id.start_include));
        assertTrue(remote.texts().containsAll(java.util.Arrays.asList("Welcome", "Mr. Alan Smith", "Room 204")));
        // No stream plays while the welcome screen is up.
        assertNull(playing());
        press("RIGHT");
        assertEquals("Vitajte", welcomeTitle());
        // RIGHT moves to the next language and changes both the title and the room label.
        assertTrue(remote.texts().contains("Izba 204"));
        press("LEFT");
        assertEquals("Welcome", welcomeTitle());
        press("OK", "wait 0.5");
        assertFalse(shows(R.id.hospitality_welcome_include));
        // OK hides the welcome screen and starts live TV on the News 24 stream.
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
        press("MENU", "wait 0.5");
        assertTrue(shows(R.id.menu_include));
        assertTrue(shows(R.id.hospitality_menu_include));
        assertEquals("Mr. Alan Smith", ((TextView) activity.findViewById(R.id.hospitality_menu_guest_textView)).getText().toString());
        press("MENU", "wait 0.5");
        assertFalse(shows(R.id.menu_include));
        assertFalse(shows(R.id.hospitality_menu_include));
    }

    @Test
    public void theArrowsShowWhereMoreLanguagesAreAndOtherKeysWait() throws Exception {
        powerOnInHotel();
        // The arrows mark the sides with more languages: at the first only the right one shows, at
        // the last only the left.
        assertFalse(shows(R.id.left_language_arrow_imageView));
        assertTrue(shows(R.id.right_language_arrow_imageView));
        press("LEFT", "wait 0.5");
        // LEFT at the first language changes nothing.
        assertEquals("Welcome", welcomeTitle());
        press("RIGHT", "wait 0.5");
        assertTrue(shows(R.id.left_language_arrow_imageView));
        assertTrue(shows(R.id.right_language_arrow_imageView));
        press("RIGHT", "wait 0.5", "RIGHT", "wait 0.5");
        // Three RIGHTs in all reach the last of four languages.
        assertEquals("Willkommen", welcomeTitle());
        assertTrue(shows(R.id.left_language_arrow_imageView));
        assertFalse(shows(R.id.right_language_arrow_imageView));
        // Keys other than the arrows and OK leave the screen up and the player empty.
        press("MENU", "BACK", "UP", "wait 0.5");
        assertTrue(shows(R.id.hospitality_welcome_include));
        assertFalse(shows(R.id.menu_include));
        assertNull(playing());
    }
}
