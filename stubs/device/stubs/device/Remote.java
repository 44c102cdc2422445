// Stand-in for the TV box and its remote control: runs the real TvActivity inside Robolectric,
// sends it the remote's keys as a box does, follows the activities it starts and tells what shows.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer.ExoPlayerImpl;
import com.google.android.exoplayer.StubPlayers;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import quavebex.sk.tvklan.TvActivity;

public class Remote {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final String api;
    /** The last intent the app sent outside itself (e.g. the store page). */
    public Intent lastIntent;

    /** api: the API stand-in's host:port, which the box's "apiIp" setting points at. */
    public Remote(String api) {
        this.api = api;
        // A box has no touch screen, so focus shows from the start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("deviceId", "box-1"));
        context.getSharedPreferences("TvActivity", Context.MODE_PRIVATE).edit().putString("apiIp", api).apply();
    }

    /** Switches the box on: starts TvActivity and lets it settle. */
    public TvActivity powerOn() throws Exception {
        start(Robolectric.buildActivity(TvActivity.class));
        settle();
        return (TvActivity) screens.peekLast().get();
    }

    public void powerOff() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    /** The foreground activity. */
    public Activity activity() {
        return screens.peek().get();
    }

    /** Runs one remote command (a key name, text, wait, shot, restart, operator) and settles. */
    public void command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait":
                // Unlike the few seconds of real time on a box, wait runs Robolectric's clock in
                // 50 ms steps, each after a 20 ms real sleep, so "wait 1" takes 20 steps and stops
                // once the clock reaches the end.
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
                clearFinishedAnimations(root);
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(argument)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "restart":
                powerOff();
                powerOn();
                break;
            case "operator":
                // The operator's side of the API stand-in, e.g. "operator message?text=Hello".
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + api + "/operator/" + argument.replace(" ", "%20")).openConnection();
                System.out.println("operator: " + connection.getResponseCode());
                connection.disconnect();
                break;
            default:
                key(keyCode(words[0]));
        }
        settle();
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
            case "DEL": return KeyEvent.KEYCODE_DEL;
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
    public View top() {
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

    /** Runs the main looper with the clock until nothing is due and no request runs for a while. */
    public void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 10; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = busy ? 0 : quiet + 1;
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
                lastIntent = started;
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

    /** The texts that show in the top window, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top(), texts);
        return texts;
    }

    /** The focused view's id name, or "none". */
    public String focus() {
        View focus = top().findFocus();
        return focus == null ? "none" : name(focus);
    }

    public void print(String command) {
        View root = top();
        List<String> texts = texts();
        System.out.println("> " + command);
        System.out.println("screen: " + screens.peek().get().getClass().getSimpleName()
                + (root != screens.peek().get().getWindow().getDecorView() ? " + dialog" : ""));
        System.out.println("texts: " + String.join(" | ", texts));
        View focus = root.findFocus();
        View shown = focus instanceof AdapterView && ((AdapterView<?>) focus).getSelectedView() != null
                ? ((AdapterView<?>) focus).getSelectedView() : focus;
        System.out.println("focus: " + (focus == null ? "none" : name(focus) + " \"" + firstText(shown) + "\""));
        ExoPlayerImpl player = StubPlayers.current();
        System.out.println("player: " + (player == null ? "none" : player.getUrl() + " state " + stateName(player.getPlaybackState())
                + " position " + player.getCurrentPosition() / 1000.0 + "s of " + player.getDuration() / 1000.0 + "s audio "
                + (player.getSelectedTrack(1) + 1) + "/" + player.getTrackCount(1)));
        System.out.flush();
    }

    /** Robolectric never draws, so finished fades and removed views would otherwise stay in a shot. */
    private static void clearFinishedAnimations(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearFinishedAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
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
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
