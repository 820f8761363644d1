/*
 * Drives MasterActivity end to end under Robolectric. It covers startup screens, drawer entries
 * and their intents, exit with its tip and service stop, the order of back presses, the storage
 * permission flow below API 30, the remote new-version notice, and restoring after recreation.
 * setUp routes paused AsyncTasks onto a real thread pool counted by running, clears the shared
 * preference stores and points the notice URL at a local NoticeServer over a temporary folder.
 * Every start goes through start(), which keeps the controller for tearDown and waits in idle()
 * until background work and the main looper are both done.
 */
package valnonix.apps.instavd.activity;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.dialog.DialogPrefs;
import app.gallery.ui.HistoryAdapter;
import app.media.util.MediaUtils;
import app.notification.RemoteNotification;
import app.storage.StoragePaths;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.receiver.DownloadClickedReceiver;
import valnonix.apps.instavd.service.AppService;
import vendor.example.NoticeServer;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    NoticeServer noticeServer;
    /**
     * Number of background tasks submitted but not yet finished; idle waits for it to reach zero.
     */
    AtomicInteger running = new AtomicInteger();
    /**
     * Every controller built by start, so that tearDown can pause and stop each one.
     */
    List<ActivityController<MasterActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // background tasks run on threads that settle() waits for; the notice server stands in for the vendor's
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the task is handed over, so idle can never see zero while a task
            // still waits in the pool.
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // Both stores outlive a single test, so clearing them resets flags such as
        // wasApplicationLaunched and the exit tip's don't-show-again.
        StoragePaths.prefs.preferences.edit().clear().commit();
        DialogPrefs.settings.preferences.edit().clear().commit();
        noticeServer = new NoticeServer(folder.getRoot());
        // notice() writes its file at this same path under the folder the server serves.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RemoteNotification.NOTICE_URL_PREFERENCE_KEY, noticeServer.url("/notification/new_version_ivd")).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<MasterActivity> controller : started) controller.pause().stop();
        noticeServer.stop();
        closeDatabase();
        // Restores the API level that some tests force, so it cannot leak into the next test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    @Test
    public void startShowsTheMainScreenAndTheDrawerEntriesDoTheirAction() throws Exception {
        MasterActivity activity = start().get();
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(activity.findViewById(R.id.historyListView).isShown());
        assertTrue(activity.findViewById(R.id.addDownloadButton).isShown());
        // On the first start the tutorial is launched.
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Titles are compared in order, so the drawer's entry order is part of the check.
        assertEquals(titles(R.string.menuDrawerEntryAppSettings, R.string.menuDrawerEntryTutorial, R.string.menuDrawerEntryAppShare,
                R.string.inHouseAdVdPopupHeadline, R.string.inHouseAdTorrentPopupHeadline), drawer(activity));

        click(activity, R.string.menuDrawerEntryAppSettings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.menuDrawerEntryTutorial);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.string.menuDrawerEntryAppShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the store listing of this app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.string.inHouseAdVdPopupHeadline);
        // The in-house entry opens a store listing; only the URL prefix is fixed here.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // the next start: no tutorial; after a successful download Rate us shows until it has been used
        MediaUtils.application.getSharedPreferences("RateUs", Context.MODE_PRIVATE).edit().putLong("POSITIVE_ACTION_KEY", 1).commit();
        activity = start().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(drawer(activity).contains(app.getString(R.string.menuDrawerEntryRateUs)));
        click(activity, R.string.menuDrawerEntryRateUs);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // A third start no longer lists Rate us, because it has now been used.
        assertFalse(drawer(start().get()).contains(app.getString(R.string.menuDrawerEntryRateUs)));
    }

    @Test
    public void inHouseEntriesOnlyForAppsThatAreNotInstalled() throws Exception {
        // Installing the package behind the VD entry hides that entry but not the torrent one.
        PackageInfo vd = new PackageInfo();
        vd.packageName = "valnonix.apps.vd";
        shadowOf(app.getPackageManager()).installPackage(vd);
        List<String> titles = drawer(start().get());
        assertFalse(titles.contains(app.getString(R.string.inHouseAdVdPopupHeadline)));
        assertTrue(titles.contains(app.getString(R.string.inHouseAdTorrentPopupHeadline)));
    }

    @Test
    public void exitShowsTheTipUntilDontShowAgainThenStopsTheServiceAndFinishesEveryActivity() throws Exception {
        // Two activities run, so the stop can be shown to finish the one that did not exit.
        MasterActivity other = start().get();
        MasterActivity activity = start().get();
        activity.findViewById(R.id.startDrawerAppExitFooterItem).performClick();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticking don't-show-again before confirming stores the choice, which the assertion below
        // checks.
        tip.findViewById(R.id.dontShowAgainContainer).performClick();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DialogPrefs.settings.getBoolean("dontShowCloseServiceOnExitTipDialog", false));
        assertTrue(activity.isFinishing());
        // Only the last started service matters; earlier starts are drained and dropped.
        Intent stop = lastStartedService();
        assertEquals("ACTION_STOP_SERVICE", stop.getAction());

        // Delivering the stop intent to a real AppService is what finishes the other activity.
        Robolectric.buildService(AppService.class, stop).create().startCommand(0, 1);
        idle();
        assertTrue(other.isFinishing());

        // Reset so that a null latest dialog proves no tip was shown this time.
        ShadowDialog.reset();
        activity = start().get();
        activity.findViewById(R.id.startDrawerAppExitFooterItem).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals("ACTION_STOP_SERVICE", lastStartedService().getAction());
    }

    @Test
    public void backClosesDrawerThenDeleteSweepThenSearchThenLeaves() throws Exception {
        MasterActivity activity = start().get();
        activity.drawerLayout.openDrawer(activity.navigationView, false);
        // Back starts the drawer closing; the loop below plays the animation out.
        activity.onBackPressed();
        // the frames that run the drawer's closing animation
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms give close to one second; computeScroll is called by hand to
            // step the drawer each frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));

        // Back leaves delete-sweep mode before doing anything else, returning the list to normal
        // display.
        shadowOf(activity).clickMenuItem(R.id.deleteSweepStart);
        activity.onBackPressed();
        assertEquals(HistoryAdapter.DisplayMode.NORMAL_DISPLAY, activity.fragment.adapter.displayMode);

        shadowOf(activity).clickMenuItem(R.id.search);
        assertTrue(activity.toolbarHolder.overlayContainer.isShown());
        activity.onBackPressed();
        // Back closes the search overlay but keeps the activity.
        assertFalse(activity.toolbarHolder.overlayContainer.isShown());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Only once nothing is left open does back finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedBelowApi30AndADenialWithRationaleAsksAgain() throws Exception {
        // API 29 is below R, where the storage permission is still requested; tearDown restores
        // the level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        StoragePaths.prefs.preferences.edit().putBoolean("wasApplicationLaunched", true).commit();
        MasterActivity activity = start().get();
        // 501 is the request code of the first request.
        assertEquals(501, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // "don't ask again": no rationale, no dialog
        activity.onRequestPermissionsResult(501, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale, the same denial opens a dialog whose positive button asks again under
        // request code 10001.
        activity.onRequestPermissionsResult(501, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void newerVersionIsStoredAndShownOnceWithADrawerEntry() throws Exception {
        // versionCode 2 counts as newer, while 1 does not, as the next test shows.
        notice("{\"versionCode\": 2, \"url\": \"https://example.org/app\"}");
        ActivityController<MasterActivity> controller = start();
        // A separate notifier reads the stored URL, so the first start both fetched and stored it.
        assertEquals("https://example.org/app", new RemoteNotification(app, "unused").getUpdateUrl());

        // the dialog shows at the first start that finds the stored URL, and only then
        controller.pause().stop().restart().start().resume();
        // A brand new activity starts as well, so the dialog had two chances to show.
        start();
        List<Dialog> notices = new ArrayList<>();
        // Notice dialogs are told apart from other dialogs by their message text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(app.getString(R.string.newAppVersionDialogSummary))) {
                notices.add(dialog);
            }
        }
        assertEquals(1, notices.size());
        ((AlertDialog) notices.get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the stored URL.
        assertEquals("https://example.org/app", shadowOf(app).getNextStartedActivity().getDataString());
        // The drawer entry opens the same URL.
        click(controller.get(), R.string.menuDrawerEntryNewAppVersion);
        assertEquals("https://example.org/app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void equalVersionsMissingNoticesAndChecksInsideTheIntervalChangeNothing() throws Exception {
        // Trace: version 1 stores nothing. With the notice file gone and the check time cleared,
        // nothing changes. Version 2 is ignored while the last check is inside the interval, and
        // is found once the check time is cleared again.
        RemoteNotification notifier = new RemoteNotification(app, "unused");
        notice("{\"versionCode\": 1, \"url\": \"https://example.org/app\"}");
        start();
        assertFalse(notifier.hasNewVersion());

        new File(folder.getRoot(), "notification/new_version_ivd").delete();
        clearLastCheck(notifier);
        start();
        assertFalse(notifier.hasNewVersion());

        notice("{\"versionCode\": 2, \"url\": \"https://example.org/app\"}");
        start();
        assertFalse(notifier.hasNewVersion());
        clearLastCheck(notifier);
        start();
        assertTrue(notifier.hasNewVersion());
    }

    @Test
    public void downloadNotificationClickOpensTheMainScreen() throws Exception {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), open.getComponent().getClassName());
        // The broadcast is handled outside any activity, where Android requires
        // FLAG_ACTIVITY_NEW_TASK to start one.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aRecreatedScreenShowsOnlyItsRestoredHistoryList() throws Exception {
        ActivityController<MasterActivity> controller = start();
        // Recreation restores the old fragment; the check below makes sure no second history list
        // is added to contentContainer beside it.
        controller.recreate();
        idle();
        MasterActivity activity = controller.get();
        List<Fragment> lists = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.contentContainer) lists.add(fragment);
        }
        // The only fragment in contentContainer must be the one the activity holds in its field.
        assertEquals(Arrays.asList(activity.fragment), lists);
    }

    /**
     * setup runs create, start, resume and makes the activity visible. The controller is kept for
     * tearDown, and idle lets startup work finish.
     */
    ActivityController<MasterActivity> start() throws InterruptedException {
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /**
     * Writes the notice at the path served for the URL set in setUp; mkdirs creates the
     * notification folder on first use.
     */
    void notice(String text) throws Exception {
        File file = new File(folder.getRoot(), "notification/new_version_ivd");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    void clearLastCheck(RemoteNotification notifier) {
        // Removing the last-check time makes the next start check again regardless of the
        // interval.
        notifier.checkInterval.prefs.edit().remove(notifier.checkInterval.key).commit();
    }

    List<String> titles(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            titles.add(app.getString(id));
        }
        return titles;
    }

    /**
     * Reads titles by asking the adapter to build each row and taking its text view, so entries
     * are read even if the list has not laid them out.
     */
    List<String> drawer(MasterActivity activity) {
        ListView list = activity.menuList;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }

    void click(MasterActivity activity, int title) {
        // Looks up the entry by its title; the position serves as both position and id.
        int position = drawer(activity).indexOf(app.getString(title));
        ListView list = activity.menuList;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    Intent lastStartedService() {
        Intent last = null;
        // Each call removes one queued service intent, so this drains the queue and returns the
        // newest one, or null when none was started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            last = intent;
        }
        return last;
    }

    /** Lets the main looper and the background tasks run until both are done. */
    void idle() throws InterruptedException {
        // Background work goes first, since it may post results to the main looper that the
        // following idle then runs.
        until(() -> running.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
