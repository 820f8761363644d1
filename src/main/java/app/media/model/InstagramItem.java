/*
 * Models one post as an ordered list of MediaData entries and derives item-wide download state
 * from them. enqueueDownloads hands each unqueued entry to Android's DownloadManager and marks it
 * pending. applyDownloadUpdate later routes each DownloadInfo to the entry whose URL it names.
 * getStatus, getProgress and the is* checks then fold the entries' states into one answer. Every
 * state change on an entry is saved by queuing an UpdateMediaTask on the shared DbOperationQueue.
 */
package app.media.model;

import android.app.DownloadManager;
import android.net.Uri;

import androidx.core.util.Pair;

import app.db.DbOperationQueue;
import app.download.DownloadManagerHelper;
import app.download.model.DownloadInfo;
import app.download.model.DownloadStatus;
import app.log.Logger;
import app.media.task.UpdateMediaTask;

import app.media.util.MediaUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstagramItem implements Serializable {
    public static final String TAG = InstagramItem.class.getSimpleName();
    /**
     * Post ID
     */
    public String id;
    /**
     * Post URL
     */
    public String url;
    /**
     * Post text, optional
     */
    public String text;
    /**
     * Media data associated with this item
     */
    public List<MediaData> mediaList = new ArrayList<>();
    /**
     * Time of last update, in seconds
     */
    public long lastUpdateTime = 0;

    /**
     * Starts with empty strings rather than nulls, so id.hashCode() and getTitle's text.isEmpty()
     * have values to work on; lastUpdateTime stays 0.
     */
    public InstagramItem() {
        id = "";
        url = "";
        text = "";
    }

    public InstagramItem(String id, String url, String text, List<MediaData> mediaList) {
        this.id = id;
        this.url = url;
        this.text = text;
        this.mediaList = mediaList;
        // Stamps creation time in whole seconds by integer division, e.g. 5,999 ms becomes 5.
        this.lastUpdateTime = System.currentTimeMillis() / 1000;
    }

    public void enqueueDownloads() {
        for (MediaData media : mediaList) {
            // Entries that are already pending, running, finished or failed are left alone, so a
            // second call queues nothing new for them.
            if (!media.isNotQueued()) {
                continue;
            }
            // download image only or image + video
            DownloadManagerHelper dmHelper = new DownloadManagerHelper();
            // A video entry needs two requests, one for its poster image and one for the video;
            // only the poster request passes false as the last createRequest argument.
            if (media.hasVideo()) {
                File image = media.getImageFile();

                String imageName = image.getName();
                String imageUrl = media.imageUrl;
                File imageFile = image;
                // The image target comes from getImageFile, which lies in the poster directory for
                // video entries and in the download directory otherwise.
                Uri imageUri = Uri.fromFile(imageFile);

                DownloadManager.Request r = dmHelper.createRequest(imageName, imageUri, imageUrl, false);
                dmHelper.downloadManager.enqueue(r);

                File video = media.getVideoFile();

                String videoName = video.getName();
                String videoUrl = media.videoUrl;
                File videoFile = video;
                Uri videoUri = Uri.fromFile(videoFile);

                r = dmHelper.createRequest(videoName, videoUri, videoUrl, true);
                dmHelper.downloadManager.enqueue(r);
            } else {
                File image = media.getImageFile();

                String imageName = image.getName();
                String imageUrl = media.imageUrl;
                File imageFile = image;
                Uri imageUri = Uri.fromFile(imageFile);

                DownloadManager.Request r = dmHelper.createRequest(imageName, imageUri, imageUrl, true);
                dmHelper.downloadManager.enqueue(r);
            }

            // Both states are set even for image-only entries, where the is* checks ignore
            // videoState. errorCode returns to -1 so applyUpdate records the reason of the next
            // pause or failure.
            media.imageState = DownloadManager.STATUS_PENDING;
            media.videoState = DownloadManager.STATUS_PENDING;
            media.errorCode = -1;

            DbOperationQueue.getInstance().enqueue(new UpdateMediaTask(media));
        }
    }

    /**
     * Throws IndexOutOfBoundsException when mediaList is empty, and so do getTitle and
     * isMultiMedia, which call it.
     */
    public MediaData getFirstMedia() {
        return mediaList.get(0);
    }

    public boolean isCarousel() {
        return getMediaCount() >= 2;
    }

    /**
     * Picks the first entry whose image or video URL equals info.uri, applies the new status to it
     * and queues it for saving; an update that names no entry is only logged.
     */
    public void applyDownloadUpdate(DownloadInfo info) {
        MediaData mWrapper = null;
        for (MediaData item : mediaList) {
            if (item.matchesUrl(info)) {
                mWrapper = item;
                break;
            }
        }
        if (mWrapper != null) {
            mWrapper.applyUpdate(info);
            DbOperationQueue.getInstance().enqueue(new UpdateMediaTask(mWrapper));
        } else {
            Logger.verbose(TAG, "Unknown download, can't find media data, url: " + info.uri);
        }
    }

    public void deleteAllFiles() {
        for (MediaData media : mediaList) {
            media.deleteFiles();
        }
    }

    /**
     * True when every entry is either still unqueued or fully downloaded, so one pending, running,
     * paused or failed entry makes it false; an empty list gives true.
     */
    public boolean isAllFinished() {
        for (MediaData item : mediaList) {
            if (item.isNotQueued() || item.isDownloaded()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public int getMediaCount() {
        return mediaList.size();
    }

    public String getTitle() {
        // With no text, falls back to the first entry's local file name: the video file name for a
        // video entry, else the image file name.
        return text.isEmpty() ? (getFirstMedia().hasVideo() ? getFirstMedia().videoFileName  : getFirstMedia().imageFileName) : text;
    }

    /**
     * Stricter than isAllFinished because unqueued entries count as not downloaded, though an
     * empty list still gives true.
     */
    public boolean isAllDownloaded() {
        for (MediaData item : mediaList) {
            if (!item.isDownloaded()) {
                return false;
            }
        }
        return true;
    }

    public boolean isMultiMedia() {
        // A single entry also counts once it has a known byte total, that is, totalBytes above
        // zero.
        return isCarousel() || getFirstMedia().hasDownloadedBytes();
    }

    public Pair<Long, Long> getProgress() {
        // Byte totals are used only when every entry has totalBytes above zero; one entry without
        // a total switches the whole item to counting finished entries. An empty list keeps the
        // flag true and returns (0, 0).
        boolean isMultiDownloads = true;
        for (MediaData media : mediaList) {
            if (!media.hasDownloadedBytes()) {
                isMultiDownloads = false;
                break;
            }
        }
        boolean useRealProgress = isMultiDownloads;

        if (useRealProgress) {
            long current = 0, total = 0;
            for (MediaData media : mediaList) {
                current += media.downloadedBytes;
                total += media.totalBytes;
            }
            // For example, entries at 300/1000 and 500/500 bytes give (800, 1500).
            return new Pair<>(current, total);
        } else {
            // completed / total
            long completed = 0;
            for (MediaData media : mediaList) {
                if (media.isDownloaded()) {
                    completed += 1;
                }
            }
            // For example, three entries with one downloaded give (1, 3).
            return new Pair<>(completed, (long) getMediaCount());
        }
    }

    public DownloadStatus getStatus() {
        int total = 0;
        int successfullDownloads = 0;
        for (MediaData media : mediaList) {
            int tmpStatus;
            // An image that is unqueued or pending defers to the video state for video entries, so
            // a waiting poster does not hide video progress; once the image has moved on, its own
            // state is used.
            if (media.imageState == 1000 ||
                    media.imageState == DownloadManager.STATUS_PENDING) {
                if (media.isImageOnly())
                    tmpStatus = DownloadManager.STATUS_PENDING;
                else
                    tmpStatus = media.videoState;
            } else {
                tmpStatus = media.imageState;
            }
            DownloadStatus tmpDownload;
            // Unqueued and pending both map to pending; the later checks go in the order
            // downloaded, paused, failed, and they read both image and video states, not only
            // tmpStatus.
            if (tmpStatus == 1000 || tmpStatus == DownloadManager.STATUS_PENDING) {
                tmpDownload = new DownloadStatus(DownloadManager.STATUS_PENDING);
            } else if (media.isDownloaded()) {
                tmpDownload = new DownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else if (media.isPaused()) {
                tmpDownload = new DownloadStatus(DownloadManager.STATUS_PAUSED, media.errorCode);
            } else if (media.hasError()) {
                tmpDownload = new DownloadStatus(DownloadManager.STATUS_FAILED, media.errorCode);
            } else {
                tmpDownload = new DownloadStatus(DownloadManager.STATUS_RUNNING);
            }

            // The first paused or failed entry ends the scan and becomes the item's status,
            // carrying that entry's errorCode.
            if (tmpDownload.isPausedOrFailed()) {
                return tmpDownload;
            }
            if (tmpDownload.statusCode == DownloadManager.STATUS_PENDING) {
                total += 1;
            }
            if (tmpDownload.isSuccessful()) {
                successfullDownloads += 1;
            }
        }

        // For example, two entries, one successful and one pending, give total 1 and
        // successfullDownloads 1; neither equals 2, so the item reports running. An empty list
        // matches the first case and reports pending.
        if (total == getMediaCount()) {
            return new DownloadStatus(DownloadManager.STATUS_PENDING);
        } else if (successfullDownloads == getMediaCount()) {
            return new DownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            return new DownloadStatus(DownloadManager.STATUS_RUNNING);
        }
    }

    @Override
    public int hashCode() {
        // Hashes id alone; equals also compares id, together with url, text, the media list and
        // the update time.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class comparison means an instance of a subclass never equals an
        // InstagramItem.
        if (obj == null || obj.getClass() != InstagramItem.class) {
            return false;
        }
        InstagramItem other = (InstagramItem) obj;
        return MediaUtils.equalsSafe(this.id, other.id)
                && MediaUtils.equalsSafe(this.url, other.url)
                && MediaUtils.equalsSafe(this.text, other.text)
                && MediaUtils.equalsSafe(this.mediaList, other.mediaList)
                && MediaUtils.equalsSafe(this.lastUpdateTime, other.lastUpdateTime);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(4096);

        sb.append("Instagram Item:\n");
        sb.append("id: ").append(id).append("\n");
        sb.append("url: ").append(url).append("\n");
        sb.append("text: ").append(text).append("\n");
        sb.append("last update time: ").append(lastUpdateTime).append("\n");
        // Appends the list's own string form, which includes each entry's MediaData.toString
        // block.
        sb.append(mediaList).append("\n");

        String res = sb.toString();
        return res;
    }
}
