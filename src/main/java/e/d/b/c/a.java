package e.d.b.c;

import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.media.util.MediaUtils;
import app.storage2.PinManager;

/**
 * The app's own helpers, merged into one class.
 */
public class a {

	/**
	 * Creates the PIN store, with the timeout of the pinLockTimeout setting.
	 */
	public static void n(PinManager pinManager) {
		SharedPreferencesPinStore store = new SharedPreferencesPinStore(MediaUtils.application);
		long timeoutMillis = PinLockPrefs.preferences.getInt("pinLockTimeout", PinLockPrefs.DEFAULT_TIMEOUT_SECONDS) * 1000L;
		store.preferences.edit().putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
		PinManager.store = store;
	}

	/**
	 * PIN lock init: while PIN lock is on, the store exists and the lock watches the activities.
	 */
	public static void o() {
		if (PinLockPrefs.isPinLockEnabled()) {
			if (!PinManager.getInstance().hasStore()) {
				n(PinManager.getInstance());
			}
		}
	}

	/**
	 * PIN lock active: a store holds a PIN.
	 */
	public static boolean A() {
		return PinManager.getInstance().hasStore() && ((SharedPreferencesPinStore) PinManager.store).isPinSet();
	}
}
