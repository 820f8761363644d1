/*
 * Decides, each time the app returns to the foreground, whether the PIN pad must be shown, and
 * shows it from the next resumed activity. onBackgrounded records the time. onForegrounded
 * compares that time with the stored timeout and flags and sets lockPending. onActivityResumed
 * consumes the flag once. The timeout only counts when the tracker calls background, then
 * foreground, then resume in that order.
 */
package app.pinlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;

import app.common.AppHelpers;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.lifecycle.ActivityTracker;
import app.lifecycle.observer.ActivityObserver;

import valnonix.apps.instavd.activity.PinEnterActivity;

/**
 * The lock: when the app comes to the foreground while a PIN is set, after an explicit exit, a
 * cancelled unlock, the timeout in the background or a new start of the process, the first
 * activity resumed opens the unlock pad.
 */
public class PinLockObserver implements ActivityObserver {

	/**
	 * SystemClock.elapsedRealtime() when the app went to the background, -1 before that: a new
	 * process can't know how long the app was away, so it counts as past the timeout.
	 */
	public long backgroundedAt = -1;
	/**
	 * Set only by onForegrounded and cleared by every onActivityResumed, so at most one lock
	 * screen is started per return.
	 */
	public boolean lockPending;

	/**
	 * Adds one observer to the tracker that MyApplication registers.
	 */
	public static void register() {
		// With no tracker there is nothing to register on; the loop keeps repeated calls from
		// adding a second observer.
		ActivityTracker.TrackerListener tracker = ActivityTracker.listener;
		if (tracker == null) {
			return;
		}
		for (ActivityObserver observer : tracker.observers) {
			if (observer instanceof PinLockObserver) {
				return;
			}
		}
		tracker.observers.add(new PinLockObserver());
	}

	@Override
	public void onForegrounded() {
		// Cleared first, so with no active PIN nothing from an earlier foregrounding carries over.
		lockPending = false;
		if (AppHelpers.isPinLockActive()) {
			// PinManager.store must be a SharedPreferencesPinStore here, or the cast throws.
			SharedPreferences preferences = ((SharedPreferencesPinStore) PinManager.store).preferences;
			// The long multiplication keeps large second counts from overflowing int.
			long timeoutMillis = preferences.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", PinLockPrefs.DEFAULT_TIMEOUT_SECONDS * 1000L);
			// Example: with a 60000 ms timeout, backgrounded at 100000 and foregrounded at 165000,
			// 65000 >= 60000, so the lock is pending; at 150000 only one of the two flags or a new
			// process would set it.
			lockPending = preferences.getBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false)
					|| preferences.getBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false)
					|| backgroundedAt < 0 || SystemClock.elapsedRealtime() - backgroundedAt >= timeoutMillis;
		}
	}

	@Override
	public void onBackgrounded() {
		backgroundedAt = SystemClock.elapsedRealtime();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// A PIN pad already on top is the lock itself.
		if (lockPending && !(activity instanceof PinLockActivity)) {
			activity.startActivity(PinEnterActivity.createIntent(activity, 4));
		}
		// Cleared even when the resumed activity is a PinLockActivity, so later resumes in the
		// same session don't lock again.
		lockPending = false;
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
