// Stand-in for ExoPlayer 1's ExoPlayerImpl: loads the renderers' playlists on a background thread, decodes nothing and moves the position with the clock while playing.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayerImpl implements ExoPlayer {

    /**
     * Listeners are always called on the main looper here, whereas ExoPlayer 1 calls them on the
     * looper of the thread that created the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MediaFormat[][] tracks;
    private final int[] selectedTracks;
    private final Runnable toReady = () -> setState(STATE_READY);
    private final Runnable toEnded = () -> setState(STATE_ENDED);
    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long duration = UNKNOWN_TIME;
    private long position;
    private long positionTime;
    // Bumped by prepare, stop and release, so a load that ends after them is ignored.
    private int generation;

    ExoPlayerImpl(int rendererCount) {
        tracks = new MediaFormat[rendererCount][0];
        selectedTracks = new int[rendererCount];
    }

    public String getUrl() {
        return renderers == null ? null : renderers[0].source.getUrl();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        int loadGeneration = reset();
        this.renderers = renderers;
        StubPlayers.current = this;
        setState(STATE_PREPARING);
        new Thread(() -> {
            try {
                for (TrackRenderer renderer : renderers) {
                    renderer.source.prepare();
                }
                handler.post(() -> {
                    if (loadGeneration == generation) {
                        loaded();
                    }
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (loadGeneration == generation) {
                        setState(STATE_IDLE);
                        ExoPlaybackException error = new ExoPlaybackException(e);
                        handler.post(() -> {
                            for (Listener listener : listeners) {
                                listener.onPlayerError(error);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void loaded() {
        duration = 0;
        for (int i = 0; i < renderers.length; i++) {
            tracks[i] = renderers[i].getTracks();
            duration = Math.max(duration, renderers[i].source.getDurationMs());
            renderers[i].onLoaded();
        }
        position = Math.min(position, duration);
        setState(STATE_BUFFERING);
        handler.post(toReady);
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        return tracks[rendererIndex].length;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return tracks[rendererIndex][trackIndex];
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // Only records the index, which nothing else reads; ExoPlayer switches the renderer to the
        // chosen track.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            syncPosition();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    @Override
    public void seekTo(long positionMs) {
        syncPosition();
        position = Math.max(0, duration == UNKNOWN_TIME ? positionMs : Math.min(positionMs, duration));
        if (state >= STATE_BUFFERING) {
            handler.removeCallbacks(toReady);
            setState(STATE_BUFFERING);
            handler.post(toReady);
        }
    }

    @Override
    public void stop() {
        reset();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        if (StubPlayers.current == this) {
            StubPlayers.current = null;
        }
    }

    // Decodes nothing, so messages for the renderers (the surface) are dropped.
    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
    }

    /**
     * Returns at once and delivers nothing, whereas ExoPlayer's version blocks until the renderer
     * has handled the message.
     */
    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        // Derived from the clock, not from decoding: READY and playing from 10000 ms, 3000 ms
        // later this gives 13000, capped at the duration.
        return isPlaying() ? Math.min(duration, position + SystemClock.elapsedRealtime() - positionTime) : position;
    }

    private boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    // Drops pending state changes and notifications; returns the new generation.
    private int reset() {
        handler.removeCallbacksAndMessages(null);
        return ++generation;
    }

    private void syncPosition() {
        position = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        syncPosition();
        state = newState;
        scheduleEnd();
        notifyState();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(toEnded);
        if (isPlaying()) {
            handler.postDelayed(toEnded, duration - position);
        }
    }

    private void notifyState() {
        boolean notifiedPlayWhenReady = playWhenReady;
        int notifiedState = state;
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(notifiedPlayWhenReady, notifiedState);
            }
        });
    }
}
