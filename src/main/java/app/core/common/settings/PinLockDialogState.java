/*
 * Thin PreferenceStore over a given SharedPreferences that adds only readInt, for numbers saved as
 * strings.
 */
package app.core.common.settings;

import android.content.SharedPreferences;

import app.prefs.PreferenceStore;

/**
 * The "pinLockDialogStateSettings" preferences: the recovery question and answer and the
 * dialogs already shown.
 */
public class PinLockDialogState extends PreferenceStore {

	public PinLockDialogState(SharedPreferences preferences) {
		super(preferences);
	}

	/**
	 * Reads an int stored as a string, as a spinner position is.
	 */
	public int readInt(String key, String def) {
		// "2" gives 2; a stored or default value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(preferences.getString(key, def));
	}
}
