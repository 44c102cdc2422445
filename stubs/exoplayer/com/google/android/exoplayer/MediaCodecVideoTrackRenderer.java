// Stand-in for ExoPlayer 1's MediaCodecVideoTrackRenderer: holds the video track, decodes nothing and tells the
// picture size given by the playlist.
package com.google.android.exoplayer;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(HlsSampleSource source, EventListener eventListener) {
        super(source, "video/");
        this.eventListener = eventListener;
    }

    @Override
    void onLoaded() {
        if (source.getVideoHeight() > 0) {
            eventListener.onVideoSizeChanged(source.getVideoWidth(), source.getVideoHeight(), 0, 1f);
        }
    }
}
