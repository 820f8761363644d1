/*
 * Robolectric tests for AppService, which is started with ACTION_START_SERVICE before each test
 * and destroyed afterwards. They check that a copied post link is downloaded through
 * DownloadManager and saved in the history database without its utm_source parameter. Other text,
 * clips labelled with the app's own package and download commands missing their extras must start
 * nothing. Tests that count work replace the AsyncTask executor with tasks::add, so started tasks
 * pile up in the list and never run. The foreground notification's exit action is replayed as a
 * start command to check that it closes the activities and stops the service.
 */
package valnonix.apps.instavd.service;

import static app.db.DbTestSupport.closeDatabase;
import static app.db.DbTestSupport.flushQueue;
import static app.db.DbTestSupport.offMain;
import static app.db.DbTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.db.AppDatabase;
import vendor.example.NoticeServer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    Application app;
    ServiceController<AppService> service;
    /** Background tasks the service starts, held instead of run. */
    List<Runnable> tasks = new ArrayList<>();

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // Flags 0 and start id 1; later commands in the tests use ids 2 and up.
        service = Robolectric.buildService(AppService.class, new Intent("ACTION_START_SERVICE")).create().startCommand(0, 1);
    }

    @After
    public void stopService() throws InterruptedException {
        service.destroy();
        // The database is closed after the service is destroyed.
        closeDatabase();
    }

    @Test
    public void copiedPostLinkIsDownloadedWithoutUtmParameters() throws Exception {
        // Serves the files under the /pages test resources. url() maps a path to a local address
        // on that server.
        NoticeServer server = new NoticeServer(new File(getClass().getResource("/pages").toURI()));
        try {
            String post = server.url("/instagram.com/p/IMG1/");
            // The link is URL-encoded and carries utm_source and igsh. The stored url keeps only
            // igsh: post + "?igsh=x".
            copy("text", URLEncoder.encode(post + "?utm_source=ig_web_copy_link&igsh=x", "UTF-8"));
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // until waits for the one DownloadManager request. flushQueue then lets queued work
            // finish before offMain reads the history row away from the main thread.
            until(() -> shadowOf(dm).getRequestCount() == 1);
            flushQueue();
            assertEquals(post + "?igsh=x", offMain(() -> AppDatabase.getInstance().getHistoryDao().findWithMedia("IMG1")).url);
        } finally {
            server.stop();
        }
    }

    @Test
    public void otherTextAndTheAppsOwnClipsStartNothing() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // A link to another site, and a post path without scheme amid other text, are both
        // ignored.
        copy("text", "see https://example.org/p/1/ and instagram.com/p/ABC/");
        // A clip whose label is the app's own package name is ignored, even though it holds a
        // valid post link.
        copy(app.getPackageName(), "https://www.instagram.com/p/ABC/");
        assertTrue(tasks.isEmpty());
        // Only a plain full post URL with an ordinary label queues exactly one task.
        copy("text", "https://www.instagram.com/p/ABC/");
        assertEquals(1, tasks.size());
    }

    @Test
    public void foregroundNotificationHasAnExitActionThatStopsTheService() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The service runs in the foreground under id 1000, and its first action is the exit
        // button.
        assertEquals(1000, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification.Action exit = notification.actions[0];
        assertEquals(app.getString(R.string.appServiceExitButton), exit.title);
        // The PendingIntent's saved intent is later sent back to the service as a start command,
        // just as tapping the action would.
        Intent stop = shadowOf(exit.actionIntent).getSavedIntent();

        List<Intent> finishAll = new ArrayList<>();
        // Registered before the stop command, so the broadcast it triggers is recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishAll.add(intent);
            }
        }, new IntentFilter("ACTION_FINISH_ALL_ACTIVITIES"));
        service.withIntent(stop).startCommand(0, 2);
        // One ACTION_FINISH_ALL_ACTIVITIES broadcast is sent and the service stops itself.
        assertEquals(1, finishAll.size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void downloadCommandsWithoutTheirParametersAreIgnored() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // ACTION_START_DOWNLOAD needs DOWNLOAD_URL_PARAM, and ACTION_RESTART_DOWNLOAD needs both
        // HISTORY_ITEM_ID_PARAM and HISTORY_ITEM_URL_PARAM. Each of these three lacks one and
        // queues nothing.
        service.withIntent(new Intent("ACTION_START_DOWNLOAD")).startCommand(0, 2);
        service.withIntent(new Intent("ACTION_RESTART_DOWNLOAD").putExtra("HISTORY_ITEM_ID_PARAM", "ABC")).startCommand(0, 3);
        service.withIntent(new Intent("ACTION_RESTART_DOWNLOAD").putExtra("HISTORY_ITEM_URL_PARAM", "https://www.instagram.com/p/ABC/")).startCommand(0, 4);
        assertTrue(tasks.isEmpty());
        service.withIntent(new Intent("ACTION_START_DOWNLOAD").putExtra("DOWNLOAD_URL_PARAM", "https://www.instagram.com/p/ABC/")).startCommand(0, 5);
        service.withIntent(new Intent("ACTION_RESTART_DOWNLOAD").putExtra("HISTORY_ITEM_ID_PARAM", "ABC")
                .putExtra("HISTORY_ITEM_URL_PARAM", "https://www.instagram.com/p/ABC/")).startCommand(0, 6);
        // Only the two complete commands queue a task each.
        assertEquals(2, tasks.size());
    }

    /**
     * The label matters: clips labelled with the app's package name are ignored.
     */
    void copy(String label, String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
