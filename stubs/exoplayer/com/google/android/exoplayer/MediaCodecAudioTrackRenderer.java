// Stand-in for ExoPlayer 1's MediaCodecAudioTrackRenderer: holds the audio tracks and decodes nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public MediaCodecAudioTrackRenderer(HlsSampleSource source) {
        super(source, "audio/");
    }
}
