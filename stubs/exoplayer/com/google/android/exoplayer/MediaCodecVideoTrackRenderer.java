// Stand-in for ExoPlayer 1's MediaCodecVideoTrackRenderer: holds the video track and decodes nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public MediaCodecVideoTrackRenderer(HlsSampleSource source) {
        super(source, "video/");
    }
}
