/*
 * A click starts the PIN entry screen with operation code 2 from the settings fragment's activity.
 * No result is awaited and there is no check for an existing PIN.
 */
package app.ui.actions;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import valnonix.apps.instavd.activity.PinEnterActivity;
import valnonix.apps.instavd.activity.SettingsActivity;

/**
 * Starts the PIN screen with operation code 2.
 */
public final class PinSetupPreferenceListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity.SettingsFragment settings;

  public PinSetupPreferenceListener(SettingsActivity.SettingsFragment settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(final Preference preference) {
    final Context context = settings.getActivity();
    final Intent intent = PinEnterActivity.createIntent(context, 2);
    context.startActivity(intent);
    // Returning true reports the click as handled.
    return true;
  }
}
