package app.ui.actions;

import android.content.DialogInterface;

import valnonix.apps.instavd.activity.MasterActivity;

/**
 * Dialog click listener that hands the click to the exit action.
 */
public final class MasterDialogClickListener implements DialogInterface.OnClickListener {
  public final MasterActivity.ExitAction host;

  public MasterDialogClickListener(MasterActivity.ExitAction host) {
    this.host = host;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    // Every button leads here, because which is ignored.
    host.stopServiceAndExit();
  }
}
