/*
 * Runs RequestHandler against a local ApiServer started on a free port before each test and
 * stopped after. register builds a handler from SHA_256 hashes of a fixed id and a given secret
 * and sends a Register call. The registration's returned username and password then build a second
 * handler for a ChannelList call. The last test uses a raw socket server whose reply can't be read
 * and expects null rather than an exception.
 */
package quavebex.sk.tvklan.io;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.api.ApiServer;

/**
 * The wire format against the API stand-in: IV, AES/CBC and deflate both ways.
 */
public class RequestHandlerTest {

    private ApiServer api;

    @Before
    public void start() throws Exception {
        api = new ApiServer(Paths.get("stubs/api/data.json"), 0);
        api.start();
    }

    @After
    public void stop() {
        api.stop();
    }

    private JSONObject register(String secret) throws Exception {
        // Both the URL's id parameter and the handler key are SHA_256 hashes of the strings passed
        // in.
        RequestHandler handler = new RequestHandler("http://127.0.0.1:" + api.getPort() + "/api.php?id="
                + SHA_256.getHashString("<REGISTER_ID_SECRET>"), SHA_256.getHashString(secret));
        return handler.handleRequest(new JSONObject().put("function", "Register").put("username", "box-7")
                .put("device", new JSONObject().put("id", "box-7")));
    }

    @Test
    public void registerRoundTripsAndTheDeviceLoginOpensTheApi() throws Exception {
        // The registration data carries the device's username, used as the URL id, and its
        // password, whose hash becomes the device handler's key.
        JSONObject data = register("<REGISTER_EXTRA_SECRET>").getJSONObject("data");
        RequestHandler device = new RequestHandler("http://127.0.0.1:" + api.getPort() + "/api.php?id="
                + data.getString("username"), SHA_256.getHashString(data.getString("password")));
        JSONObject channels = device.handleRequest(new JSONObject().put("function", "ChannelList").put("type", "radio")
                .put("limit", 500).put("offset", 0).put("device", new JSONObject().put("id", "box-7")));
        // The radio list holds two channels.
        assertEquals(2, channels.getJSONArray("data").length());
    }

    /** A server whose reply body can't be read: its first chunk has no valid size. */
    @Test
    public void aReplyThatCantBeReadGivesNull() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    int length = 0;
                    // Reads request headers up to the blank line, noting Content-Length, then
                    // skips that many body characters so the whole request is consumed before the
                    // reply is written.
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:", so the rest is the number.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    in.skip(length);
                    // Connection: close and the socket closed by try-with-resources end the reply
                    // after the bad chunk line.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\nzz\r\n".getBytes(UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            // This handler points at the raw socket server's port with a plain key, since its
            // reply is never decoded.
            RequestHandler handler = new RequestHandler("http://127.0.0.1:" + server.getLocalPort() + "/api.php", "key");
            assertNull(handler.handleRequest(new JSONObject().put("function", "Register")));
        }
    }
}
