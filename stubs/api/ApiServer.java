/*
 * A stand-in for the operator's middleware API, its notify server, its HLS streams and images,
 * on 127.0.0.1, computed from a data file (stubs/api/data.json). Not the operator's server.
 *
 * POST /api.php?id=<id>: body = 16-byte IV + AES/CBC/PKCS5Padding(deflate(JSON request)); the reply
 * is the same with a fresh IV. AES key = SHA-256 of the UTF-8 bytes of a secret string:
 *   id = sha("<REGISTER_ID_SECRET>")  -> secret sha("<REGISTER_EXTRA_SECRET>"), Register only
 *   id = a device login (from Register) -> secret sha(device password)
 *   id = a customer username           -> secret sha(customer's plain password)
 * (sha = lowercase hex SHA-256 of UTF-8). Unknown id, wrong key or garbage: HTTP 403, no body.
 * The caller's device is request.device.id; its account is the customer of the id, else the
 * account the device is bound to, else none (anonymous: the default package's channels).
 * "{base}" in replies becomes http://<Host header>. Unknown function: {"code":404}.
 *
 * Replies (function -> shape):
 *   Register            {"code":200,"data":{"username","password"}}  same pair again for a known device id
 *   MwGetSettings       {"code":200,"data":{"mode":"telco"|"hospitality","welcome":"0"|"1","guest",
 *                        "default_language_id","color_1","color_2","logo_dark_theme","logo_light_theme",
 *                        "welcome_src","debug_mode":true,"language":[{"language_id","name","name_short",
 *                        "welcome_title","room_text","welcome_text","icon_active","icon_inactive"}],
 *                        "color":{"main_menu","live_tv","mosaic","voucher","archive","settings","epg",
 *                        "welcome": {"BG_LIGHT",...,"TEXT_HOVER"}},"notify_server":{"host","port"}}}
 *                        or {"code":416} for a device past its account's limit
 *   MwGetMyAccountInfo  {"code":200,"data":[{"account_data":{"anonymous","name","email","identifier"},
 *                        "packages":[{"channels_package_id","channels_package","valid_from","valid_time_from",
 *                        "valid_to" (null = no end),"valid_time_to"}]}]}
 *   ChannelList         {"code":200,"data":[{"content_id","name","logo","snapshot","adult","archive","type",
 *                        "streams":[{"url","quality_human","quality_id","resolution"}]}],"total_count"}
 *                        (request "type" tv/radio, the caller's packages, "limit"/"offset")
 *   ChannelEpg          {"code":200,"data":[programme]}  channel_id, from, to
 *   ActualEpg           {"code":200,"data":{"<content_id>":[current programme, then "next" (5) more]}}
 *   Epg                 {"code":200,"<content_id>":{"count","epg":[programme]}}
 *      programme = {"content_id","start","stop","title","description","archived"}, times
 *      yyyy-MM-dd'T'HH:mm:ssZ in slots of the channel's "slot" minutes from EPG_BACK days back to
 *      EPG_FRONT days ahead; archived = channel has archive and the programme has ended
 *   MwGetPingDevice     {"code":200,"data":{"stb_status":"OK","ping_code":"<6 digits, stable per device>"}}
 *   MwGetVoucher        {"code":200,"status":"OK","data":{"channels_package_id","channels_package"}}
 *                        {"code":400,"status"} unknown or used code, {"code":401,"status"} no customer logged in
 *   MwLogOnCustomer     {"code":200,"status"} bound; {"code":200,"status","ping":{"device","token"}} to confirm;
 *                        {"code":401,"status"} wrong login; {"code":416,"status"} device_limit other devices
 *   MwSyncCallbackPing  {"code":301,"status"} until GET /operator/confirm, then {"code":200,"status"} (bound);
 *                        {"code":500,"status"} nothing to confirm
 *   MwUnregisterDevice  {"code":200,"status":"OK"}  the device is unbound
 *   ArchiveBrowserGenres {"code":200,"genres":[{"id","title"}]}
 *   ArchiveBrowserMain  {"code":200,"items":[item],"total_count"}  genre | search_fulltext | neither = popular
 *   ArchiveBrowserSeries {"code":200,"items":[season items, or episodes of a series without seasons],"total_count"}
 *   ArchiveBrowserSeason {"code":200,"items":[episodes],"total_count"}   (series, season, sort episode_desc)
 *      item = {"id","type":"programme"|"series"|"season","title","description","score","image",
 *      "channel" (name),"channel_id","start","stop" (programmes),"season" (seasons)}; all paged by limit/offset,
 *      only items of the request's "channels"
 *   GetContentArchive   {"code":200,"stream","from_play","to_play","from_epg","to_epg"}  channel_id (id or name),
 *                        from, to; play = programme -5/+5 min; {"code":404} for an unknown channel
 *
 * GET /hls/<content_id>/<quality_id>.m3u8   master: #EXT-X-MEDIA audio renditions + one variant
 * GET /hls/<content_id>/archive.m3u8?from=S&to=S   master of an archive span (epoch seconds)
 * GET /hls/<content_id>/<stream>/<track>.m3u8   media playlist of 10 s segments (live 2 h; archive the span + ENDLIST)
 * GET /img/<name>.png   a plain PNG in a colour from the name
 * GET /operator/confirm   confirms pending logins;  GET /operator/message?text=...   pushes
 *     {"type":"MSG","text":...} to every notify client (TCP, one JSON object a line; clients send INIT)
 *
 * java stubs.api.ApiServer [--port N] [--data FILE] [--hospitality]
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quavebex.sk.tvklan.logic.Constants;

public class ApiServer {
    static final String REGISTER_ID = sha("<REGISTER_ID_SECRET>"), REGISTER_SECRET = sha("<REGISTER_EXTRA_SECRET>");
    static final long MIN = 60000, DAY = 24 * 60 * MIN;

    static class Dev { String id, login, password; }
    static class Acc { JSONObject json; List<String> devices = new ArrayList<>(); JSONArray packages; }

    private final JSONObject data;
    private final int requestedPort;
    private final Map<String, Dev> devices = new HashMap<>();
    private final Map<String, Acc> accounts = new LinkedHashMap<>();
    private final Map<String, Acc> pending = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>(), usedVouchers = new HashSet<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private boolean hospitality;
    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket notifySocket;

    public ApiServer(Path dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        requestedPort = port;
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            Acc a = new Acc();
            a.json = list.getJSONObject(i);
            a.packages = a.json.optJSONArray("packages") != null ? a.json.getJSONArray("packages") : new JSONArray();
            JSONArray bound = a.json.optJSONArray("devices");
            for (int j = 0; bound != null && j < bound.length(); j++) a.devices.add(bound.getString(j));
            accounts.put(a.json.getString("username"), a);
        }
    }

    public void setHospitality(boolean on) { hospitality = on; }

    public void start() throws IOException {
        notifySocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptNotify);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        http.setExecutor(executor);
        http.createContext("/", ex -> {
            try { route(ex); } catch (Exception e) { e.printStackTrace(); ex.sendResponseHeaders(500, -1); } finally { ex.close(); }
        });
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public int getNotifyPort() { return notifySocket.getLocalPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try { notifySocket.close(); } catch (IOException ignored) { }
        for (Socket s : notifyClients) try { s.close(); } catch (IOException ignored) { }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        if (path.equals("/api.php")) api(ex, base);
        else if (path.startsWith("/hls/")) hls(ex, base, path);
        else if (path.startsWith("/img/") && path.endsWith(".png")) send(ex, 200, "image/png", image(path.substring(5)));
        else if (path.equals("/operator/confirm")) send(ex, 200, "text/plain", bytes(confirm() + " login(s) confirmed\n"));
        else if (path.equals("/operator/message")) send(ex, 200, "text/plain", bytes("sent to " + message(query(ex).getOrDefault("text", "")) + " client(s)\n"));
        else send(ex, 404, "text/plain", bytes("not found\n"));
    }

    // ---- API

    private void api(HttpExchange ex, String base) throws Exception {
        String id = query(ex).getOrDefault("id", "");
        byte[] body = ex.getRequestBody().readAllBytes(), out = null;
        synchronized (this) {
            Dev dev = deviceByLogin(id);
            Acc acc = dev == null ? accounts.get(id) : null;
            String secret = REGISTER_ID.equals(id) ? REGISTER_SECRET : dev != null ? sha(dev.password) : acc != null ? sha(acc.json.getString("password")) : null;
            JSONObject req = secret == null ? null : decrypt(key(secret), body);
            if (req != null) {
                JSONObject reply = !REGISTER_ID.equals(id) ? call(req, dev, acc) : "Register".equals(req.optString("function")) ? register(req) : code(404);
                out = encrypt(key(secret), reply.toString().replace("{base}", base));
            }
        }
        if (out == null) ex.sendResponseHeaders(403, -1);
        else send(ex, 200, "application/octet-stream", out);
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String devId = deviceId(req, req.optString("username"));
        Dev d = devices.get(devId);
        if (d == null) {
            d = new Dev();
            d.id = devId;
            d.login = "stb-" + devId;
            byte[] pw = new byte[12];
            random.nextBytes(pw);
            d.password = hex(pw);
            devices.put(devId, d);
        }
        return code(200).put("data", new JSONObject().put("username", d.login).put("password", d.password));
    }

    private JSONObject call(JSONObject req, Dev dev, Acc acc) throws JSONException {
        String devId = deviceId(req, dev != null ? dev.id : "");
        if (acc == null) acc = boundAccount(devId);
        long now = System.currentTimeMillis(), today = startOfDay(now);
        switch (req.optString("function")) {
            case "MwGetSettings": {
                if (acc != null && !admit(acc, devId)) return code(416).put("status", "Device limit reached");
                JSONObject s = new JSONObject(data.getJSONObject("settings").toString());
                if (hospitality) s.put("mode", "hospitality").put("welcome", "1");
                JSONObject notify = new JSONObject().put("host", "127.0.0.1").put("port", getNotifyPort());
                return code(200).put("data", s.put("notify_server", notify));
            }
            case "MwGetMyAccountInfo": {
                JSONObject info = new JSONObject().put("anonymous", acc == null);
                JSONArray packages = new JSONArray();
                if (acc != null) {
                    info.put("name", acc.json.optString("name")).put("email", acc.json.optString("email")).put("identifier", acc.json.getString("username"));
                    for (int i = 0; i < acc.packages.length(); i++) packages.put(packageInfo(acc.packages.getJSONObject(i)));
                } else {
                    packages.put(packageInfo(new JSONObject().put("channels_package_id", data.getInt("default_package"))));
                }
                return code(200).put("data", new JSONArray().put(new JSONObject().put("account_data", info).put("packages", packages)));
            }
            case "ChannelList": {
                Set<String> allowed = allowedChannels(acc);
                String type = req.optString("type");
                List<JSONObject> list = new ArrayList<>();
                JSONArray channels = data.getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject ch = channels.getJSONObject(i);
                    if (allowed.contains(ch.getString("content_id")) && (type.isEmpty() || type.equals(ch.optString("type")))) list.add(channelInfo(ch));
                }
                return code(200).put("data", page(list, req)).put("total_count", list.size());
            }
            case "ChannelEpg": {
                JSONObject ch = channel(req.optString("channel_id"));
                return code(200).put("data", ch == null ? new JSONArray() : epg(ch, time(req.optString("from"), today), time(req.optString("to"), today + DAY)));
            }
            case "Epg": {
                JSONObject r = code(200);
                JSONArray ids = req.optJSONArray("channels");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject ch = channel(ids.getString(i));
                    if (ch == null) continue;
                    JSONArray e = epg(ch, time(req.optString("from"), today), time(req.optString("to"), today + DAY));
                    r.put(ids.getString(i), new JSONObject().put("count", e.length()).put("epg", e));
                }
                return r;
            }
            case "ActualEpg": {
                JSONObject d = new JSONObject();
                JSONArray ids = req.optJSONArray("channels");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject ch = channel(ids.getString(i));
                    if (ch == null) continue;
                    long slot = ch.optInt("slot", 60) * MIN, start = Math.floorDiv(now, slot) * slot;
                    d.put(ids.getString(i), epg(ch, start, start + (req.optInt("next", Constants.EPG_NEXT) + 1) * slot));
                }
                return code(200).put("data", d);
            }
            case "MwGetPingDevice":
                return code(200).put("data", new JSONObject().put("stb_status", "OK").put("ping_code", String.valueOf(100000 + Math.floorMod(devId.hashCode(), 900000))));
            case "MwGetVoucher": {
                if (acc == null) return code(401).put("status", "Log in to use a voucher");
                String voucher = req.optString("voucher").trim().toUpperCase(Locale.ROOT);
                JSONObject vouchers = data.getJSONObject("vouchers");
                if (!vouchers.has(voucher) || usedVouchers.contains(voucher)) return code(400).put("status", "Invalid voucher");
                usedVouchers.add(voucher);
                int id = vouchers.getInt(voucher);
                acc.packages.put(new JSONObject().put("channels_package_id", id).put("valid_from", day(today)).put("valid_to", day(today + 30 * DAY)));
                return code(200).put("status", "OK").put("data", new JSONObject().put("channels_package_id", id).put("channels_package", packageById(id).getString("channels_package")));
            }
            case "MwLogOnCustomer": {
                JSONObject login = req.optJSONObject("login");
                Acc a = login == null ? null : accounts.get(login.optString("username"));
                if (a == null || !sha("<PASSWORD_SALT_PREFIX>" + a.json.getString("password") + "<PASSWORD_SALT_SUFFIX>").equals(login.optString("password")))
                    return code(401).put("status", "Wrong username or password");
                if (a.devices.contains(devId)) return code(200).put("status", "OK");
                if (a.devices.size() >= a.json.optInt("device_limit", 1)) return code(416).put("status", "Device limit reached");
                unbind(devId);
                if (!a.json.optBoolean("confirm")) {
                    a.devices.add(devId);
                    return code(200).put("status", "OK");
                }
                pending.put(devId, a);
                byte[] token = new byte[8];
                random.nextBytes(token);
                return code(200).put("status", "Confirm the login").put("ping", new JSONObject().put("device", devId).put("token", hex(token)));
            }
            case "MwSyncCallbackPing": {
                Acc a = pending.get(devId);
                if (a == null) return boundAccount(devId) != null ? code(200).put("status", "OK") : code(500).put("status", "No login to confirm");
                if (!confirmed.remove(devId)) return code(301).put("status", "Waiting for confirmation");
                pending.remove(devId);
                a.devices.add(devId);
                return code(200).put("status", "OK");
            }
            case "MwUnregisterDevice":
                unbind(devId);
                return code(200).put("status", "OK");
            case "ArchiveBrowserGenres":
                return code(200).put("genres", data.getJSONObject("archive").getJSONArray("genres"));
            case "ArchiveBrowserMain": {
                String genre = req.optString("genre", null), search = req.optString("search_fulltext", null);
                List<JSONObject> list = new ArrayList<>();
                for (String kind : new String[]{"programmes", "series"}) {
                    JSONArray items = data.getJSONObject("archive").getJSONArray(kind);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject p = items.getJSONObject(i);
                        String text = (p.getString("title") + " " + p.getString("description")).toLowerCase(Locale.ROOT);
                        if (!inChannels(req, p) || (genre != null && !p.getJSONArray("genres").toString().contains("\"" + genre + "\""))
                                || (search != null && !text.contains(search.trim().toLowerCase(Locale.ROOT)))) continue;
                        if (kind.equals("series")) {
                            list.add(item(p.getLong("id"), "series", p.getString("title"), p.getString("description"), null, 0, 0, p.getDouble("score"), 0));
                        } else {
                            long start = today - p.getInt("days_ago") * DAY + minutes(p.getString("at")) * MIN;
                            list.add(item(p.getLong("id"), "programme", p.getString("title"), p.getString("description"), channel(p.getString("channel")), start, start + p.getInt("duration") * MIN, p.getDouble("score"), 0));
                        }
                    }
                }
                if (genre == null && search == null) list.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
                return code(200).put("items", page(list, req)).put("total_count", list.size());
            }
            case "ArchiveBrowserSeries":
            case "ArchiveBrowserSeason": {
                JSONObject s = series(req.optLong("series"));
                List<JSONObject> list = new ArrayList<>();
                JSONArray seasons = s == null ? null : s.optJSONArray("seasons");
                if (s != null && inChannels(req, s)) {
                    if (req.optString("function").equals("ArchiveBrowserSeason") || seasons == null) list = episodes(s, req.optInt("season"), req.optString("sort"), today);
                    else for (int n = 1; n <= seasons.length(); n++) list.add(item(s.getLong("id") * 100 + n, "season", s.getString("title"), s.getString("description"), null, 0, 0, s.getDouble("score"), n));
                }
                return code(200).put("items", page(list, req)).put("total_count", list.size());
            }
            case "GetContentArchive": {
                JSONObject ch = channel(req.optString("channel_id"));
                if (ch == null) return code(404);
                long from = time(req.optString("from"), now - 60 * MIN), to = Math.max(from + MIN, time(req.optString("to"), now));
                long fromPlay = from - 5 * MIN, toPlay = to + 5 * MIN;
                return code(200).put("stream", "{base}/hls/" + ch.getString("content_id") + "/archive.m3u8?from=" + fromPlay / 1000 + "&to=" + toPlay / 1000)
                        .put("from_play", timeFormat.format(new Date(fromPlay))).put("to_play", timeFormat.format(new Date(toPlay)))
                        .put("from_epg", timeFormat.format(new Date(from))).put("to_epg", timeFormat.format(new Date(to)));
            }
            default:
                return code(404);
        }
    }

    // A bound device beyond the account's limit, or a new one when the account is full, is refused.
    private boolean admit(Acc acc, String devId) {
        int limit = acc.json.optInt("device_limit", 1), index = acc.devices.indexOf(devId);
        if (index < 0 && acc.devices.size() < limit) acc.devices.add(devId);
        return index < 0 ? acc.devices.contains(devId) : index < limit;
    }

    private void unbind(String devId) {
        for (Acc a : accounts.values()) a.devices.remove(devId);
        pending.remove(devId);
        confirmed.remove(devId);
    }

    public synchronized int confirm() {
        confirmed.addAll(pending.keySet());
        return pending.size();
    }

    private Acc boundAccount(String devId) {
        for (Acc a : accounts.values()) if (a.devices.contains(devId)) return a;
        return null;
    }

    private Dev deviceByLogin(String login) {
        for (Dev d : devices.values()) if (d.login.equals(login)) return d;
        return null;
    }

    private static String deviceId(JSONObject req, String fallback) {
        JSONObject device = req.optJSONObject("device");
        String id = device != null ? device.optString("id") : "";
        return id.isEmpty() ? fallback : id;
    }

    private Set<String> allowedChannels(Acc acc) throws JSONException {
        Set<String> ids = new HashSet<>();
        List<Integer> packageIds = new ArrayList<>();
        if (acc == null) packageIds.add(data.getInt("default_package"));
        else for (int i = 0; i < acc.packages.length(); i++) packageIds.add(acc.packages.getJSONObject(i).getInt("channels_package_id"));
        for (int id : packageIds) {
            JSONArray chs = packageById(id).getJSONArray("channels");
            for (int i = 0; i < chs.length(); i++) ids.add(chs.getString(i));
        }
        return ids;
    }

    private JSONObject packageById(int id) throws JSONException {
        JSONArray list = data.getJSONArray("packages");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getInt("channels_package_id") == id) return list.getJSONObject(i);
        throw new JSONException("no package " + id);
    }

    private JSONObject packageInfo(JSONObject p) throws JSONException {
        int id = p.getInt("channels_package_id");
        return new JSONObject().put("channels_package_id", id).put("channels_package", packageById(id).getString("channels_package"))
                .put("valid_from", p.isNull("valid_from") ? JSONObject.NULL : p.get("valid_from")).put("valid_time_from", "00:00:00")
                .put("valid_to", p.isNull("valid_to") ? JSONObject.NULL : p.get("valid_to")).put("valid_time_to", "23:59:59");
    }

    // By content id or by name (archive items name their channel).
    private JSONObject channel(String idOrName) throws JSONException {
        JSONArray list = data.getJSONArray("channels");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ch = list.getJSONObject(i);
            if (ch.getString("content_id").equals(idOrName) || ch.getString("name").equals(idOrName)) return ch;
        }
        return null;
    }

    private static JSONObject channelInfo(JSONObject ch) throws JSONException {
        String id = ch.getString("content_id");
        JSONArray streams = new JSONArray(), src = ch.getJSONArray("streams");
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i);
            streams.put(new JSONObject().put("url", "{base}/hls/" + id + "/" + s.getInt("quality_id") + ".m3u8").put("quality_human", s.getString("quality_human"))
                    .put("quality_id", s.getInt("quality_id")).put("resolution", s.getInt("resolution")));
        }
        return new JSONObject().put("content_id", id).put("name", ch.getString("name")).put("logo", "{base}/img/" + id + "_logo.png")
                .put("snapshot", "{base}/img/" + id + "_snapshot.png").put("adult", ch.optBoolean("adult")).put("archive", ch.optBoolean("archive"))
                .put("type", ch.getString("type")).put("streams", streams);
    }

    private JSONArray epg(JSONObject ch, long from, long to) throws JSONException {
        long slot = ch.optInt("slot", 60) * MIN, now = System.currentTimeMillis(), today = startOfDay(now);
        long first = Math.max(from, today - Constants.EPG_BACK * DAY), end = Math.min(to, today + (Constants.EPG_FRONT + 1) * DAY);
        JSONArray shows = ch.getJSONArray("shows"), out = new JSONArray();
        for (long s = Math.floorDiv(first, slot) * slot; s < end; s += slot) {
            JSONArray show = shows.getJSONArray((int) Math.floorMod(s / slot, (long) shows.length()));
            out.put(new JSONObject().put("content_id", ch.getString("content_id")).put("start", timeFormat.format(new Date(s)))
                    .put("stop", timeFormat.format(new Date(s + slot))).put("title", show.getString(0)).put("description", show.getString(1))
                    .put("archived", ch.optBoolean("archive") && s + slot <= now));
        }
        return out;
    }

    private JSONObject series(long id) throws JSONException {
        JSONArray list = data.getJSONObject("archive").getJSONArray("series");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getLong("id") == id) return list.getJSONObject(i);
        return null;
    }

    // Episodes of one season (0 = a series without seasons), one a day, the last one yesterday.
    private List<JSONObject> episodes(JSONObject s, int season, String sort, long today) throws JSONException {
        JSONArray seasons = s.optJSONArray("seasons");
        int total = 0, before = 0, count = 0;
        if (seasons == null) total = count = season == 0 ? s.getInt("episodes") : 0;
        else for (int i = 0; i < seasons.length(); i++) {
            if (i + 1 < season) before += seasons.getInt(i);
            if (i + 1 == season) count = seasons.getInt(i);
            total += seasons.getInt(i);
        }
        List<JSONObject> list = new ArrayList<>();
        JSONObject ch = channel(s.getString("channel"));
        for (int k = 1; k <= count; k++) {
            long start = today + minutes(s.getString("at")) * MIN - (total - before - k + 1) * DAY;
            String title = s.getString("title") + (season > 0 ? String.format(Locale.ROOT, " S%02dE%02d", season, k) : " (" + k + ")");
            list.add(item(s.getLong("id") * 10000 + season * 1000 + k, "programme", title, s.getString("description") + " Episode " + k + ".", ch, start, start + s.getInt("duration") * MIN, s.getDouble("score"), 0));
        }
        if ("episode_desc".equals(sort)) Collections.reverse(list);
        return list;
    }

    private JSONObject item(long id, String type, String title, String description, JSONObject ch, long start, long stop, double score, int season) throws JSONException {
        JSONObject o = new JSONObject().put("id", id).put("type", type).put("title", title).put("description", description)
                .put("score", score).put("image", "{base}/img/archive_" + id + ".png");
        if (ch != null) o.put("channel", ch.getString("name")).put("channel_id", ch.getString("content_id"));
        if (start != 0) o.put("start", timeFormat.format(new Date(start))).put("stop", timeFormat.format(new Date(stop)));
        if (season > 0) o.put("season", season);
        return o;
    }

    private boolean inChannels(JSONObject req, JSONObject item) throws JSONException {
        JSONArray chs = req.optJSONArray("channels");
        JSONObject ch = channel(item.getString("channel"));
        return chs == null || (ch != null && chs.toString().contains("\"" + ch.getString("content_id") + "\""));
    }

    private static JSONArray page(List<JSONObject> list, JSONObject req) {
        int offset = Math.max(0, req.optInt("offset")), limit = req.optInt("limit", list.size());
        JSONArray out = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) out.put(list.get(i));
        return out;
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    // ---- times

    private long time(String text, long fallback) {
        if (text == null || text.isEmpty()) return fallback;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try { return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text).getTime(); } catch (ParseException ignored) { }
        }
        try { long v = Long.parseLong(text); return v < 100000000000L ? v * 1000 : v; } catch (NumberFormatException e) { return fallback; }
    }

    private static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(t)); }

    private static int minutes(String hhmm) { return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5)); }

    // ---- HLS and images

    private void hls(HttpExchange ex, String base, String path) throws Exception {
        String[] p = path.substring(5).split("/");
        String raw = ex.getRequestURI().getRawQuery(), q = raw == null ? "" : "?" + raw;
        JSONObject ch = channel(URLDecoder.decode(p[0], "UTF-8"));
        String last = p[p.length - 1];
        if (ch == null || p.length < 2) { send(ex, 404, "text/plain", bytes("no such channel\n")); return; }
        if (last.endsWith(".ts")) { send(ex, 200, "video/mp2t", tsPacket()); return; }
        if (!last.endsWith(".m3u8") || p.length > 3) { send(ex, 404, "text/plain", bytes("not found\n")); return; }
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (p.length == 2) {
            String stream = last.substring(0, last.length() - 5), dir = base + "/hls/" + p[0] + "/" + stream + "/";
            JSONArray audio = ch.getJSONArray("audio"), streams = ch.getJSONArray("streams");
            for (int i = 0; i < audio.length(); i++) {
                JSONObject a = audio.getJSONObject(i);
                m.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(a.getString("lang")).append("\",NAME=\"").append(a.getString("name"))
                        .append("\",DEFAULT=").append(i == 0 ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"").append(dir).append("audio_").append(a.getString("lang")).append(".m3u8").append(q).append("\"\n");
            }
            int resolution = streams.getJSONObject(0).getInt("resolution");
            for (int i = 0; i < streams.length(); i++) if (stream.equals(String.valueOf(streams.getJSONObject(i).getInt("quality_id")))) resolution = streams.getJSONObject(i).getInt("resolution");
            m.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(resolution > 0 ? resolution * 4000 : 128000);
            if (resolution > 0) m.append(",RESOLUTION=").append(resolution * 16 / 9).append('x').append(resolution);
            m.append(",AUDIO=\"audio\"\n").append(dir).append("main.m3u8").append(q).append('\n');
        } else {
            Map<String, String> qp = query(ex);
            boolean archive = qp.containsKey("from") && qp.containsKey("to");
            long seconds = archive ? Math.max(10, Long.parseLong(qp.get("to")) - Long.parseLong(qp.get("from"))) : 7200;
            m.append("#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n").append(archive ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "");
            String segment = base + path.substring(0, path.length() - 5) + "_";
            for (long t = 0; t < seconds; t += 10) m.append("#EXTINF:").append(Math.min(10, seconds - t)).append(".0,\n").append(segment).append(t / 10).append(".ts\n");
            if (archive) m.append("#EXT-X-ENDLIST\n");
        }
        send(ex, 200, "application/vnd.apple.mpegurl", bytes(m.toString()));
    }

    // One MPEG-TS null packet: a segment the player stand-in may fetch but never decodes.
    private static byte[] tsPacket() {
        byte[] b = new byte[188];
        java.util.Arrays.fill(b, (byte) 0xFF);
        b[0] = 0x47; b[1] = 0x1F; b[2] = (byte) 0xFF; b[3] = 0x10;
        return b;
    }

    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.8f);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
    }

    // ---- notify server

    private void acceptNotify() {
        while (!notifySocket.isClosed()) {
            try {
                Socket s = notifySocket.accept();
                notifyClients.add(s);
                daemon(() -> {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                        while (r.readLine() != null) { }
                    } catch (IOException ignored) { }
                    notifyClients.remove(s);
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    public int message(String text) throws JSONException {
        byte[] line = bytes(new JSONObject().put("type", "MSG").put("text", text) + "\n");
        int sent = 0;
        for (Socket s : notifyClients) {
            try { s.getOutputStream().write(line); s.getOutputStream().flush(); sent++; } catch (IOException e) { notifyClients.remove(s); }
        }
        return sent;
    }

    // ---- wire format and helpers

    private static JSONObject decrypt(SecretKeySpec key, byte[] body) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(body, 0, 16));
            byte[] plain = cipher.doFinal(body, 16, body.length - 16);
            return new JSONObject(new String(new InflaterInputStream(new ByteArrayInputStream(plain)).readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] encrypt(SecretKeySpec key, String text) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(zipped)) { d.write(bytes(text)); }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(zipped.toByteArray()));
        return out.toByteArray();
    }

    private static SecretKeySpec key(String secret) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(bytes(secret)), "AES");
    }

    static String sha(String text) {
        try { return hex(MessageDigest.getInstance("SHA-256").digest(bytes(text))); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        String file = "stubs/api/data.json";
        boolean hospitality = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--data")) file = args[++i];
            else if (args[i].equals("--hospitality")) hospitality = true;
        }
        ApiServer server = new ApiServer(Paths.get(file), port);
        server.setHospitality(hospitality);
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + server.getPort() + " (notify server port " + server.getNotifyPort() + ")");
    }
}
