/*
 * When a PIN is stored, a click starts the PIN entry screen with operation code 4 and waits for a
 * result under request code 1002. With no stored PIN, nothing is started.
 */
package app.ui.actions;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.pinlock.PinManager;
import valnonix.apps.instavd.activity.PinEnterActivity;
import valnonix.apps.instavd.activity.SettingsActivity;

/**
 * Starts the PIN screen with operation code 4 for result, if a PIN is stored.
 */
public final class PinChangePreferenceListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.SettingsFragment settings;

  public PinChangePreferenceListener(SettingsActivity.SettingsFragment settings) {
    this.settings = settings;
  }

  /**
   * Change PIN preference listener
   */
  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    final FragmentActivity activity = settings.getActivity();
    if (PinManager.getInstance().hasStore()) {
      Intent intent = PinEnterActivity.createIntent(activity, 4);
      activity.startActivityForResult(intent, 1002);
    }
    // Returning true marks the click as handled, whether or not the screen was started.
    return true;
  }
}
