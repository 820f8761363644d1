/*
 * Handles the positive button of the storage permission dialog by passing a PermissionAction,
 * bound to the owning confirm listener, to the callback's runAction.
 */
package app.ui.storage;

import android.content.DialogInterface;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final StorageSelectionDialog.ConfirmStorageClickListener owner;

    public PermissionDialogClickListener(StorageSelectionDialog.ConfirmStorageClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // owner.new ties the action to this owner, so running it later calls that owner's
        // saveSelection.
        owner.listener.runAction(owner.new PermissionAction());
    }
}
