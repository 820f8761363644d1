package app.ui.actions;

import androidx.preference.Preference;

import app.ui.storage.StorageSelectionDialog;
import valnonix.apps.instavd.activity.SettingsActivity;
import valnonix.apps.instavd.application.MyApplication;

/**
 * Stores a new preference bridge on the settings fragment and shows the storage selection dialog.
 */
public final class BackupPreferenceClickListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.SettingsFragment settings;

  public BackupPreferenceClickListener(SettingsActivity.SettingsFragment settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    // Each click replaces the fragment's previous bridge with a new one.
    settings.preferenceBridge = new SettingsActivity.PreferenceBridge(preference, settings.permissionHelper);

    // show storage selection dialog
    StorageSelectionDialog dialog = new StorageSelectionDialog(settings.getActivity(),
        MyApplication.instance.getCacheManager(), settings.preferenceBridge);
    // The dialog gets the same bridge that is stored on the fragment.
    dialog.show();
    // True marks the click as handled.
    return true;
  }
}
