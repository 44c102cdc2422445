/*
 * Wraps an ExoPlayer built for two renderers, video at index 0 and audio at index 1, so track-type
 * arguments are also renderer indexes. prepare() asks the RendererBuilder for renderers, and the
 * builder hands them back through onRenderers(). Only then is the video renderer known, so that is
 * where the surface is sent and the ExoPlayer is prepared. The surface field outlives each build,
 * so a surface set before the renderers exist still reaches the video renderer once they are
 * built. ExoPlayer and video-size events are relayed to every registered Listener, and the caption
 * and metadata setters keep nothing.
 */
package quavebex.sk.tvklan.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player: an ExoPlayer with a video and an audio renderer from a RendererBuilder.
 * Track type indexes are the renderer indexes. Listeners are called on the main thread.
 */
public class CustomPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {

    /**
     * Size of the renderer array a builder fills; TYPE_VIDEO and TYPE_AUDIO are the slots in that
     * array.
     */
    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    /**
     * prepare() relies on buildRenderers calling player.onRenderers, since that is the only place
     * in this class where the ExoPlayer gets prepared.
     */
    public interface RendererBuilder {
        void buildRenderers(CustomPlayer player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    /**
     * Copy-on-write, so a listener added while an event is being relayed does not disturb the loop
     * in progress.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first onRenderers call; until then pushSurface sends nothing.
     */
    private TrackRenderer videoRenderer;
    /**
     * Last surface from setSurface, or null after blockingClearSurface; it is sent again to each
     * newly built video renderer.
     */
    private Surface surface;

    public CustomPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        // Registering the wrapper itself routes ExoPlayer state and error events to
        // onPlayerStateChanged and onPlayerError.
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    // No text or metadata renderer is built, so there are no cues or ID3 tags to pass on.
    public void setCaptionListener(CaptionListener listener) {
    }

    public void setMetadataListener(Id3MetadataListener listener) {
    }

    /** Builds the renderers anew and prepares the player with them; also after stop(). */
    public void prepare() {
        // Any earlier build is cancelled before a new one starts.
        rendererBuilder.cancel();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Expects an array of RENDERER_COUNT with the video renderer at TYPE_VIDEO. The surface is
     * sent before player.prepare is called.
     */
    void onRenderers(TrackRenderer[] renderers) {
        videoRenderer = renderers[TYPE_VIDEO];
        pushSurface(false);
        player.prepare(renderers);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Waits until the video renderer has taken the null surface, so the caller can let go of the
     * old surface afterwards.
     */
    public void blockingClearSurface() {
        surface = null;
        pushSurface(true);
    }

    /**
     * blocking selects blockingSendMessage, which waits for the playback thread; otherwise the
     * message is queued and the call returns at once.
     */
    private void pushSurface(boolean blocking) {
        if (videoRenderer == null) {
            return;
        }
        if (blocking) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /** In the background the video track is switched off and the sound plays on. */
    public void setBackgrounded(boolean backgrounded) {
        // Only the video renderer's track changes; the audio track keeps whatever was selected.
        player.setSelectedTrack(TYPE_VIDEO, backgrounded ? ExoPlayer.TRACK_DISABLED : ExoPlayer.TRACK_DEFAULT);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        rendererBuilder.cancel();
        player.release();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * type is TYPE_VIDEO or TYPE_AUDIO, passed straight to ExoPlayer as the renderer index.
     */
    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    public int getSelectedTrack(int type) {
        return player.getSelectedTrack(type);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each listener gets every state change, in the order the listeners were added.
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
