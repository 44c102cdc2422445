// Stand-in for ExoPlayer 1's text Cue (the player stand-in gives none).
package com.google.android.exoplayer.text;

public class Cue {
}
