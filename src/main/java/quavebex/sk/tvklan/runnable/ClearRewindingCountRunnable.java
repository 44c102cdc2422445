package quavebex.sk.tvklan.runnable;

import quavebex.sk.tvklan.ArchivePlayerActivity;

/** Resets the archive player's rewinding count, so the seek step starts small again; posted 1 s after a seek. */
public class ClearRewindingCountRunnable implements Runnable {

    private final ArchivePlayerActivity activity;

    public ClearRewindingCountRunnable(ArchivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.rewindingCount = 0;
    }
}
