/*
 * Drives the PIN entries of the settings screen through the pads they start. Turning the lock on
 * opens a create pad (type 0); after two entries the PIN is stored and the download is renamed
 * with a .plc_ prefix. The change entry opens a type 2 pad that takes a wrong old PIN, the right
 * one and the new one twice. Turning the lock off removes the store and restores the file name.
 * RecoveryTest reuses screen, openPinSettings and pad.
 */
package app.pinlock;

import static app.db.DbTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.common.AppHelpers;
import app.storage.StoragePaths;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.PinEnterActivity;
import valnonix.apps.instavd.activity.SettingsActivity;

/**
 * The PIN lock switch and the change entry of the settings screen, with the PIN pads they open.
 * One test: the screen listens on the preferences of the process's first application.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPinTest {

	static SettingsActivity.SettingsFragment screen(SettingsActivity settings) {
		// The fragment is committed through the main looper, so the looper runs before the
		// fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsContentFrame);
	}

	static SettingsActivity openPinSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		screen(settings).findPreference("pinLockSettings").performClick();
		return settings;
	}

	/** Runs the PIN pad that settings started, types the PINs and hands its result back. */
	static PinEnterActivity pad(SettingsActivity settings, Intent intent, String... pins) {
		PinEnterActivity pad = Robolectric.buildActivity(PinEnterActivity.class, intent).setup().get();
		for (String pin : pins) {
			PinPadTest.type(pad, pin);
		}
		// The pad's result code is handed back to settings by hand through the shadow, with no
		// data.
		shadowOf(settings).receiveResult(intent, shadowOf(pad).getResultCode(), null);
		return pad;
	}

	@Test
	public void onAsksANewPinTwiceAndHidesTheDownloadsChangeAsksTheOldPinOffUnhides() throws Exception {
		File download = new File(StoragePaths.getDownloadDirectory(), "a.jpg");
		File hidden = new File(download.getParentFile(), ".plc_a.jpg");
		download.getParentFile().mkdirs();
		assertTrue(download.createNewFile());
		SettingsActivity settings = openPinSettings();

		screen(settings).findPreference("pinLockEnable").performClick();
		// Turning the lock on starts its pad for a result, while the change entry below uses a
		// plain start.
		ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(0, create.intent.getIntExtra("type", -1));
		pad(settings, create.intent, "1234", "1234");
		assertTrue(PinPadTest.store().isPinValid("1234"));
		// The download is renamed after the PIN is stored, at a later point, so the file system is
		// polled for the change.
		until(() -> hidden.exists() && !download.exists());

		screen(settings).findPreference("pinLockChangePin").performClick();
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals(2, change.getIntExtra("type", -1));
		// Of the PINs typed, 1111 is the wrong old one, 1234 is the right old one, and 4321 is the
		// new one, typed twice.
		pad(settings, change, "1111", "1234", "4321", "4321");
		assertTrue(PinPadTest.store().isPinValid("4321"));

		screen(settings).findPreference("pinLockEnable").performClick();
		assertNull(PinManager.store);
		assertFalse(AppHelpers.isPinLockActive());
		until(() -> download.exists() && !hidden.exists());
	}
}
