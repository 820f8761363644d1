/*
 * Drives the keypad of PinEnterActivity in three ways: creating a PIN (type 0) with a confirmation
 * step, unlocking (type 4) with a wrong PIN, the right PIN and back, and the delete key. It also
 * checks what SharedPreferencesPinStore keeps. The static helpers are shared with the other PIN
 * lock tests: turnLockOff resets everything, and storeWithPin, open, type and store set up and
 * read the pad and the store.
 */
package app.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.common.AppHelpers;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.PinEnterActivity;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

	@Before
	@After
	public void lockOff() {
		turnLockOff();
	}

	/**
	 * As the settings screen turns the lock off. MyApplication keeps the first test's context, so
	 * the PIN store's file would carry one test's PIN into the next.
	 */
	static void turnLockOff() {
		PinLockPrefs.preferences.edit().putBoolean("pinLockEnable", false).commit();
		// createPinStore sets PinManager.store, which store() casts. The store is then cleared,
		// and the field is set to null so that no store is left.
		AppHelpers.createPinStore(PinManager.getInstance());
		store().clear();
		PinManager.store = null;
	}

	static PinEnterActivity open(int type) {
		return Robolectric.buildActivity(PinEnterActivity.class,
				PinEnterActivity.createIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Presses the digits on the pad and lets the step run. */
	static void type(PinLockActivity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			// Each key is found by its tag, the digit as an int. For example, '7' - '0' gives 7.
			// The delete key has the tag -1.
			activity.keyboardView.findViewWithTag(digit - '0').performClick();
		}
		// Lets the steps that the pad posts to the main looper within 100 ms run before anything
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static SharedPreferencesPinStore store() {
		return (SharedPreferencesPinStore) PinManager.store;
	}

	static SharedPreferencesPinStore storeWithPin(String pin) {
		AppHelpers.createPinStore(PinManager.getInstance());
		store().storePin(pin);
		return store();
	}

	@Test
	public void createAsksTwiceAndAMismatchShakesAndAsksAgain() {
		PinEnterActivity pad = open(0);
		assertEquals(View.INVISIBLE, pad.forgotView.getVisibility());
		type(pad, "1234");
		assertEquals(pad.getString(R.string.pinLockPinCodeEnableConfirm), pad.title.getText().toString());
		// A different confirmation puts mode back to 0 and shakes the keyboard once, and nothing
		// is stored. Two matching entries are then needed.
		type(pad, "5678");
		assertEquals(0, pad.mode);
		assertEquals(1, shadowOf(pad.keyboardView).getAnimations().size());
		assertFalse(store().isPinSet());
		type(pad, "1234");
		type(pad, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		assertTrue(pad.isFinishing());
		assertTrue(store().isPinValid("1234"));
	}

	@Test
	public void unlockShakesOnWrongPinClosesOnRightOneAndBackLeaves() {
		storeWithPin("1234");
		PinEnterActivity pad = open(4);
		type(pad, "1111");
		assertFalse(pad.isFinishing());
		assertEquals(1, shadowOf(pad.keyboardView).getAnimations().size());
		// A wrong PIN empties the entry and switches off the first dot.
		assertEquals("", pad.pin);
		assertFalse(pad.pinView.getChildAt(0).isActivated());
		type(pad, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		assertTrue(pad.isFinishing());

		PinEnterActivity other = open(4);
		// Going back from the unlock pad finishes it and stores a cancelled-challenge flag in the
		// store's preferences.
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertTrue(store().preferences.getBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false));
	}

	@Test
	public void deleteKeyRemovesTheLastDigit() {
		PinEnterActivity pad = open(0);
		// Delete on an empty entry does nothing. On "12" it leaves "1", and only the first dot
		// stays lit.
		pad.keyboardView.findViewWithTag(-1).performClick();
		type(pad, "12");
		pad.keyboardView.findViewWithTag(-1).performClick();
		assertEquals("1", pad.pin);
		assertTrue(pad.pinView.getChildAt(0).isActivated());
		assertFalse(pad.pinView.getChildAt(1).isActivated());
	}

	@Test
	public void storeKeepsOnlyASaltedHashAndClears() {
		SharedPreferencesPinStore store = storeWithPin("1234");
		// No stored value equals the plain PIN, and a longer PIN that starts with it is not
		// accepted.
		assertFalse(store.preferences.getAll().containsValue("1234"));
		assertFalse(store.isPinValid("12345"));
		store.preferences.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", true).apply();
		// Storing null removes the PIN, after which even an empty string is not valid. clear also
		// removes the verify-on-start key.
		store.storePin(null);
		assertFalse(store.isPinSet());
		assertFalse(store.isPinValid(""));
		store.clear();
		assertNull(store.preferences.getAll().get("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY"));
	}
}
