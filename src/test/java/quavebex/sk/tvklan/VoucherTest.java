/*
 * Checks the voucher screen reached from the menu, and the no-channels screen shown to an account
 * with no channels. logIn writes a stored login into customer preferences before powerOn, so the
 * box starts as that customer. shows and hasChannel read view visibility and the loaded channel
 * list. The last test stops the API server before power-on and later starts a new one on the same
 * port, so the box reaches it at its stored address.
 */
package quavebex.sk.tvklan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;

import java.nio.file.Paths;

import org.junit.Test;

import stubs.api.ApiServer;

public class VoucherTest extends AppTestBase {

    /** Stores a customer login as SettingsFragment does after a successful sign-in. */
    private void logIn(String username, String password) {
        customer().edit()
                .putString("username", username).putString("password", password).putBoolean("hasLogin", true).apply();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean hasChannel(String contentId) {
        // Scans the first count() entries of the list and compares content ids.
        for (int i = 0; i < activity.channelList.count(); i++) {
            if (activity.channelList.channelList.get(i).getContentId().equals(contentId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aVoucherTypedInFourFieldsActivatesItsPackage() throws Exception {
        logIn("jana@example.com", "jana1234");
        powerOn();
        assertFalse(hasChannel("sportone"));
        // Three steps down the menu open the voucher screen, with focus in the first of its four
        // fields.
        press("MENU", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5");
        assertEquals("first_editText", remote.focus());
        press("text 1111", "text 2222", "text 3333", "text 4444");
        // After four groups of four characters, focus has moved on to the activate button.
        assertEquals("activate_voucher_button", remote.focus());
        press("OK", "wait 0.5");
        assertTrue(remote.texts().contains("Voucher activated"));
        // OK on the panel that shows fades that panel out
        View info = activity.findViewById(R.id.voucher_info_relativeLayout);
        // Clicking directly lets the fade be checked while it still runs; half a second later the
        // whole voucher screen is gone.
        activity.findViewById(R.id.voucher_activation_button).performClick();
        Animation fade = info.getAnimation();
        assertTrue(fade != null && !fade.hasEnded());
        press("wait 0.5");
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(shows(R.id.menu_include));
        // The voucher's package adds sportone and sporttwo, and the account's docworld stays.
        assertTrue(hasChannel("sportone") && hasChannel("sporttwo"));
        assertTrue(hasChannel("docworld"));
    }

    @Test
    public void aWrongCodeShowsTheWrongPanelWhoseOkReturnsToTheFields() throws Exception {
        logIn("jana@example.com", "jana1234");
        powerOn();
        int channels = activity.channelList.count();
        // One sixteen-character entry, then OK, reaches activation; an invalid code shows the
        // wrong panel.
        press("MENU", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5", "text AAAABBBBCCCCDDDD", "OK", "wait 0.5");
        assertTrue(remote.texts().contains("Invalid voucher"));
        assertFalse(shows(R.id.voucher_menu_relativeLayout));
        // OK on the wrong panel brings the fields back with focus on the activate button and the
        // channel count unchanged.
        press("OK", "wait 0.5");
        assertTrue(shows(R.id.voucher_menu_relativeLayout));
        assertFalse(shows(R.id.voucher_info_relativeLayout));
        assertEquals("activate_voucher_button", remote.focus());
        assertEquals(channels, activity.channelList.count());
        press("BACK", "wait 0.5");
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(shows(R.id.menu_include));
    }

    @Test
    public void anAnonymousBoxSeesTheDisabledVerifyButton() throws Exception {
        powerOn();
        press("MENU", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5");
        assertFalse(activity.findViewById(R.id.activate_voucher_button).isEnabled());
        assertTrue(remote.texts().contains(activity.getString(R.string.voucher_description_unsigned)));
        // Without a login, typing a code and pressing OK shows no result panel.
        press("text 1111222233334444", "OK", "wait 0.5");
        assertFalse(shows(R.id.voucher_info_relativeLayout));
    }

    @Test
    public void anAccountWithoutChannelsGetsTheNoChannelsTabWithVoucherAndPayment() throws Exception {
        logIn("empty@example.com", "empty1234");
        powerOn();
        assertTrue(shows(R.id.no_channels_include));
        assertEquals("refresh_channels_button", remote.focus());
        // With no channels, nothing plays and MENU does not open the menu.
        assertNull(playing());
        press("MENU");
        assertFalse(shows(R.id.menu_include));
        // From the refresh button, two RIGHT reach payment and one RIGHT reaches voucher; BACK
        // from either returns to the no-channels screen.
        press("RIGHT", "RIGHT", "OK", "wait 0.5");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_payment_info)));
        assertFalse(shows(R.id.no_channels_include));
        press("BACK", "wait 0.5");
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(shows(R.id.no_channels_include));
        press("RIGHT", "OK", "wait 0.5");
        assertFalse(shows(R.id.no_channels_include));
        press("BACK", "wait 0.5");
        assertTrue(shows(R.id.no_channels_include));
        // Activating this code gives the account docworld, whose stream 3 then plays and the
        // no-channels screen goes.
        press("RIGHT", "OK", "wait 0.5", "text ABCDEFGH12345678", "OK", "wait 0.5", "OK", "wait 0.5");
        assertFalse(shows(R.id.no_channels_include));
        assertEquals(base() + "/hls/docworld/3.m3u8", playing());
    }

    @Test
    public void refreshAsksForTheChannelsAgain() throws Exception {
        // The port is kept so the new server can reuse it after the box starts with no server to
        // reach.
        int port = api.getPort();
        api.stop();
        powerOn();
        assertTrue(shows(R.id.no_channels_include));
        api = new ApiServer(Paths.get("stubs/api/data.json"), port);
        api.start();
        // OK on the focused refresh button loads the channels from the restarted server.
        press("OK");
        assertFalse(shows(R.id.no_channels_include));
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
    }
}
