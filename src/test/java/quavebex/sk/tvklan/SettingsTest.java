/*
 * Walks the settings screen by remote keys through its three categories: set-top box, parental
 * lock and account. Each test powers on, opens settings and checks preferences, shown texts, focus
 * and playback. One test points the box at a second ApiServer built from an edited copy of the
 * shared data file. Another swaps the default uncaught-exception handler to collect crashes from
 * background threads and restores it afterwards.
 */
package quavebex.sk.tvklan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import stubs.api.ApiServer;

public class SettingsTest extends AppTestBase {

    /**
     * Sends one DEL per character to clear an entry field; one caller passes the field's current
     * length.
     */
    private void delete(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            press("DEL");
        }
    }

    @Test
    public void theBoxCategoryReloadsChannelsSetsTheQualityAndIdentifiesTheBox() throws Exception {
        powerOn();
        openSettings();
        assertTrue(remote.texts().containsAll(Arrays.asList("Set-top box", "Parental lock", "Account")));
        // Reloading the channels builds a new player, so a different instance shows the reload
        // happened.
        ExoPlayerImpl before = player();
        press("RIGHT", "OK");
        assertNotSame(before, player());
        assertEquals(base() + "/hls/news24/3.m3u8", playing());
        // address field, its end, the spinner; its list starts at the first quality
        press("DOWN", "DOWN", "DOWN", "OK", "DOWN", "DOWN", "OK");
        assertEquals("Medium, 720p", ((Spinner) activity.findViewById(R.id.stream_quality_spinner)).getSelectedItem());
        press("DOWN", "OK");
        // The box identification code shown is exactly six digits.
        assertTrue(((TextView) activity.findViewById(R.id.ping_code_textView)).getText().toString().matches("\\d{6}"));
        // After leaving settings, a CH_UP, CH_DOWN round trip restarts news24, now with the chosen
        // quality's stream 2.
        press("BACK", "wait 1", "MENU", "wait 1", "CH_UP", "CH_DOWN");
        assertEquals(base() + "/hls/news24/2.m3u8", playing());
    }

    @Test
    public void theAddressShowsInDebugModeAndTheBoxRegistersAtANewOne() throws Exception {
        // The second server uses the shared data with settings.debug_mode set to false, written to
        // a temp file and served on a free port (0).
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), UTF_8));
        data.getJSONObject("settings").put("debug_mode", false);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(UTF_8));
        ApiServer other = new ApiServer(file, 0);
        other.start();
        try {
            powerOn();
            openSettings();
            TextView address = activity.findViewById(R.id.maxim_ip_address_editText);
            assertTrue(address.isShown());
            String newAddress = "127.0.0.1:" + other.getPort();
            press("RIGHT", "DOWN", "DOWN");
            // Clears the address by its current length before the new host and port are typed.
            delete(address.length());
            press("text " + newAddress, "DOWN", "DOWN", "DOWN", "OK", "wait 1");
            // The new address is stored as apiIp, the box registers there, and streams now come
            // from that host.
            assertEquals(newAddress, prefs().getString("apiIp", null));
            assertTrue(prefs().getBoolean("registered", false));
            assertEquals("http://" + newAddress + "/hls/news24/3.m3u8", playing());
            press("DOWN", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5");
            // After registering with the server whose debug_mode is false, the address field is no
            // longer shown.
            assertFalse(activity.findViewById(R.id.maxim_ip_address_editText).isShown());
        } finally {
            other.stop();
        }
    }

    @Test
    public void aChangedPinIsTheOneAnAdultChannelAsksFor() throws Exception {
        powerOn();
        openSettings();
        press("DOWN", "OK", "wait 0.5", "text 1234");
        ImageView currentMark = activity.findViewById(R.id.current_paswd_imageView);
        // Typing 1234 as the current PIN gives the red wrong mark, since the PIN is still 0000.
        assertEquals(R.drawable.ic_wrong_red, shadowOf(currentMark.getDrawable()).getCreatedFromResId());
        delete(4);
        // With the right current PIN but two different new PINs, 1111 and 2222, the change is
        // refused and the PIN stays 0000.
        press("text 0000", "text 1111", "text 2222", "DOWN", "OK");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_settings_wrong_new_pin)));
        assertEquals("0000", activity.PIN);
        // UP goes back to the last PIN field, where 2222 is replaced by 1111 so both new entries
        // match.
        press("UP");
        delete(4);
        press("text 1111", "OK");
        assertEquals("1111", prefs().getString("parentalControlPIN", null));
        // The adult channel now accepts 1111.
        press("BACK", "wait 1", "MENU", "wait 1", "CH_DOWN", "text 1111", "OK");
        assertEquals(base() + "/hls/nightclub/2.m3u8", playing());
    }

    @Test
    public void matchingNewPinsChangeNothingUnderAWrongCurrentPin() throws Exception {
        powerOn();
        openSettings();
        // Matching new PINs under a wrong current PIN change neither the activity's PIN nor the
        // preference, which stays unset.
        press("DOWN", "OK", "wait 0.5", "text 1234", "DOWN", "text 1111", "text 1111", "OK");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_settings_wrong_new_pin)));
        assertEquals("0000", activity.PIN);
        assertNull(prefs().getString("parentalControlPIN", null));
    }

    @Test
    public void switchingTheLockOffAsksForThePinThenAdultChannelsPlayWithoutIt() throws Exception {
        powerOn();
        openSettings();
        // This path reaches the lock switch; switching it off opens a PIN dialog whose field takes
        // the focus.
        press("DOWN", "OK", "wait 0.5", "DOWN", "DOWN", "DOWN", "DOWN", "OK", "DOWN", "OK", "wait 0.5");
        assertEquals("parental_control_editText", remote.focus());
        press("text 9999", "OK", "wait 0.5");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_parental_control_title_wrong_pin)));
        // A wrong PIN leaves the lock on.
        assertTrue(prefs().getBoolean("isActiveLock", true));
        // back to the entry panel, Clear, the field
        press("OK", "wait 0.5", "OK", "UP", "text 0000", "OK", "wait 1");
        assertFalse(prefs().getBoolean("isActiveLock", true));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.dialogLayout));
        press("MENU", "wait 1", "CH_DOWN");
        assertEquals(base() + "/hls/nightclub/2.m3u8", playing());
    }

    @Test
    public void aLoginShowsTheAccountWithItsPackagesAndLogoutBringsBackTheForm() throws Exception {
        powerOn();
        openSettings();
        signIn("jana@example.com", "jana1234");
        assertTrue(customer().getBoolean("hasLogin", false));
        assertTrue(remote.texts().containsAll(Arrays.asList("Jana Novakova", "jana@example.com",
                "Basic", "01.01.2025", "\u221e", "Documentary", "01.06.2025", "31.05.2027")));
        // The signed-in account brings one more channel, 5 instead of the anonymous 4, and logout
        // returns the count to 4.
        assertEquals(5, activity.channelList.count());
        assertEquals("logout_button", remote.focus());
        press("OK", "wait 1");
        assertFalse(customer().getBoolean("hasLogin", true));
        assertTrue(activity.findViewById(R.id.login_layout).isShown());
        assertEquals(4, activity.channelList.count());
    }

    @Test
    public void theAccountsCancelClosesTheSettingsAndUpAndDownMoveThePackagesARow() throws Exception {
        powerOn();
        openSettings();
        press(ACCOUNT);
        press("DOWN", "DOWN", "RIGHT", "OK", "wait 1");
        // Cancel in the account category closes settings and returns focus to the live screen.
        assertEquals("live_tv_relativeLayout", remote.focus());
        press("DOWN", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5");
        signIn("many@example.com", "many1234");
        press("RIGHT");
        ListView packages = activity.findViewById(R.id.package_listView);
        // With many packages, each OK on the list moves the first visible row: 0, then 1, then 2
        // after two more presses, and UP then OK moves it back to 1.
        assertEquals(0, packages.getFirstVisiblePosition());
        press("OK");
        assertEquals(1, packages.getFirstVisiblePosition());
        press("OK", "OK");
        assertEquals(2, packages.getFirstVisiblePosition());
        press("UP", "OK");
        assertEquals(1, packages.getFirstVisiblePosition());
    }

    @Test
    public void aWrongPasswordIsToldAndALoginToConfirmWaitsForTheOperator() throws Exception {
        powerOn();
        openSettings();
        signIn("peter@example.com", "wrong");
        assertTrue(remote.texts().contains(activity.getString(R.string.text_settings_wrong_credentials)));
        assertFalse(customer().getBoolean("hasLogin", false));
        press("UP");
        // Removes the five characters of "wrong" before the right password is typed.
        delete(5);
        press("text peter1234", "DOWN", "OK", "wait 3");
        // This account needs the operator's confirmation: the box shows the ping text and stays
        // signed out until "operator confirm" is pressed.
        assertTrue(remote.texts().contains(activity.getString(R.string.text_sign_in_ping)));
        assertFalse(customer().getBoolean("hasLogin", false));
        press("operator confirm", "wait 2");
        assertTrue(customer().getBoolean("hasLogin", false));
        assertTrue(remote.texts().contains("Peter Horvath"));
    }

    @Test
    public void switchingOffWhileALoginWaitsForTheOperatorEndsTheWait() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread; a restart while the login waits must
        // produce none. The previous handler is restored in finally so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            powerOn();
            openSettings();
            signIn("peter@example.com", "peter1234");
            press("wait 2", "restart", "wait 3");
            assertEquals(Arrays.asList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
