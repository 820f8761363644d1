package app.ui.actions;

import app.db.DbOperationQueue;
import app.media.model.InstagramItem;
import app.media.task.DeleteItemsTask;
import valnonix.apps.instavd.activity.GalleryActivity;

/**
 * Calls {@code deleteAllFiles()} on the gallery's item, queues a {@link DeleteItemsTask} for it
 * and finishes the activity on the UI thread.
 */
public final class FinishActivityTask implements Runnable {
  public final GalleryActivity.MoreActionsMenu host;

  public FinishActivityTask(GalleryActivity.MoreActionsMenu host) {
    this.host = host;
  }

  @Override
  public final void run() {
    final InstagramItem item = host.activity.historyItem;
    // Files are deleted before the insert is queued.
    item.deleteAllFiles();
    DbOperationQueue.getInstance().enqueue(new DeleteItemsTask(item));

    final GalleryActivity activity = host.activity;
    // Finishing is posted to the UI thread, after the insert has been queued.
    activity.runOnUiThread(activity::finish);
  }
}
