/*
 * Keeps one line-based JSON connection to a notify server and turns its MSG lines into on-screen
 * messages. connect() replaces any earlier socket. It then starts a thread that connects, writes
 * one INIT line with the device JSON and reads lines until the stream ends. Each MSG text is
 * posted to the main thread, where receive() either shows it through the activity's Message window
 * or queues it while inArchive is set. setInArchive(false) flushes that queue, showing only its
 * newest entry.
 */
package quavebex.sk.tvklan;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless fragment that keeps the connection to the operator's notify server. It sends INIT with
 * the device once connected and shows every MSG it receives. Messages that arrive while the
 * archive player is in front wait until setInArchive(false).
 */
public class NotifyServerFragment extends Fragment {

    /**
     * Bound to the main looper, so receive() and the message window always run on the UI thread,
     * even though the reader thread produces the texts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> waitingMessages = new ArrayList<>();
    private boolean inArchive;
    /**
     * The current socket; it is replaced at each connect() and set to null by disconnect().
     */
    private Socket socket;

    /**
     * Connects to the address the settings reply gives ({"host", "port"}); an earlier connection
     * is closed first. A null address only closes it.
     */
    public void connect(JSONObject address) {
        // Closing the old socket makes its reader thread's readLine fail with an IOException, so
        // that thread ends and at most one connection stays open.
        disconnect();
        if (address == null || getActivity() == null) {
            return;
        }
        final String host = address.optString("host");
        final int port = address.optInt("port");
        final JSONObject device = Device.getDevice(getActivity());
        // The socket is created and stored on the calling thread, so a disconnect() that comes
        // before the background connect finishes still closes it.
        final Socket newSocket = new Socket();
        socket = newSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits at most 5000 ms for the connection. A failure, like any read or JSON
                    // error later, ends the thread, and nothing reconnects until connect() is
                    // called again.
                    newSocket.connect(new InetSocketAddress(host, port), 5000);
                    Writer writer = new OutputStreamWriter(newSocket.getOutputStream(), "UTF-8");
                    JSONObject init = new JSONObject();
                    init.put(Constants.JSON_TYPE, Constants.NOTIFY_SERVER_INIT);
                    init.put(Constants.JSON_DEVICE, device);
                    // Messages are newline-delimited in both directions, so the INIT object is one
                    // line ending in "\n".
                    writer.write(init.toString() + "\n");
                    writer.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        JSONObject message = new JSONObject(line);
                        // Lines of any other type are read and ignored; a line that is not valid
                        // JSON throws JSONException and ends the connection.
                        if (Constants.NOTIFY_SERVER_MSG.equals(message.optString(Constants.JSON_TYPE))) {
                            final String text = message.optString("text");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    receive(text);
                                }
                            });
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    private void receive(String text) {
        // Texts are queued while the archive player is in front or while the fragment has no
        // activity.
        if (inArchive || getActivity() == null) {
            waitingMessages.add(text);
        } else {
            ((TvActivity) getActivity()).message.showMessage(Constants.MESSAGE_ICON_INFO, text);
        }
    }

    /**
     * While true, messages wait; false shows the last one that waited.
     */
    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
        if (!inArchive && !waitingMessages.isEmpty() && getActivity() != null) {
            // Only the newest waiting text is shown; older ones are dropped together with it when
            // the list is cleared.
            String text = waitingMessages.get(waitingMessages.size() - 1);
            waitingMessages.clear();
            ((TvActivity) getActivity()).message.showMessage(Constants.MESSAGE_ICON_INFO, text);
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}
