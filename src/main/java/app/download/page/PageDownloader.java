/*
 * Runs the page download flow on background AsyncTasks and reports each outcome with a toast.
 * QueueDownloadTask skips pages whose id is already in the history table; otherwise it starts a
 * PageFetchTask and passes itself as that task's listener. ResetPageTask clears the files of
 * paused or failed media and queues the item again. DownloadCompleteReceiver turns each
 * DownloadManager completion broadcast into a FinishDownloadTask, which applies the result to the
 * stored item. Each task does its database work in doInBackground and shows its toast from
 * onPostExecute on the main thread.
 */
package app.download.page;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.media.util.MediaUtils;
import app.download.DownloadManagerHelper;
import app.download.model.DownloadInfo;
import app.download.model.DownloadStatus;
import app.fetch.DownloadListener;
import app.fetch.PageFetchTask;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.permission.StoragePermissionChecker;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;
import valnonix.apps.instavd.db.AppDatabase;

public class PageDownloader {
    public static final String TAG = "PageDownloader";

    public Context context;
    public DownloadCompleteReceiver completeReceiver = new DownloadCompleteReceiver();
    public StoragePermissionChecker storage = new StoragePermissionChecker(MyApplication.instance);

    public PageDownloader(Context context) {
        this.context = context;
    }

    /**
     * Uses the application instance instead of a passed context, so the static nested tasks can
     * show toasts without holding a PageDownloader or an activity.
     */
    public static void showToast(int resId) {
        Toast.makeText(MyApplication.instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId) {
        Toast.makeText(MyApplication.instance, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes a page URL; the string resource returned from doInBackground picks the toast shown
     * afterwards.
     */
    public static class QueueDownloadTask extends AsyncTask<Void, Void, Integer> implements DownloadListener {
        public String pageUrl;

        public QueueDownloadTask(String url) {
            pageUrl = url;
        }

        @Override
        public Integer doInBackground(Void... params) {
            PageParser pageParser = new PageParser();
            String pageId = pageParser.extractPageId(pageUrl);

            // A non-null history row for the extracted id means the page was handled before, so no
            // fetch is started and only the already-downloaded message is shown.
            boolean pageExists = AppDatabase.getInstance().getHistoryDao().findById(pageId) != null;
            if (pageExists) {
                return R.string.appServiceAlreadyDownloadedMsg;
            }

            PageFetchTask fetchTask = new PageFetchTask(pageUrl, this);
            // Runs the fetch on the shared thread pool, so this method returns the start message
            // at once, before the fetch has done any work.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            return R.string.appServiceDownloadStartMsg;
        }

        @Override
        public void onPostExecute(Integer resId) {
            if (resId != null) {
                showToast(resId);
            }
        }
    }

    public static class ResetPageTask extends AsyncTask<Void, Void, Integer> {
        public String shortcode;
        public String label;

        public ResetPageTask(String id, String label) {
            this.shortcode = id;
            this.label = label;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Loads the item together with its media list, keyed by the shortcode given to the
            // constructor.
            InstagramItem item = AppDatabase.getInstance().getHistoryDao().findWithMedia(shortcode);
            // Files are deleted only for media that are paused or in error, so finished files
            // stay on disk before the item queues its downloads again.
            for (MediaData media : item.mediaList) {
                boolean pausedOrFailed = media.isPaused() || media.hasError();
                if (pausedOrFailed) {
                    media.deleteFiles();
                }
            }

            item.enqueueDownloads();
            return R.string.appServiceDownloadStartMsg;
        }

        @Override
        public void onPostExecute(Integer resId) {
            if (resId != null) {
                showToast(resId);
            }
        }
    }

    /**
     * Maps one finished DownloadManager id back to its stored item, applies that download's state
     * to the item and returns the item with the status that results.
     */
    public static class FinishDownloadTask extends AsyncTask<Void, Void, Pair<InstagramItem, DownloadStatus>> {
        public long downloadId;

        public FinishDownloadTask(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public Pair<InstagramItem, DownloadStatus> doInBackground(Void... params) {
            // If this lookup gives null, or no item is stored under the download's URI, the result
            // stays null and onPostExecute shows nothing.
            DownloadInfo download = new DownloadManagerHelper().getDownloadById(downloadId);

            InstagramItem item = null;
            if (download != null) {
                item = AppDatabase.getInstance().getHistoryDao().findByUrl(download.uri);
            }

            Pair<InstagramItem, DownloadStatus> result = null;
            if (item != null) {
                item.applyDownloadUpdate(download);
                // The status is read after applyDownloadUpdate, so it already reflects this
                // download.
                result = new Pair<>(item, item.getStatus());
            }

            return result;
        }

        @Override
        public void onPostExecute(Pair<InstagramItem, DownloadStatus> result) {
            // Success, paused and failed each get their own toast; any other status shows none.
            if (result != null && result.first != null && result.second != null) {
                if (result.second.isSuccessful()) {
                    showToast(R.string.appServicePageDownloadFinishedMsg);
                    // Counts positive actions in the RateUs preferences
                    SharedPreferences preferences = MediaUtils.application.getSharedPreferences("RateUs", Context.MODE_PRIVATE);
                    // Reads the counter and writes it back plus one: a missing key counts as 0, so
                    // the first success stores 1 and a stored 4 becomes 5. apply() writes the
                    // change to disk asynchronously.
                    preferences.edit()
                            .putLong("POSITIVE_ACTION_KEY",
                                    preferences.getLong("POSITIVE_ACTION_KEY", 0L) + 1L)
                            .apply();
                } else if (result.second.isPaused()) {
                    showToast(R.string.appServicePageDownloadPausedMsg);
                } else if (result.second.isFailed()) {
                    int reasonCode = result.second.reasonCode;
                    showToast(R.string.appServicePageDownloadFailedMsg);
                }
            }
        }
    }

    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only completion broadcasts are handled; the null check comes first so equals is
            // never called on a null action.
            if (intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Falls back to 0 when the broadcast carries no download id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                // The lookup is moved to a pooled background task because onReceive runs on the
                // main thread.
                new FinishDownloadTask(downloadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        (Void[]) null);
            }
        }
    }
}
