/*
 * Runs as a long-lived service that watches the clipboard and queues media downloads through one
 * PageDownloader. onCreate builds the downloader, attaches the clipboard listener and registers
 * the downloader's completion receiver, and onDestroy detaches the listener and unregisters that
 * receiver. onStartCommand puts the service in the foreground on Android O and later, then
 * dispatches on the intent action to start a download, restart a history item or stop everything.
 * Clipboard changes and the start action both end in downloadMedia, which cleans the URL and runs
 * a QueueDownloadTask on the thread pool.
 */
package valnonix.apps.instavd.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import app.media.util.MediaUtils;
import app.log.Logger;
import app.common.DefaultCallback;
import app.base.common.url.UrlUtils;
import app.download.page.PageDownloader;
import app.download.page.UrlMatcher;
import app.notify.OreoNotifications;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.MasterActivity;
import valnonix.apps.instavd.application.MyApplication;

public class AppService extends Service {
    public final static String TAG = AppService.class.getSimpleName();

    /**
     * Created in onCreate, so it is null until then; downloadMedia and the restart action read its
     * storage permission state.
     */
    public PageDownloader downloader;
    /**
     * Held in a field so that onDestroy removes the same listener object that onCreate added.
     */
    public ClipboardListener clipboardListener = new ClipboardListener();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through intents handled by
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, TAG + ".onCreate");
        downloader = new PageDownloader(this);
        getClipboardManager().addPrimaryClipChangedListener(clipboardListener);
        // Registered on the downloader's context, and onDestroy must unregister it on that same
        // context.
        downloader.context.registerReceiver(downloader.completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, TAG + ".onDestroy");
        getClipboardManager().removePrimaryClipChangedListener(clipboardListener);
        downloader.context.unregisterReceiver(downloader.completeReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = this;

            // Holds the action buttons for the foreground notification; only the exit button is
            // added.
            ArrayList<OreoNotifications.NotificationSpec> notificationSpecs = new ArrayList<>(4);

            // The intent targets this service with the stop action, so tapping the button comes
            // back through onStartCommand to the ACTION_STOP_SERVICE case.
            PendingIntent stopServiceIntent = PendingIntent.getService(this, 0, new Intent("ACTION_STOP_SERVICE", null, this, AppService.class), 0);
            notificationSpecs.add(new OreoNotifications.NotificationSpec(-1, R.string.appServiceExitButton, stopServiceIntent));

            // The static flag makes the channel be created at most once per process; its ID must
            // match the one the builder uses below.
            if (!OreoNotifications.enabled) {

                NotificationChannel foregroundChannel =
                        new NotificationChannel(
                                "SERVICE_FOREGROUND_CHANNEL_ID",
                                getString(R.string.notificationClipboardServiceChannelName),
                                NotificationManager.IMPORTANCE_LOW);

                foregroundChannel.enableLights(false);
                foregroundChannel.enableVibration(false);
                foregroundChannel.setShowBadge(false);

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(foregroundChannel);

                OreoNotifications.enabled = true;
            }

            // The notification is posted on the channel that was created or already exists under
            // this ID.
            Notification.Builder notificationBuilder = new Notification.Builder(context, "SERVICE_FOREGROUND_CHANNEL_ID")
                    .setSmallIcon(R.drawable.ic_stat_notify_foreground_service)
                    .setContentTitle(getString(R.string.notificationClipboardServiceText))
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MasterActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            for (OreoNotifications.NotificationSpec spec: notificationSpecs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Icon icon = Icon.createWithResource(context, spec.iconRes);
                    String title = getString(spec.titleRes);
                    Notification.Action action = new Notification.Action.Builder(icon, title, spec.intent).build();
                    notificationBuilder.addAction(action);
                } else {
                    notificationBuilder.addAction(spec.iconRes, getString(spec.titleRes), spec.intent);
                }
            }

            Notification notification = notificationBuilder.build();
            // Foreground state keeps the service running while it listens to the clipboard; the
            // notification ID is 1000.
            startForeground(1000, notification);
        }

        // START_STICKY, returned below, makes the system restart the service after a kill with a
        // null intent, so there is no action to run.
        if (intent == null) {
            Logger.warning(TAG, "Restoring " + TAG + " after system kill");

        } else {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "ACTION_START_SERVICE":
                        break;

                    case "ACTION_START_DOWNLOAD":
                        Bundle extras = intent.getExtras();
                        // Missing extras and a missing key both leave url null, and that case is
                        // only logged.
                        String url = extras != null ? extras.getString("DOWNLOAD_URL_PARAM") : null;
                        if (url == null) {
                            Logger.debug(TAG, "Got download start command without url param");

                        } else {
                            downloadMedia(url);
                        }
                        break;

                    case "ACTION_RESTART_DOWNLOAD":
                        extras = intent.getExtras();
                        String historyItemId = extras != null ? extras.getString("HISTORY_ITEM_ID_PARAM") : null;
                        url = extras != null ? extras.getString("HISTORY_ITEM_URL_PARAM") : null;

                        if (historyItemId == null || url == null) {
                            // When both params are missing, the message names only the id.
                            Logger.debug(TAG, "Got download restart command without " + (historyItemId == null ? "id" : "url") + " param");
                            break;
                        }

                        // The storage permission check applies only below Android R, and the
                        // restart is refused with a toast when permission is missing.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !downloader.storage.hasStoragePermission()) {
                            PageDownloader.showToast(R.string.appServiceCannotDownloadNoStoragePermissions);
                            break;
                        }
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        new PageDownloader.ResetPageTask(historyItemId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;

                    case "ACTION_STOP_SERVICE":
                        // Open activities are told to finish before the service stops itself, so
                        // the exit button closes the whole app.
                        LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(new Intent("ACTION_FINISH_ALL_ACTIVITIES"));
                        stopSelf();
                        break;

                    default:
                        // An unknown action is logged and ignored, and the service stays running.
                        Logger.verbose(TAG, "Unknown action received: " + action);
                }
            }
        }

        return START_STICKY;
    }

    public final ClipboardManager getClipboardManager() {
        return (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
    }

    public final void downloadMedia(String url) {
        // Only URLs that UrlMatcher.findPrefix recognizes go on; anything else, including an empty
        // string, is dropped without a message.
        if (UrlMatcher.findPrefix(url) != null) {
            try {
                // URI.normalize removes "." and ".." path segments, and toURL throws for a URI
                // that is not absolute, which the empty catch below absorbs.
                URL parsedUrl = new URI(url).normalize().toURL();
                // The query goes to MediaUtils.filterQueryParams with the single prefix "utm_",
                // and the URL is rebuilt from its parts; getPort returns -1 when the URL has no
                // explicit port.
                String filteredQuery = MediaUtils.filterQueryParams(parsedUrl.getQuery(), Collections.singletonList("utm_"), new DefaultCallback(null));
                url = MediaUtils.buildUrl(parsedUrl.getProtocol(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), filteredQuery);
            } catch (Exception ex) { }

            // If parsing or rebuilding threw, url still holds the original string and is queued
            // unchanged.
            Logger.info(TAG, "Saving instagram media from: " + url);
            // Same permission rule as the restart action: the check runs only below Android R.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !downloader.storage.hasStoragePermission()) {
                PageDownloader.showToast(R.string.appServiceCannotDownloadNoStoragePermissions);
            } else {
                new PageDownloader.QueueDownloadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Inner class so it can use the outer service's clipboard manager and downloadMedia.
     */
    public class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            // Defaults to false, so a clip whose label can't be read is treated as coming from
            // outside the app.
            boolean isAppText = false;

            try {
                //  Clips labelled with the package name were put there by the app itself
                CharSequence label = getClipboardManager().getPrimaryClip().getDescription().getLabel();
                isAppText = label != null && label.toString().equals(MyApplication.instance.getPackageName());

            } catch (Exception ex) { }

            if (!isAppText) {
                String url = "";

                try {
                    // A missing clip or item throws here, and the catch below leaves url empty.
                    CharSequence urlSequence = getClipboardManager().getPrimaryClip().getItemAt(0).getText();
                    String clipText = "";
                    if (urlSequence != null) {
                        clipText = urlSequence.toString();
                        try {
                            // URLDecoder turns %XX escapes and '+' into characters; on failure the
                            // raw text is kept and the error is logged.
                            clipText = URLDecoder.decode(clipText, "UTF-8");
                        } catch (Exception ex) {
                            Logger.error(UrlUtils.TAG, "Url decode exception: " + clipText, ex);
                        }
                    }

                    // Only text that MediaUtils.isHttpUrl accepts becomes the URL; other text
                    // leaves url as "".
                    if (MediaUtils.isHttpUrl(clipText)) {
                        url = clipText;
                    }
                } catch (Exception ex) { }

                // Called even with an empty url; downloadMedia acts only when findPrefix
                // recognizes it.
                downloadMedia(url);
            }
        }
    }

}
