package quavebex.sk.tvklan.player;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;

/**
 * Builds the video and audio renderers of one HLS stream. Both read the same sample source,
 * which loads the playlist when the player prepares.
 */
public class HlsRendererBuilder implements CustomPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(CustomPlayer player) {
        HlsSampleSource sampleSource = new HlsSampleSource(url, userAgent);
        TrackRenderer[] renderers = new TrackRenderer[CustomPlayer.RENDERER_COUNT];
        renderers[CustomPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, player);
        renderers[CustomPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(sampleSource);
        player.onRenderers(renderers);
    }

    @Override
    public void cancel() {
        // The renderers are built at once, so there is nothing in progress to cancel.
    }
}
