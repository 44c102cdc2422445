// Stand-in for ExoPlayer 1's ExoPlaybackException.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
