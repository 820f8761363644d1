/*
 * Deletes the files of the media entry at position and removes it from the gallery item's list. It
 * then queues a database task that replaces the item's stored media with the edited list,
 * broadcasts the new list under ACTION_UPDATE_MEDIA_DATA, and posts an adapter refresh to the UI
 * thread.
 */
package app.ui.actions;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.DbOperationQueue;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.task.ReplaceItemMediaTask;
import valnonix.apps.instavd.activity.GalleryActivity;
import valnonix.apps.instavd.application.MyApplication;

/**
 * Removes one media entry from the gallery's item, queues the edited list and broadcasts it.
 */
public final class RemoveMediaTask implements Runnable {
  public final GalleryActivity.MoreActionsMenu host;
  public final int position;

  public RemoveMediaTask(GalleryActivity.MoreActionsMenu host, int position) {
    this.host = host;
    this.position = position;
  }

  @Override
  public final void run() {
{
      InstagramItem instagramItem = host.activity.historyItem;

      // The entry is read before removal so its files can still be deleted.
      MediaData item = instagramItem.mediaList.get(position);
      item.deleteFiles();
      instagramItem.mediaList.remove(position);

      // save edited list
      DbOperationQueue.getInstance().enqueue(new ReplaceItemMediaTask(instagramItem.id, instagramItem.mediaList));

      InstagramItem updatedItem = host.activity.historyItem;
      Intent intent = new Intent("ACTION_UPDATE_MEDIA_DATA");
      intent.putExtra("PARAM_HISTORY_ITEM_ID", updatedItem.id);
      intent.putExtra("PARAM_MEDIA_DATA_LIST", updatedItem.mediaList.toArray());
      LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);

      // The pager adapter is refreshed through runOnUiThread because Android view updates must run
      // on the UI thread.
      host.activity.runOnUiThread(new UpdateAdapterTask(host));
    }
  }
}
