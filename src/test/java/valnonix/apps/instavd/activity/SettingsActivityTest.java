/*
 * Robolectric tests that drive SettingsActivity through the preference fragment it shows in
 * settingsContentFrame. They cover opening a sub screen and returning with Up, choosing a second
 * storage volume (directly or after a permission grant), the gallery switch, contact emails and
 * pin lock toggling. Each test first calls open(), which fakes the SDK level and adds extra
 * volumes before the activity is built. screen() always idles the main looper before it reads the
 * current fragment. resetVolumes restores SDK_INT and clears the StorageManager singleton around
 * every test, so neither a faked level nor added volumes carry over into the next test.
 */
package valnonix.apps.instavd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.intent.ActivityLauncher;
import app.media.util.MediaUtils;
import app.storage.StoragePaths;
import app.pinlock.PinManager;
import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;
import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Read when the test instance is created, before any test changes SDK_INT, so it holds the
     * runner's own level for resetVolumes to write back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private SettingsActivity activity;

    /**
     * Runs both before and after each test. Clearing the static instance means the next
     * getInstance call does not reuse a strategy whose emulatedPaths an earlier test extended.
     */
    @Before
    @After
    public void resetVolumes() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        StorageManager.instance = null;
    }

    /**
     * Idling first commits pending fragment transactions, such as those from a preference click or
     * Up. The fragment returned is whichever one currently fills the frame, so it changes when a
     * sub screen opens.
     */
    private SettingsActivity.SettingsFragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settingsContentFrame);
    }

    /**
     * SDK_INT is set before anything reads it: StorageManager.getInstance in the loop and the
     * activity setup both run afterwards. With no extra volumes the strategy keeps only its
     * default one.
     */
    private void open(int sdkInt, String... extraVolumes) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        for (String volume : extraVolumes) {
            ((BaseStrategy) StorageManager.getInstance().strategy).emulatedPaths.add(volume);
        }
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Expects exactly one added volume. The third row must be hidden and the second labelled as
     * public storage 2. The helper checks that the summary shows the current download folder,
     * selects the second row, confirms, and idles so the confirm handler has run before it
     * returns.
     */
    private AlertDialog chooseSecondStorage() {
        Preference choice = screen().findPreference("selectSdCard");
        assertEquals(StoragePaths.getDownloadDirectory(), choice.getSummary());
        choice.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storageNamePublic, 2),
                ((TextView) dialog.findViewById(R.id.second_storage).findViewById(R.id.storageNameText)).getText());
        assertEquals(View.GONE, dialog.findViewById(R.id.third_storage).getVisibility());
        dialog.findViewById(R.id.second_storage).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void subScreenOpensAndUpReturns() {
        open(sdk);
        SettingsActivity.SettingsFragment top = screen();
        assertNotNull(top.findPreference("contactUs"));
        // With one storage volume there is nothing to choose.
        assertNull(top.findPreference("selectSdCard"));

        // The click swaps in the pin lock sub screen, which has pinLockTimeout but not the top
        // screen's contactUs.
        top.findPreference("pinLockSettings").performClick();
        assertNotNull(screen().findPreference("pinLockTimeout"));
        assertNull(screen().findPreference("contactUs"));

        // Up on the sub screen pops back to the very same top fragment instance instead of
        // finishing the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertSame(top, screen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void choosingAnotherVolumeSavesFoldersAndMovesFiles() throws Exception {
        // The added volume is the temp path ending in sd/Download.
        String sdCard = temp.newFolder("sd", "Download").getPath();
        // The file is created in the default download folder before the activity opens, so the
        // move has something to carry.
        File media = new File(StoragePaths.getDownloadDirectory(), "a.jpg");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());
        open(sdk, sdCard);

        chooseSecondStorage();
        String downloads = StoragePaths.getDownloadDirectory();
        // After the choice both the download and poster folders lie under the new volume, and the
        // preference summary shows the new download path.
        assertTrue(downloads.startsWith(sdCard));
        assertTrue(StoragePaths.getPosterDirectory().startsWith(sdCard));
        assertEquals(downloads, screen().findPreference("selectSdCard").getSummary());
        File moved = new File(downloads, "a.jpg");
        // The move is not finished when the dialog closes, so this polls at most 100 times at 50
        // ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 100 && !moved.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(moved.exists());
        assertFalse(media.exists());
    }

    @Test
    public void confirmingThePreselectedStorageChangesNothing() throws Exception {
        // The folder in use is on the first storage, as the default is on a device.
        StoragePaths.saveDownloadDirectory(((BaseStrategy) StorageManager.getInstance().strategy).emulatedPaths.get(0));
        // The saved folder is the first volume's path, and confirming without touching a row must
        // keep it as it was.
        open(sdk, temp.newFolder("sd", "Download").getPath());
        String before = StoragePaths.getDownloadDirectory();
        screen().findPreference("selectSdCard").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, StoragePaths.getDownloadDirectory());
    }

    @Test
    public void choiceNeedingThePermissionAppliesAfterTheGrant() throws Exception {
        String sdCard = temp.newFolder("sd").getPath();
        // At API level Q the choice of the second volume waits for WRITE_EXTERNAL_STORAGE. The
        // added volume here is the bare sd folder.
        open(Build.VERSION_CODES.Q, sdCard);
        String before = StoragePaths.getDownloadDirectory();

        // Confirming the storage choice brings up a further dialog. Its positive button is what
        // sends the permission request.
        chooseSecondStorage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Until a result arrives, the pending choice has not been applied.
        assertEquals(before, StoragePaths.getDownloadDirectory());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 501 with grant result 0 (PERMISSION_GRANTED) goes to the fragment, and only
        // then does the download folder move under the new volume.
        screen().onRequestPermissionsResult(501, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(StoragePaths.getDownloadDirectory().startsWith(sdCard));
    }

    @Test
    public void galleryUpdatesWriteNoMediaOrScanTheFolder() throws Exception {
        open(Build.VERSION_CODES.Q);
        String downloads = StoragePaths.getDownloadDirectory();
        File media = new File(downloads, "b.mp4");
        media.getParentFile().mkdirs();
        assertTrue(media.createNewFile());

        // What the updateGallery switch writes
        MediaUtils.preferences.edit().putBoolean("updateGallery", false).commit();
        // Turning updateGallery off writes .nomedia into the download folder. Turning it on
        // deletes that file and has MediaScannerConnection scan the files already there, b.mp4
        // among them. Both happen by the time commit returns.
        assertTrue(new File(downloads, ".nomedia").exists());
        MediaUtils.preferences.edit().putBoolean("updateGallery", true).commit();
        assertFalse(new File(downloads, ".nomedia").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media.getAbsolutePath()));
    }

    @Test
    public void contactSendsAnEmailOrToastsWithoutAnEmailApp() {
        open(sdk);
        // contactUs starts an ACTION_SENDTO intent whose subject is the contactUsSubject string.
        screen().findPreference("contactUs").performClick();
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(activity.getString(R.string.contactUsSubject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // sendEmail is called directly to show that the cc, bcc and body arguments reach the
        // intent extras.
        ActivityLauncher.sendEmail(activity, "to@mail.example", new String[]{"cc@mail.example"},
                new String[]{"bcc@mail.example"}, "Subject", "Body");
        email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cc@mail.example", email.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("bcc@mail.example", email.getStringArrayExtra(Intent.EXTRA_BCC)[0]);
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, an intent that resolves to no installed activity fails to
        // start. The requestFeature click then shows the noEmailAppMsg toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen().findPreference("requestFeature").performClick();
        assertEquals(activity.getString(R.string.noEmailAppMsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinLockOnAsksForANewPinThenTipsOnceAndOffDropsTheStore() {
        open(sdk);
        // Enabling pinLockEnable starts PinEnterActivity for a result, with type 0 and request
        // code 1001.
        MediaUtils.preferences.edit().putBoolean("pinLockEnable", true).commit();
        ShadowActivity.IntentForResult pinEntry = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PinEnterActivity.class.getName(), pinEntry.intent.getComponent().getClassName());
        assertEquals(0, pinEntry.intent.getIntExtra("type", -1));
        assertEquals(1001, pinEntry.requestCode);

        // The first RESULT_OK shows a tip dialog. After it is dismissed, a second result shows no
        // new one, so the latest dialog is still the same tip.
        shadowOf(activity).receiveResult(pinEntry.intent, Activity.RESULT_OK, null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.dismiss();
        shadowOf(activity).receiveResult(pinEntry.intent, Activity.RESULT_OK, null);
        assertSame(tip, ShadowDialog.getLatestDialog());

        // The timeout preference is in seconds and is stored in the pin store in milliseconds: 60
        // becomes 60000.
        MediaUtils.preferences.edit().putInt("pinLockTimeout", 60).commit();
        assertEquals(60000L, ((SharedPreferencesPinStore) PinManager.store).preferences
                .getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", 0));
        // Turning the lock off leaves PinManager.store null.
        MediaUtils.preferences.edit().putBoolean("pinLockEnable", false).commit();
        assertNull(PinManager.store);
    }
}
