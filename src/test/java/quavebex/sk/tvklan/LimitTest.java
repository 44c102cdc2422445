/*
 * Drives the app by remote keys to check the device-limit screen in two cases: a sign-in from
 * settings that goes past the account's device limit, and a login stored in customer preferences
 * that does so at power-on. In both, the close button removes the screen and the first channel,
 * news24, then plays. In the stored-login case the login is also forgotten.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class LimitTest extends AppTestBase {

    /**
     * Matches the localized limit title among all on-screen texts, so it follows the resource
     * string rather than a view id.
     */
    private boolean limitShows() {
        return remote.texts().contains(activity.getString(R.string.text_limit_title));
    }

    @Test
    public void aLoginPastTheDeviceLimitShowsTheLimitScreenWhoseCloseButtonRemovesIt() throws Exception {
        powerOn();
        openSettings();
        signIn("full@example.com", "full1234");
        assertTrue(limitShows());
        assertEquals("closeButton", remote.focus());
        assertFalse(customer().getBoolean("hasLogin", false));
        press("OK", "wait 0.5");
        assertFalse(limitShows());
        // Once the screen is closed, nothing is left in the dialog container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.dialogLayout));
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
    }

    @Test
    public void aStoredLoginPastTheLimitShowsTheLimitScreenWhoseCloseForgetsTheLogin() throws Exception {
        // as after an earlier sign-in; the account is now full with another box
        customer().edit().putString("username", "full@example.com").putString("password", "full1234")
                .putBoolean("hasLogin", true).apply();
        powerOn();
        assertTrue(limitShows());
        // At power-on the limit screen comes up before any player exists, and playback starts only
        // after it is closed.
        assertNull(player());
        press("OK", "wait 1");
        assertFalse(limitShows());
        assertFalse(customer().getBoolean("hasLogin", true));
        assertTrue(activity.isAnonymous);
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
    }
}
