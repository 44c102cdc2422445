package quavebex.sk.tvklan.runnable;

import quavebex.sk.tvklan.ArchivePlayerActivity;

/** Hides the archive player's controls; posted 5 s after the last key. */
public class HidingControlsRunnable implements Runnable {

    private final ArchivePlayerActivity activity;

    public HidingControlsRunnable(ArchivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideControls();
    }
}
