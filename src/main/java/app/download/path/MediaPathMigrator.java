/*
 * Rewrites stored media file names in the database according to rules supplied by subclasses.
 * migrateMediaPaths reads every media_data row into MediaData objects, then for each one picks the
 * video file name when the item has video and otherwise the image file name, asks needsConversion
 * whether to rewrite it, applies convertPath and queues an update. Subclasses decide both the test
 * and the rewrite.
 */
package app.download.path;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import app.db.DbOperationQueue;
import app.history.db.MediaDaoImpl;
import app.media.model.MediaData;
import app.media.task.UpdateMediaTask;
import app.storage.DirectoryCoder;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.instavd.db.AppDatabase;

public abstract class MediaPathMigrator extends DirectoryCoder.NoOpCallback {
    public PathConfig config;

    public abstract String convertPath(String input);

    public abstract boolean needsConversion(String input);

    public MediaPathMigrator(PathConfig config) {
        this.config = config;
    }

    // Reads all stored media items and saves those whose file name needs converting.
    public void migrateMediaPaths() {
        // The cast exposes the DAO's db so a raw query can be run directly.
        MediaDaoImpl dao = (MediaDaoImpl) AppDatabase.getInstance().getMediaDataDao();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM media_data", 0);
        Cursor cursor = dao.db.query(query, null);
        List<MediaData> entries;
        try {
            // getColumnIndexOrThrow throws if a column is absent; the finally block still closes
            // the cursor and releases the query.
            int imageUrlIndex = cursor.getColumnIndexOrThrow("image_url");
            int imageFileNameIndex = cursor.getColumnIndexOrThrow("image_file_name");
            int videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
            int videoFileNameIndex = cursor.getColumnIndexOrThrow("video_file_name");
            int imageDownloadStatusIndex = cursor.getColumnIndexOrThrow("image_download_status");
            int videoDownloadStatusIndex = cursor.getColumnIndexOrThrow("video_download_status");
            int downloadErrorReasonIndex = cursor.getColumnIndexOrThrow("download_error_reason");
            int downloadsDownloadedIndex = cursor.getColumnIndexOrThrow("downloads_downloaded");
            int downloadsSizeIndex = cursor.getColumnIndexOrThrow("downloads_size");
            int historyItemIdIndex = cursor.getColumnIndexOrThrow("history_item_id");
            entries = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                MediaData item = new MediaData();
                item.imageUrl = cursor.getString(imageUrlIndex);
                item.imageFileName = cursor.getString(imageFileNameIndex);
                item.videoUrl = cursor.getString(videoUrlIndex);
                item.videoFileName = cursor.getString(videoFileNameIndex);
                item.imageState = cursor.getInt(imageDownloadStatusIndex);
                item.videoState = cursor.getInt(videoDownloadStatusIndex);
                item.errorCode = cursor.getInt(downloadErrorReasonIndex);
                item.downloadedBytes = cursor.getLong(downloadsDownloadedIndex);
                item.totalBytes = cursor.getLong(downloadsSizeIndex);
                item.id = cursor.getString(historyItemIdIndex);
                entries.add(item);
            }
        } finally {
            // Releasing in finally returns the query to Room's pool and frees the cursor even when
            // reading fails.
            cursor.close();
            query.release();
        }

        for (MediaData item : entries) {
            // Only one name per item is examined and changed: an item with video keeps its image
            // file name untouched.
            String targetPath = item.hasVideo() ? item.videoFileName : item.imageFileName;

            if (!this.needsConversion(targetPath)) {
                continue;
            }

            String newPath = this.convertPath(targetPath);

            if (item.hasVideo()) {
                item.videoFileName = newPath;
            } else {
                item.imageFileName = newPath;
            }

            // Updates are queued rather than written here, so the rows may not yet be changed when
            // this method returns; items needing no change are never queued.
            DbOperationQueue.getInstance().enqueue(new UpdateMediaTask(item));
        }
    }
}
