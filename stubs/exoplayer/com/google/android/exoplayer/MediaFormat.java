// Stand-in for ExoPlayer 1's MediaFormat (mime type and language only).
package com.google.android.exoplayer;

public final class MediaFormat {

    public final String mimeType;
    public final String language;

    public MediaFormat(String mimeType, String language) {
        this.mimeType = mimeType;
        this.language = language;
    }
}
