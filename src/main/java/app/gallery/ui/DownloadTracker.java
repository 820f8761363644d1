/*
 * Polls the system DownloadManager for history items that are not yet finished and turns what it
 * finds into media progress records and listener callbacks. The poll task rereads the history,
 * matches download rows to each media's image and video URLs, queues database updates and compares
 * the result with the previous cycle's snapshot to decide which callbacks to post through
 * activity.runOnUiThread. The snapshot map is shared between cycles and always read or replaced
 * while holding the tracker's monitor. A broadcast receiver handles download-complete events
 * separately through a background lookup task. The poll task dereferences handler and activity, so
 * both must be set before it first runs.
 */
package app.gallery.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.core.util.Pair;

import app.db.DbOperationQueue;
import app.download.DownloadManagerHelper;
import app.download.model.DownloadInfo;
import app.download.model.DownloadStatus;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.task.UpdateMediaTask;
import app.threading.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valnonix.apps.instavd.db.AppDatabase;

public class DownloadTracker {
    public static final String TAG = "DownloadTracker";
    public Activity activity;
    public DownloadListener listener;
    /**
     * Items from the previous cycle keyed by item id; null until the first cycle seeds it from the
     * database.
     */
    public Map<String, InstagramItem> itemsByKey;
    public Handler handler;
    public boolean running;
    public DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
    public Runnable pollTask = new PollTask();

    /**
     * Reacts only to DownloadManager.ACTION_DOWNLOAD_COMPLETE; any other action, or a null action,
     * is ignored.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        public DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // "extra_download_id" is the DownloadManager.EXTRA_DOWNLOAD_ID key, and a missing
                // extra yields id 0. The thread pool executor lets several lookups run in parallel
                // instead of queuing on AsyncTask's serial default.
                new DownloadLookupTask(DownloadTracker.this.listener, intent.getLongExtra("extra_download_id", 0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Callbacks from this tracker arrive on the UI thread, either through runOnUiThread or through
     * AsyncTask.onPostExecute.
     */
    public interface DownloadListener {
        void onStatusChanged(InstagramItem item, DownloadStatus status);

        void onProgressChanged(InstagramItem item, long bytesSoFar, long totalSize);

        void onFailed(InstagramItem item, DownloadStatus status);

        void onStarted(InstagramItem item);

        void onFinished(InstagramItem instagramItem);
    }

    /**
     * One polling cycle; it reschedules itself at the end, so a single post starts a loop that
     * repeats once a second.
     */
    public class PollTask implements Runnable {
        // the enclosing tracker, read by the runnables posted to the UI thread
        public final DownloadTracker tracker = DownloadTracker.this;
        /**
         * True only during the first cycle; successful-status notifications are dispatched only
         * while it is set.
         */
        public boolean firstRun = true;

        public PollTask() {
        }

        @Override
        public void run() {
            synchronized (this.tracker) {
                // On the first cycle the snapshot is seeded with the stored unfinished items, so
                // the comparisons below have a baseline instead of treating every item as new. The
                // nested synchronized block re-enters a monitor this thread already holds, which
                // Java allows.
                if (itemsByKey == null) {
                    itemsByKey = new HashMap<>();
                    for (InstagramItem instagramItem : AppDatabase.getInstance().getHistoryDao().getAll()) {
                        if (!instagramItem.isAllFinished()) {
                            synchronized (this.tracker) {
                                itemsByKey.put(instagramItem.id, instagramItem);
                            }
                        }
                    }
                }
            }
            // The history is read again from the database each cycle; newItemsByKey collects this
            // cycle's unfinished items and replaces the snapshot at the end.
            List<InstagramItem> currentMedia = AppDatabase.getInstance().getHistoryDao().getAll();
            Map newItemsByKey = new HashMap();
            for (InstagramItem currentItem : currentMedia) {
                // Finished items are skipped and therefore drop out of the next snapshot.
                if (currentItem.isAllFinished()) continue;

                // Maps a media's image URL to a two-slot array: slot 0 is the matching image
                // download, slot 1 the matching video download, either may be null.
                Map<String, DownloadInfo[]> infoByMedia = new HashMap<>(currentItem.mediaList.size());

                // Sized for one image URL plus one video URL per media; media that are already
                // downloaded add nothing.
                List<String> urls = new ArrayList<>(currentItem.getMediaCount() * 2);
                for (MediaData media : currentItem.mediaList) {
                    if (media.isDownloaded()) continue;
                    urls.add(media.imageUrl);
                    if (media.hasVideo()) {
                        urls.add(media.videoUrl);
                    }
                }
                DownloadManagerHelper dm = new DownloadManagerHelper();
                ThreadUtils.logUiThreadWarning(DownloadManagerHelper.TAG, "getDownloads(urls): " + urls);
                List<DownloadInfo> downloads;
                // With no URLs to look for, the DownloadManager query is skipped and the download
                // list stays empty.
                if (urls.isEmpty()) {
                    downloads = new ArrayList();
                } else {
                    downloads = new ArrayList(urls.size());
                    // The unfiltered query returns every download on the device. A row is kept
                    // only when its description column equals the app name and its uri equals one
                    // of the wanted URLs.
                    Cursor cursor = dm.downloadManager.query(new DownloadManager.Query());
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if (cursor.getString(cursor.getColumnIndex("description")).equals(dm.appName)) {
                            String url = cursor.getString(cursor.getColumnIndex("uri"));
                            boolean matchesImage = false;
                            for (String imageUrl : urls) {
                                if (url.equals(imageUrl)) {
                                    matchesImage = true;
                                }
                            }
                            if (matchesImage) {
                                downloads.add(dm.readDownload(cursor));
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // For every media, including downloaded ones, the first download matching the
                // image URL and the first matching the video URL are picked. Example: downloads [A
                // for the image URL, B for the video URL] yield {A, B}; no matches yield {null,
                // null}.
                for (MediaData media : currentItem.mediaList) {
                    String url = media.imageUrl;
                    DownloadInfo imageInfo = null;
                    DownloadInfo videoInfo = null;
                    for (DownloadInfo info : downloads) {
                        if (imageInfo == null && media.matchesImageUrl(info)) {
                            imageInfo = info;
                        }
                        if (videoInfo != null || !media.matchesVideoUrl(info)) continue;
                        videoInfo = info;
                    }
                    // A later media with the same image URL replaces the earlier entry.
                    infoByMedia.put(url, new DownloadInfo[]{imageInfo, videoInfo});
                }
                for (MediaData mediaData : currentItem.mediaList) {
                    if (mediaData.isDownloaded()) continue;
                    DownloadInfo[] files = infoByMedia.get(mediaData.imageUrl);
                    // Media for which matchesAnyUrl returns false are skipped and get no database
                    // update this cycle.
                    if (!mediaData.matchesAnyUrl(files)) continue;
                    if (files.length > 0 && files[0] != null) {
                        mediaData.applyUpdate(files[0]);
                    }
                    if (files.length > 1 && files[1] != null) {
                        mediaData.applyUpdate(files[1]);
                    }
                    if (mediaData.matchesAnyUrl(files)) {
                        // A slot counts as OK when it has no download or its download has received
                        // bytes. The arrays built above always have two slots, so the length
                        // checks pass.
                        boolean imageOk = files.length > 0 && (files[0] == null || files[0].bytesSoFar > 0);
                        boolean videoOk = files.length > 1 && (files[1] == null || files[1].bytesSoFar > 0);
                        // Example: image 500 of 1000 bytes, no video gives allOk true,
                        // downloadedBytes 500, totalBytes 1000. If the image row has 0 bytes so
                        // far, allOk is false and only the total of 1000 is summed.
                        boolean allOk = imageOk && videoOk;
                        long downloadedBytes = 0;
                        long totalBytes = 0;
                        if (files.length > 0 && files[0] != null) {
                            totalBytes += files[0].totalSize;
                            if (allOk) {
                                downloadedBytes += files[0].bytesSoFar;
                            }
                        }
                        if (files.length > 1 && files[1] != null) {
                            totalBytes += files[1].totalSize;
                            if (allOk) {
                                downloadedBytes += files[1].bytesSoFar;
                            }
                        }
                        if (allOk) {
                            mediaData.downloadedBytes = downloadedBytes;
                            mediaData.totalBytes = totalBytes;
                        } else {
                            if (!mediaData.hasDownloadedBytes()) {
                                totalBytes = 0;
                            }
                            long previousTotal = mediaData.hasDownloadedBytes() ? mediaData.totalBytes : 0;
                            mediaData.downloadedBytes = totalBytes;
                            mediaData.totalBytes = previousTotal;
                        }
                    }

                    // Every media that reaches this point gets a database update queued on every
                    // cycle, whether or not its values changed.
                    DbOperationQueue.getInstance().enqueue(new UpdateMediaTask(mediaData));
                }
                // Progress callbacks are posted only for multi-media items. An item missing from
                // the snapshot compares as (0, 0), so one still at (0, 0) posts nothing.
                if (currentItem.isMultiMedia()) {
                    Pair oldProgress;
                    String key = currentItem.id;
                    synchronized (tracker) {
                        InstagramItem oldItem = itemsByKey.get(key);
                        if (oldItem == null) {
                            oldProgress = new Pair(0L, 0L);
                        } else {
                            oldProgress = oldItem.getProgress();
                        }
                    }
                    Pair<Long, Long> newProgress = currentItem.getProgress();
                    if (!oldProgress.equals(newProgress)) {
                        activity.runOnUiThread(new ProgressUpdateRunnable(this, currentItem, newProgress));
                    }
                }
                // The status counts as changed when the item was not in the snapshot or its stored
                // status differs. A paused status posts CompletionRunnable, a failed one
                // StatusChangeRunnable, and a successful one FinishedDispatchRunnable, the last
                // only on the first cycle.
                DownloadStatus newStatus = currentItem.getStatus();
                String itemId = currentItem.id;
                InstagramItem oldItem;
                synchronized (tracker) {
                    oldItem = itemsByKey.get(itemId);
                }
                boolean statusIsTheSame = oldItem != null && newStatus.equals(oldItem.getStatus());
                if (!statusIsTheSame) {
                    if (newStatus.isPaused()) {
                        activity.runOnUiThread(new CompletionRunnable(this, currentItem, newStatus));
                    }
                    if (newStatus.isFailed()) {
                        activity.runOnUiThread(new StatusChangeRunnable(this, currentItem, newStatus));
                    }
                    if (newStatus.isSuccessful() && firstRun) {
                        activity.runOnUiThread(new FinishedDispatchRunnable(this, newStatus, currentItem));
                    }
                }
                // Only unfinished items reach this point, so the new snapshot holds exactly this
                // cycle's unfinished items.
                newItemsByKey.put(currentItem.id, currentItem);
            }
            // Cleared only after a full pass, so every item seen in the first cycle gets the
            // successful-status check.
            firstRun = false;
            synchronized (tracker) {
                itemsByKey = newItemsByKey;
            }
            // The reschedule is unconditional; the loop continues until the callback is removed
            // from the handler. An exception earlier in the cycle skips this line and ends the
            // loop.
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Resolves one completed download id to its history item off the UI thread. The listener is
     * held weakly, so a pending lookup does not keep it reachable. The result is null when the
     * listener is gone, the download is not found or no history item has its URI.
     */
    public static class DownloadLookupTask extends AsyncTask<Void, Integer, Pair<InstagramItem, DownloadInfo>> {
        public WeakReference<DownloadListener> listenerRef;
        public long downloadId;

        public DownloadLookupTask(DownloadListener listener, long downloadId) {
            this.listenerRef = new WeakReference<>(listener);
            this.downloadId = downloadId;
        }

        @Override
        public Pair<InstagramItem, DownloadInfo> doInBackground(Void... voids) {
            if (listenerRef.get() != null) {
                DownloadInfo downloadInfo = new DownloadManagerHelper().getDownloadById(downloadId);
                if (downloadInfo != null) {
                    InstagramItem instagramItem = AppDatabase.getInstance().getHistoryDao().findByUrl(downloadInfo.uri);
                    if (instagramItem != null) {
                        // Updates only the in-memory item used for the callbacks; nothing is
                        // written back to the database here.
                        instagramItem.applyDownloadUpdate(downloadInfo);
                        return new Pair<>(instagramItem, downloadInfo);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Pair<InstagramItem, DownloadInfo> pair) {
            // The listener is checked again because it may have been collected while the
            // background work ran. A successful download triggers onStarted, and onFinished
            // follows when every media of the item is downloaded.
            if (pair != null && listenerRef.get() != null) {
                if (((DownloadInfo) pair.second).status.isSuccessful()) {
                    ((DownloadListener) this.listenerRef.get()).onStarted((InstagramItem) pair.first);
                }
                if (((InstagramItem) pair.first).isAllDownloaded()) {
                    ((DownloadListener) this.listenerRef.get()).onFinished((InstagramItem) pair.first);
                }
            }
        }
    }

    /**
     * The receiver and poll task are created by field initializers, so both exist as soon as the
     * constructor returns.
     */
    public DownloadTracker(Activity activity, DownloadListener downloadListener) {
        this.activity = activity;
        this.listener = downloadListener;
    }
}
