/*
 * Wraps the system DownloadManager. createRequest builds requests that carry the app name as their
 * description. The lookup methods read DownloadManager rows into DownloadInfo snapshots through
 * readDownload. removeDownloadByUrl depends on that description tag to pick this app's rows out of
 * every download on the device. Each query method first calls ThreadUtils.logUiThreadWarning with
 * TAG before it touches the cursor.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.download.model.DownloadInfo;
import app.storage.StoragePaths;

import app.prefs.PreferenceStore;
import app.threading.ThreadUtils;

import java.net.MalformedURLException;
import java.net.URL;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;

public class DownloadManagerHelper {

    public static final String TAG = "DownloadManagerHelper";


    /**
     * Resolved once in the constructor. It is written into every request as the description and
     * compared against COLUMN_DESCRIPTION when a download is searched for by URL.
     */
    public String appName;
    public DownloadManager downloadManager;



    public DownloadManagerHelper() {
        this.appName = MyApplication.instance.getString(R.string.appName);
        this.downloadManager = (DownloadManager) MyApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE);
    }




    /**
     * Queries all downloads with no filter and walks the rows. It removes only the first row whose
     * description equals appName and whose remote URI equals url. When no row matches, nothing is
     * removed.
     */
    public void removeDownloadByUrl(String url)
    {
        ThreadUtils.logUiThreadWarning(TAG, "getDownload(url): " + url);
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = this.downloadManager.query(query);
        // On an empty cursor isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();

        DownloadInfo download = null;

        while (!cursor.isAfterLast())
        {
            String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if (description.equals(appName) && uri.equals(url))
            {
                // The row is read before the cursor is closed, because a closed cursor can no
                // longer be read.
                download = readDownload(cursor);
                cursor.close();
                break;
            }
            cursor.moveToNext();
        }
        if (download == null) {
            cursor.close();
        }
        if (download != null) {
            // The removal runs only after the cursor has been closed on both paths.
            this.downloadManager.remove(download.downloadId);
        }
    }


    /**
     * Filters by id, so at most one row comes back. Returns null when no download has that id.
     */
    public DownloadInfo getDownloadById(long downloadId)
    {
        ThreadUtils.logUiThreadWarning(TAG, "getDownload(id): " + downloadId);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = this.downloadManager.query(query);

        DownloadInfo download = null;

        if (cursor.moveToFirst()) {
            download = readDownload(cursor);
        }
        cursor.close();
        return download;
    }



    public final DownloadInfo readDownload(Cursor cursor)
    {
        long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        String remoteUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        String localPath = "";
        try {
            localPath = new URL(localUri).getPath();
        } catch (MalformedURLException ignored) {}


        return new DownloadInfo(downloadId, status, reason, title, localPath, remoteUri, bytesSoFar, totalSize);
    }


    /**
     * Only builds the request; the caller must enqueue it. Wi-Fi is always allowed, and mobile is
     * OR-ed in when allowMobileData is on, which is the default. With allowMobileData false, only
     * NETWORK_WIFI remains. Roaming is off unless enabled. The notification is visible unless
     * showDownloadNotifications is false. The download is kept out of the Downloads UI.
     */
    public final DownloadManager.Request createRequest(String title, Uri destinationUri, String url, boolean scanMedia)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(title)
                .setDescription(this.appName).setDestinationUri(destinationUri);
        PreferenceStore preferences = StoragePaths.prefs;
        DownloadManager.Request configured = request
                .setAllowedNetworkTypes((preferences.getBoolean("allowMobileData", true)
                        ? DownloadManager.Request.NETWORK_MOBILE : 0) | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(preferences.getBoolean("allowRoaming", false))
                .setNotificationVisibility(preferences.getBoolean("showDownloadNotifications", true)
                        ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN)
                .setVisibleInDownloadsUi(false);
        // Media scanning needs both the caller's scanMedia flag and the gallery-update setting.
        if (scanMedia && StoragePaths.shouldUpdateGallery()) {
            configured.allowScanningByMediaScanner();
        }
        return configured;
    }

}
