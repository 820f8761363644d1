/*
 * Dismiss listener that saves whether its checkbox is checked under a fixed boolean preference
 * key, using the SharedPreferences held by DialogPrefs.settings.
 */
package app.ui.storage;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import app.dialog.DialogPrefs;

public final class DontShowAgainDismissListener implements DialogInterface.OnDismissListener {
    public final DismissTarget owner;
    public final CheckBox checkBox;

    public DontShowAgainDismissListener(DismissTarget owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Read at dismissal time, so every dismissal overwrites the stored flag with the current
        // check state.
        boolean checked = checkBox.isChecked();
        SharedPreferences.Editor editor = DialogPrefs.settings.preferences.edit();
        editor.putBoolean("dontShowCloseServiceOnExitTipDialog", checked);
        // apply returns without waiting for the write to reach disk.
        editor.apply();
    }
}
