package app.ui.actions;

import valnonix.apps.instavd.activity.GalleryActivity;

/**
 * Hands the current media list to the pager adapter and refreshes it.
 */
public final class UpdateAdapterTask implements Runnable {
  public final GalleryActivity.MoreActionsMenu host;

  public UpdateAdapterTask(GalleryActivity.MoreActionsMenu host) {
    this.host = host;
  }

  @Override
  public final void run() {
    // run on UI thread
    final GalleryActivity activity = host.activity;
    // The adapter gets the same list object, not a copy made here.
    activity.pagerAdapter.items = activity.historyItem.mediaList;
    // Must follow the assignment, or the refresh shows the old list.
    activity.pagerAdapter.notifyDataSetChanged();
  }
}
