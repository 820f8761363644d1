/*
 * Robolectric tests for TutorialActivity's slide list, which depends on the faked SDK level. At Q
 * the list gains a storage permission slide and a storage choice slide; in the test without an
 * added volume at the runner's level, neither appears. Slides are checked through each fragment's
 * "title" argument. The tests move between slides with goTo and press the activity's next, done
 * and skip buttons. Storage choices go through the same dialog as in the settings screen,
 * including the permission round trip with request code 501. As in the settings tests,
 * resetVolumes restores SDK_INT and drops the StorageManager singleton before and after each test.
 */
package valnonix.apps.instavd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.history.HistoryScreen;
import app.storage.StoragePaths;
import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;
import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Captured before any test fakes the level, so resetVolumes can put the runner's value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    /**
     * Clearing the singleton keeps volumes added in one test out of the next.
     */
    @Before
    @After
    public void resetVolumes() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        StorageManager.instance = null;
    }

    /**
     * Checks both the number of slides and their order, one title per position.
     */
    private static void assertTitles(TutorialActivity activity, int... titles) {
        assertEquals(titles.length, activity.fragments.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], activity.fragments.get(i).getArguments().getInt("title"));
        }
    }

    /**
     * Idling after the page change lets the pager's callbacks run and the slide views exist before
     * the test touches them.
     */
    private static void goTo(TutorialActivity activity, int position) {
        activity.pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void belowApi30AsksThePermissionOffersTheStorageAndClosesOnDone() {
        // At Q, and with a second volume path that only needs to be listed, the list has ten
        // slides.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        ((BaseStrategy) StorageManager.getInstance().strategy).emulatedPaths.add("/storage/sd");
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTitles(activity, R.string.tutorialSlideWelcomeTitle,
                R.string.tutorialSlideHowToUseTitle29_1, R.string.tutorialSlideHowToUseTitle29_2,
                R.string.tutorialSlideHowToUseTitle29_3, R.string.tutorialSlideHowToUseTitle29_4,
                R.string.tutorialSlideHowToUseTitle29_5, R.string.tutorialSlideHowToStopTitle29,
                R.string.tutorialSlideStoragePermissionRequestTitle,
                R.string.tutorialSlideSelectStorageTitle, R.string.tutorialSlideGoodByeTitle);

        // Slide 7 is the permission request. Its next button asks for the permission with code
        // 501.
        goTo(activity, 7);
        activity.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Slide 8 is a HistoryScreen that shows the current download folder. Tapping its image
        // opens the storage dialog.
        HistoryScreen storage = (HistoryScreen) activity.fragments.get(8);
        assertEquals(StoragePaths.getDownloadDirectory(), storage.directoryView.getText().toString());
        storage.getView().findViewById(R.id.image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Slide 9 is the last one, where done finishes the activity.
        goTo(activity, 9);
        activity.doneButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromApi30TheSlidesSkipPermissionAndStorageAndSkipCloses() {
        // Left at the runner's SDK level, which this test expects to be 30 or above, and with only
        // the default volume, the list has eight slides without the permission or storage slides.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertTitles(activity, R.string.tutorialSlideWelcomeTitle,
                R.string.tutorialSlideHowToUseTitle29_1, R.string.tutorialSlideHowToUseTitle29_2,
                R.string.tutorialSlideHowToUseTitle29_3, R.string.tutorialSlideHowToUseTitle29_4,
                R.string.tutorialSlideHowToUseTitle29_5, R.string.tutorialSlideHowToStopTitle29,
                R.string.tutorialSlideGoodByeTitle);
        // Skip finishes the activity from the first slide.
        activity.skipButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStorageChoiceWaitingForThePermissionAppliesOnlyAfterAGrant() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        String sdCard = temp.newFolder("sd").getPath();
        ((BaseStrategy) StorageManager.getInstance().strategy).emulatedPaths.add(sdCard);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        goTo(activity, 8);
        String before = StoragePaths.getDownloadDirectory();
        activity.fragments.get(8).getView().findViewById(R.id.image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.second_storage).performClick();
        // Confirming the second storage opens a further dialog. Its positive button sends the
        // permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An empty grant array, as when the request is cancelled, leaves the folder unchanged.
        // Only grant result 0 applies the pending choice. Here the result goes to the activity
        // itself.
        activity.onRequestPermissionsResult(501, storage, new int[0]);
        assertEquals(before, StoragePaths.getDownloadDirectory());
        activity.onRequestPermissionsResult(501, storage, new int[]{0});
        assertTrue(StoragePaths.getDownloadDirectory().startsWith(sdCard));
    }

    @Test
    public void confirmingTheFallbackStorageOfAnUnlistedFolderMovesThere() throws Exception {
        BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
        strategy.emulatedPaths.add(temp.newFolder("sd").getPath());
        // The saved folder lies on neither listed volume.
        StoragePaths.saveDownloadDirectory(temp.newFolder("elsewhere").getPath());
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Slide 7 holds the storage picker here: unlike the Q test, no permission slide comes
        // before it.
        goTo(activity, 7);
        activity.fragments.get(7).getView().findViewById(R.id.image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.first_storage).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the first row moves the folder under the first volume, the fallback for an
        // unlisted folder.
        assertTrue(StoragePaths.getDownloadDirectory().startsWith(strategy.emulatedPaths.get(0)));
    }
}
