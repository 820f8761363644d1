/*
 * Runnable posted by the download poll loop when a multi-media item's progress pair differs from
 * the previous cycle; on the UI thread it forwards the item and both progress values to the
 * listener's onProgressChanged.
 */
package app.gallery.ui;

import androidx.core.util.Pair;

import app.media.model.InstagramItem;

public final class ProgressUpdateRunnable implements Runnable {
    public final DownloadTracker.PollTask task;
    public final InstagramItem item;
    public final Pair progress;

    @Override
    public final void run() {
        DownloadTracker.PollTask pollTask = this.task;
        InstagramItem instagramItem = this.item;
        Pair pair = this.progress;
        // The raw Pair is cast to Long on both sides, so the pair built from the item's progress
        // must hold Long values or the cast fails at run time.
        pollTask.tracker.listener.onProgressChanged(instagramItem, (Long) pair.first, (Long) pair.second);
    }

    public ProgressUpdateRunnable(DownloadTracker.PollTask pollTask, InstagramItem instagramItem, Pair pair) {
        this.task = pollTask;
        this.item = instagramItem;
        this.progress = pair;
    }
}
