/*
 * Checks that MasterActivity sets FLAG_SECURE on its window only while the lock preference is on.
 * A new activity is created for each reading.
 */
package app.pinlock;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.common.pinlock.prefs.PinLockPrefs;
import valnonix.apps.instavd.activity.MasterActivity;

@RunWith(RobolectricTestRunner.class)
public class SecureScreenTest {

	static int secureFlag() {
		MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).create().get();
		// Masking with FLAG_SECURE makes the result either 0 or exactly FLAG_SECURE.
		return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
	}

	@Test
	public void whilePinLockIsOnTheMainWindowIsSecure() {
		assertEquals(0, secureFlag());
		PinLockPrefs.preferences.edit().putBoolean("pinLockEnable", true).commit();
		assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag());
	}
}
