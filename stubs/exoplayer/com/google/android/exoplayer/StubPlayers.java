// Stand-in only, no ExoPlayer 1 class: shows the device stand-in what the player stand-in plays.
package com.google.android.exoplayer;

public final class StubPlayers {

    static ExoPlayerImpl current;

    /** The most recently prepared player that is not released, or null. */
    public static ExoPlayerImpl current() {
        return current;
    }
}
