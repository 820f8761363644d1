/*
 * Toggles the activity's navigation drawer on each click. It checks whether the navigation view is
 * open, then closes or opens it with animation.
 */
package app.ui.actions;

import android.view.View;

import valnonix.apps.instavd.activity.MasterActivity;

/**
 * Opens the drawer if it is closed, closes it otherwise.
 */
public final class FavoriteToggleListener implements View.OnClickListener {
  public final MasterActivity activity;

  public FavoriteToggleListener(MasterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    if (activity.drawerLayout.isDrawerOpen(activity.navigationView)) {
      activity.drawerLayout.closeDrawer(activity.navigationView, true);
    } else {
      activity.drawerLayout.openDrawer(activity.navigationView, true);
    }
  }
}
