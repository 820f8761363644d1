/*
 * Returns the pinLockEnable setting as it is, so screen securing follows the PIN lock switch.
 */
package app.core.common.pin.security;

import app.core.common.pinlock.prefs.PinLockPrefs;

/**
 * Whether the app's windows are kept out of screenshots and the recent-apps preview.
 */
public class ScreenSecurity {

	public static boolean shouldSecure() {
		return PinLockPrefs.isPinLockEnabled();
	}
}
