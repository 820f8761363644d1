/*
 * Runnable posted by the download poll loop on its first cycle when an item's status is
 * successful. On the UI thread it calls onStarted if the status is successful and onFinished if
 * every media of the item is downloaded.
 */
package app.gallery.ui;

import app.download.model.DownloadStatus;
import app.media.model.InstagramItem;

public final class FinishedDispatchRunnable implements Runnable {
    public final DownloadTracker.PollTask task;
    public final DownloadStatus status;
    public final InstagramItem item;

    @Override
    public final void run() {
        DownloadTracker.PollTask pollTask = this.task;
        DownloadStatus status = this.status;
        InstagramItem item = this.item;
        // Both checks are independent, so one run can deliver both callbacks, first onStarted and
        // then onFinished.
        if (status.isSuccessful()) {
            pollTask.tracker.listener.onStarted(item);
        }
        if (item.isAllDownloaded()) {
            pollTask.tracker.listener.onFinished(item);
        }
    }

    public FinishedDispatchRunnable(DownloadTracker.PollTask pollTask, DownloadStatus downloadStatus, InstagramItem instagramItem) {
        this.task = pollTask;
        this.status = downloadStatus;
        this.item = instagramItem;
    }
}
