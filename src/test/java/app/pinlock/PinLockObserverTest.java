/*
 * Checks when the PIN lock observer starts the unlock pad, an intent for PinEnterActivity with
 * type 4. It opens on the first start in a process, after the exit action, and after 30 seconds in
 * the background when verify-on-start is off. Without a stored PIN it never opens, and initPinLock
 * registers only one observer. Before each test a fresh TrackerListener replaces the static one
 * and the lock is switched on. The lock is switched off again afterwards.
 */
package app.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.common.AppHelpers;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.lifecycle.ActivityTracker;
import app.lifecycle.observer.ActivityObserver;
import valnonix.apps.instavd.activity.MasterActivity;
import valnonix.apps.instavd.activity.PinEnterActivity;

@RunWith(RobolectricTestRunner.class)
public class PinLockObserverTest {

	@Before
	public void lockOn() {
		// A fresh process has a fresh tracker: MyApplication registers it once per process, and
		// each test has a new application while the earlier tests' activities still count.
		Application application = RuntimeEnvironment.getApplication();
		// Swapping the static tracker drops activity counts left over from earlier tests in this
		// process.
		application.unregisterActivityLifecycleCallbacks(ActivityTracker.listener);
		application.registerActivityLifecycleCallbacks(ActivityTracker.listener = new ActivityTracker.TrackerListener());
		PinPadTest.turnLockOff();
		// commit writes the flag at once, so initPinLock on the next line already sees the lock as
		// enabled.
		PinLockPrefs.preferences.edit().putBoolean("pinLockEnable", true).commit();
		AppHelpers.initPinLock();
	}

	/**
	 * Returns the next started intent, or null if there is none. When one is present it must be
	 * the PIN pad with type 4.
	 */
	static Intent startedPad(ActivityController<Activity> controller) {
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		if (started != null) {
			assertEquals(PinEnterActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(4, started.getIntExtra("type", -1));
		}
		return started;
	}

	@After
	public void lockOff() {
		PinPadTest.turnLockOff();
	}

	@Test
	public void locksOnANewStartAfterExitAndAfterTheTimeoutInTheBackground() {
		PinPadTest.storeWithPin("1234");
		// A new process can't know how long the app was away: its first start asks, and the
		// right PIN lets the user in.
		ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
		Intent unlock = startedPad(app);
		assertTrue(unlock != null);
		ActivityController<PinEnterActivity> pad = Robolectric.buildActivity(PinEnterActivity.class, unlock).setup();
		PinPadTest.type(pad.get(), "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(pad.get()).getResultCode());
		pad.pause().stop().destroy();
		// Once the right PIN is given, returning to the app does not ask for it again.
		app.pause().resume();
		assertNull(startedPad(app));

		MasterActivity main = Robolectric.buildActivity(MasterActivity.class).create().get();
		// After the exit action finishes the main activity, the next start of the app asks for the
		// PIN again.
		main.new ExitAction().stopServiceAndExit();
		assertTrue(main.isFinishing());
		// The tutorial of the first launch.
		shadowOf(main).clearNextStartedActivities();
		app.pause().stop();
		app.restart().resume();
		assertTrue(startedPad(app) != null);

		// With verify-on-start off, only the time spent away counts. An absence of 29 seconds
		// leaves the app open. The next absence of 30 seconds asks for the PIN, so the limit lies
		// between 29 and 30 seconds of one absence.
		PinPadTest.store().preferences.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false).apply();
		app.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
		app.restart().resume();
		assertNull(startedPad(app));
		app.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		app.restart().resume();
		assertTrue(startedPad(app) != null);
	}

	@Test
	public void noLockWithoutPinAndOneObserverOnly() {
		// initPinLock has already run in the setup, so a second call must not add another
		// PinLockObserver.
		AppHelpers.initPinLock();
		int observers = 0;
		for (ActivityObserver observer : ActivityTracker.listener.observers) {
			observers += observer instanceof PinLockObserver ? 1 : 0;
		}
		assertEquals(1, observers);
		// The lock is enabled but no PIN is stored, so it is not active, even with verify-on-start
		// set to true.
		assertFalse(AppHelpers.isPinLockActive());
		PinPadTest.store().preferences.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", true).apply();
		ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
		assertNull(startedPad(app));
	}
}
