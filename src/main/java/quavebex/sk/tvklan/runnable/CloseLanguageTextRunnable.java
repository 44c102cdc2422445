package quavebex.sk.tvklan.runnable;

import android.view.View;

import quavebex.sk.tvklan.ArchivePlayerActivity;

/** Hides the archive player's selected audio track label; posted 3 s after the last change. */
public class CloseLanguageTextRunnable implements Runnable {

    private final ArchivePlayerActivity activity;

    public CloseLanguageTextRunnable(ArchivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.selectedAudioTrackTextView.setVisibility(View.INVISIBLE);
    }
}
