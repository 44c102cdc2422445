package quavebex.sk.tvklan;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.exoplayer.ExoPlayerImpl;
import com.google.android.exoplayer.StubPlayers;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;
import stubs.device.Remote;

/**
 * Each test gets its own API stand-in and a box (Remote) pointed at it; press() sends remote keys.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer api;
    protected Remote remote;
    protected TvActivity activity;

    @Before
    public void startApi() throws Exception {
        api = new ApiServer(Paths.get("stubs/api/data.json"), 0);
        api.start();
        remote = new Remote("127.0.0.1:" + api.getPort());
    }

    @After
    public void stopApi() {
        remote.powerOff();
        api.stop();
    }

    /** Switches the box on past the first-start screen. */
    protected TvActivity powerOn() throws Exception {
        prefs().edit().putBoolean("firstStart", false).apply();
        activity = remote.powerOn();
        return activity;
    }

    protected void press(String... commands) throws Exception {
        for (String command : commands) {
            remote.command(command);
        }
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TvActivity", Context.MODE_PRIVATE);
    }

    /** The customer's login, as SettingsFragment stores it. */
    protected SharedPreferences customer() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** From the main screen: MENU, Settings. */
    protected void openSettings() throws Exception {
        press("MENU", "DOWN", "DOWN", "DOWN", "DOWN", "OK", "wait 0.5");
    }

    /** The form takes focus at once only if the account came before the fade ended; LEFT, RIGHT enter it either way. */
    static final String[] ACCOUNT = {"DOWN", "DOWN", "OK", "wait 0.5", "LEFT", "RIGHT"};

    /** In the open settings: the Account category, then the form's username, password and Sign in. */
    protected void signIn(String username, String password) throws Exception {
        press(ACCOUNT);
        press("text " + username, "DOWN", "text " + password, "DOWN", "OK", "wait 1");
    }

    protected ExoPlayerImpl player() {
        return StubPlayers.current();
    }

    protected String playing() {
        return player() == null ? null : player().getUrl();
    }

    protected String base() {
        return "http://127.0.0.1:" + api.getPort();
    }
}
