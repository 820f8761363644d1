/*
 * On a dialog click, asks for storage permission with request code 10001 through the activity's
 * permission helper. The request is skipped when the checker reports the permission already
 * granted.
 */
package app.ui.actions;

import android.content.DialogInterface;

import app.permission.PermissionRequester;
import valnonix.apps.instavd.activity.MasterActivity;

/**
 * Requests the storage permission unless it is already granted.
 */
public final class RequestPermissionListener implements DialogInterface.OnClickListener {
  public final MasterActivity activity;

  public RequestPermissionListener(MasterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    final PermissionRequester requester = activity.permissionHelper;
    if (!requester.permissionChecker.hasStoragePermission()) {
      requester.requestStoragePermission(10001);
    }
  }
}
