// Stand-in for ExoPlayer 1's TrackRenderer: it takes the tracks of its sample source whose mime type it handles, and renders nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackRenderer {

    final HlsSampleSource source;
    private final String mimeTypePrefix;

    TrackRenderer(HlsSampleSource source, String mimeTypePrefix) {
        this.source = source;
        this.mimeTypePrefix = mimeTypePrefix;
    }

    MediaFormat[] getTracks() {
        List<MediaFormat> tracks = new ArrayList<>();
        for (MediaFormat format : source.getFormats()) {
            if (format.mimeType.startsWith(mimeTypePrefix)) {
                tracks.add(format);
            }
        }
        return tracks.toArray(new MediaFormat[0]);
    }

    /** Called by the player on the main thread once the source is loaded. */
    void onLoaded() {
    }
}
