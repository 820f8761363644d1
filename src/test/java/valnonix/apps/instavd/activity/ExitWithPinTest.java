/*
 * Turns the PIN lock on through the same preferences and store the app uses. It then shows that
 * MasterActivity asks for PinEnterActivity both on a process's first start and again after the
 * drawer's exit item is used. The exit marks the store so that the next start verifies the PIN.
 * tearDown stops the last controller and closes the database.
 */
package valnonix.apps.instavd.activity;

import static app.db.DbTestSupport.closeDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.AppHelpers;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.dialog.DialogPrefs;
import app.storage.StoragePaths;
import app.pinlock.PinManager;
import valnonix.apps.instavd.R;

/** Its own class: the app's activity tracker sees the activities of the first app of a process only. */
@RunWith(RobolectricTestRunner.class)
public class ExitWithPinTest {
    ActivityController<MasterActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        controller.pause().stop();
        closeDatabase();
    }

    @Test
    public void afterExitWithAPinTheNextStartAsksForIt() {
        // PIN lock on, as the settings turn it on
        PinLockPrefs.preferences.edit().putBoolean("pinLockEnable", true).commit();
        // Called after the flag is committed, and before PinManager.store is read and cast below.
        AppHelpers.initPinLock();
        SharedPreferencesPinStore store = (SharedPreferencesPinStore) PinManager.store;
        store.storePin("1234");
        // With the exit tip turned off, the exit click acts at once instead of opening a dialog.
        DialogPrefs.settings.preferences.edit().putBoolean("dontShowCloseServiceOnExitTipDialog", true).commit();
        StoragePaths.prefs.preferences.edit().putBoolean("wasApplicationLaunched", true).commit();

        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        // The first start of a process asks for the PIN too.
        assertEquals(PinEnterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        controller.get().findViewById(R.id.startDrawerAppExitFooterItem).performClick();
        // The exit sets this flag in the PIN store's own preferences.
        assertTrue(store.preferences.getBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false));
        // The first activity is destroyed before a second one is built, so the second build is a
        // new start rather than a second screen.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MasterActivity.class).setup();
        // The PIN screen request is checked only after the looper drains.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PinEnterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
