/*
 * On a dialog button click, opens the URL returned by the activity's update checker through
 * ActivityLauncher, whichever button was pressed.
 */
package app.ui.actions;

import android.content.DialogInterface;

import app.intent.ActivityLauncher;
import valnonix.apps.instavd.activity.MasterActivity;

/**
 * Opens the link provided by the activity's update checker.
 */
public class ActivityDialogListener implements DialogInterface.OnClickListener {
  public final MasterActivity activity;

  public ActivityDialogListener(MasterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int which) {
    ActivityLauncher.openUrl(activity, activity.updateChecker.getUpdateUrl());
  }
}
