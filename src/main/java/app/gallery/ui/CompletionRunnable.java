/*
 * Runnable posted to the UI thread by the download poll loop when an item's status turns paused;
 * it delivers the item and that status to the tracker listener's onFailed callback.
 */
package app.gallery.ui;

import app.download.model.DownloadStatus;
import app.media.model.InstagramItem;

public final class CompletionRunnable implements Runnable {
    public final DownloadTracker.PollTask task;
    public final InstagramItem item;
    public final DownloadStatus status;

    @Override
    public final void run() {
        DownloadTracker.PollTask pollTask = this.task;
        InstagramItem instagramItem = this.item;
        DownloadStatus downloadStatus = this.status;
        // Reaches the listener through the poll task's enclosing tracker, so it reads whatever
        // listener the tracker holds when the runnable runs.
        pollTask.tracker.listener.onFailed(instagramItem, downloadStatus);
    }

    public CompletionRunnable(DownloadTracker.PollTask pollTask, InstagramItem instagramItem, DownloadStatus downloadStatus) {
        this.task = pollTask;
        this.item = instagramItem;
        this.status = downloadStatus;
    }
}
