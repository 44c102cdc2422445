// Stand-in for ExoPlayer 1's HlsSampleSource: loads the master and media playlist over HTTP for the track list, picture size
// and duration; reads no segments.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.MediaFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsSampleSource {

    private static final Pattern LANGUAGE = Pattern.compile("LANGUAGE=\"([^\"]*)\"");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final String url;
    private final String userAgent;
    private List<MediaFormat> formats;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;

    public HlsSampleSource(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    public String getUrl() {
        return url;
    }

    /** Blocking; the player calls it on a background thread. */
    public void prepare() throws IOException {
        if (formats != null) {
            return;
        }
        // Fetches the playlists itself and blocks the caller, unlike ExoPlayer 1, which loads
        // through a chunk source and whose prepare returns false until ready.
        List<String> lines = load(url);
        List<String> media = null;
        List<MediaFormat> list = new ArrayList<>();
        // Always lists one H.264 video track first, even for audio-only streams, and adds one
        // unnamed AAC track when the playlist names none; ExoPlayer 1 takes formats from the
        // loaded media.
        list.add(new MediaFormat("video/avc", null));
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                Matcher language = LANGUAGE.matcher(line);
                list.add(new MediaFormat("audio/mp4a-latm", language.find() ? language.group(1) : null));
            } else if (media == null && i > 0 && !line.isEmpty() && !line.startsWith("#") && lines.get(i - 1).startsWith("#EXT-X-STREAM-INF")) {
                media = load(new URL(new URL(url), line).toString());
                Matcher resolution = RESOLUTION.matcher(lines.get(i - 1));
                if (resolution.find()) {
                    videoWidth = Integer.parseInt(resolution.group(1));
                    videoHeight = Integer.parseInt(resolution.group(2));
                }
            }
        }
        if (list.size() == 1) {
            list.add(new MediaFormat("audio/mp4a-latm", null));
        }
        double seconds = 0;
        for (String line : media == null ? lines : media) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
        }
        durationMs = (long) (seconds * 1000);
        formats = list;
    }

    public List<MediaFormat> getFormats() {
        return formats;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** The variant's RESOLUTION; 0 when the playlist gives none (radio). */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private List<String> load(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line.trim());
            }
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + address);
            }
            return lines;
        } finally {
            connection.disconnect();
        }
    }
}
