/*
 * Reads the PIN lock switch from the app's default preferences; a missing key counts as off. The
 * reference is copied once when the class loads, so MediaUtils.preferences must be set before
 * first use.
 */
package app.core.common.pinlock.prefs;

import android.content.SharedPreferences;

import app.media.util.MediaUtils;

/**
 * The PIN lock settings in the app's default preferences (written by the settings screen).
 */
public class PinLockPrefs {

	/** Default of the pinLockTimeout setting, in seconds. */
	public static final int DEFAULT_TIMEOUT_SECONDS = 30;

	public static SharedPreferences preferences = MediaUtils.preferences;

	public static boolean isPinLockEnabled() {
		return preferences.getBoolean("pinLockEnable", false);
	}
}
