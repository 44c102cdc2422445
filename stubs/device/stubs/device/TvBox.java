// Stand-in for the TV box and its remote control: runs the real TvActivity in Robolectric and
// drives it with one remote command a line read from standard input.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.exoplayer.ExoPlayerImpl;
import com.google.android.exoplayer.StubPlayers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import quavebex.sk.tvklan.TvActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBox {

    /** The API stand-in's address, from -Dapi=host:port. */
    static final String API = System.getProperty("api", "127.0.0.1:8180");

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        InputStream in = System.in;
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("deviceId", "box-1"));
        context.getSharedPreferences("TvActivity", Context.MODE_PRIVATE).edit().putString("apiIp", API).apply();
        start(Robolectric.buildActivity(TvActivity.class));
        settle();
        print("start");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            command(line);
            settle();
            print(line);
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait":
                long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(argument) * 1000);
                while (SystemClock.uptimeMillis() < end) {
                    step();
                }
                break;
            case "text":
                for (char c : argument.toCharArray()) {
                    View focus = top().findFocus();
                    if (focus instanceof EditText) {
                        ((EditText) focus).append(String.valueOf(c));
                    }
                    settle();
                }
                break;
            case "shot":
                View root = top();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(argument)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "restart":
                while (!screens.isEmpty()) {
                    screens.pop().pause().stop().destroy();
                }
                settle();
                start(Robolectric.buildActivity(TvActivity.class));
                break;
            case "operator":
                // The operator's side of the API stand-in, e.g. "operator message?text=Hello".
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + API + "/operator/" + argument.replace(" ", "%20")).openConnection();
                System.out.println("operator: " + connection.getResponseCode());
                connection.disconnect();
                break;
            default:
                key(keyCode(words[0]));
        }
    }

    private static int keyCode(String name) {
        switch (name) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "INFO": return KeyEvent.KEYCODE_INFO;
            case "CH_UP": return KeyEvent.KEYCODE_CHANNEL_UP;
            case "CH_DOWN": return KeyEvent.KEYCODE_CHANNEL_DOWN;
            case "PLAY_PAUSE": return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            default: throw new IllegalArgumentException("unknown command " + name);
        }
    }

    private void start(ActivityController<? extends Activity> controller) {
        screens.push(controller);
        controller.setup();
        focusWindow(controller.get().getWindow().getDecorView());
    }

    private static void focusWindow(View decorView) {
        decorView.getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window the remote's keys go to: a showing dialog, else the foreground activity. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().get().getWindow().getDecorView();
    }

    private void key(int code) {
        View decorView = top();
        if (!decorView.hasWindowFocus()) {
            focusWindow(decorView);
        }
        long now = SystemClock.uptimeMillis();
        decorView.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
        decorView.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** Runs the main looper with the clock until nothing is due for a while. */
    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 10; i++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            step();
        }
    }

    /** Gives the app's threads a moment, moves the clock on 50 ms and follows started or finished activities. */
    private void step() throws Exception {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Activity current = screens.peek().get();
        Intent started = shadowOf(current).getNextStartedActivity();
        if (started != null) {
            ComponentName component = started.getComponent();
            if (component == null) {
                System.out.println("intent: " + started.getAction() + " " + started.getData());
            } else {
                screens.peek().pause().stop();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                start(Robolectric.buildActivity(type, started));
            }
        } else if (current.isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume();
            focusWindow(screens.peek().get().getWindow().getDecorView());
        }
    }

    private void print(String command) {
        View root = top();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("> " + command);
        System.out.println("screen: " + screens.peek().get().getClass().getSimpleName()
                + (root != screens.peek().get().getWindow().getDecorView() ? " + dialog" : ""));
        System.out.println("texts: " + String.join(" | ", texts));
        View focus = root.findFocus();
        System.out.println("focus: " + (focus == null ? "none" : name(focus) + " \"" + firstText(focus) + "\""));
        ExoPlayerImpl player = StubPlayers.current();
        System.out.println("player: " + (player == null ? "none" : player.getUrl() + " state " + stateName(player.getPlaybackState())
                + " position " + player.getCurrentPosition() / 1000.0 + "s of " + player.getDuration() / 1000.0 + "s audio "
                + (player.getSelectedTrack(1) + 1) + "/" + player.getTrackCount(1)));
        System.out.flush();
    }

    private static String stateName(int state) {
        String[] names = {"?", "IDLE", "PREPARING", "BUFFERING", "READY", "ENDED"};
        return state > 0 && state < names.length ? names[state] : String.valueOf(state);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String firstText(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts.isEmpty() ? "" : texts.get(0);
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
