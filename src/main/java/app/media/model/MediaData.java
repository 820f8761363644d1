/*
 * Holds one downloadable entry of a post: an image URL, an optional video URL, the local file
 * names derived from them, a download state for each file, and byte counters. The 1000 sentinel
 * set by resetState marks a file not yet handed to the download manager. Other state values are
 * DownloadManager status codes written in by applyUpdate. The is* and has* predicates read
 * imageState and videoState together and ignore videoState when there is no video. InstagramItem
 * combines those predicates across its entries.
 */
package app.media.model;

import android.app.DownloadManager;

import app.db.DbOperationQueue;
import app.download.DownloadManagerHelper;
import app.download.model.DownloadInfo;
import app.media.task.UpdateMediaTask;
import app.storage.StoragePaths;
import app.threading.ThreadUtils;

import app.media.util.MediaUtils;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaData implements Serializable {
    public static final String TAG = MediaData.class.getSimpleName();
    /**
     * Local filename of image
     */
    public String imageFileName;
    /**
     * Image URL
     */
    public String imageUrl;
    /**
     * Local filename of video (in downloads directory)
     */
    public String videoFileName;
    /**
     * Video URL
     */
    public String videoUrl;
    /**
     * Download state of image
     */
    public int imageState;
    /**
     * Download state of video
     */
    public int videoState;
    /**
     * Error code (if any) occured on download
     */
    public int errorCode;
    /**
     * Byte counters read by hasDownloadedBytes and InstagramItem.getProgress; resetState zeroes
     * them, and equals and toString leave them out.
     */
    public long downloadedBytes;
    public long totalBytes;
    public String id;

    public MediaData() {
        imageUrl = "";
        imageFileName = "";
        videoUrl = "";
        videoFileName = "";
        id = "";
        resetState();
    }

    public MediaData(String id, String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.id = id;

        // Both file names share one base, the hexadecimal MD5 of the image URL's bytes in the
        // default charset. BigInteger drops leading zeros, so the base can be shorter than 32
        // digits. If MD5 is unavailable, the raw image URL stays as the base.
        String baseFileName = imageUrl;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] messageDigestMD5 = messageDigest.digest(imageUrl.getBytes());
            BigInteger bigInt = new BigInteger(1, messageDigestMD5);
            baseFileName = bigInt.toString(16);
        } catch (NoSuchAlgorithmException exception) {
        }

        // The video name is set only when a video URL exists; otherwise this constructor leaves
        // videoFileName null.
        if (hasVideo()) {
            String video = MediaUtils.extractFileName(this.videoUrl);
            // Whatever extractFileName returns is appended after a dot; an empty result falls back
            // to .mp4, and likewise to .jpg for the image below.
            if (video.isEmpty()) {
                video = ".mp4";
            } else {
                video = "." + video;
            }
            this.videoFileName = baseFileName + video;
        }

        String image = MediaUtils.extractFileName(this.imageUrl);
        if (image.isEmpty()) {
            image = ".jpg";
        } else {
            image = "." + image;
        }
        this.imageFileName = baseFileName + image;

        resetState();
    }

    public File getPrimaryFile() {
        return hasVideo() ? getVideoFile() : getImageFile();
    }

    public File getImageFile() {
        // A video entry's image is its poster and is kept in the poster directory, while an
        // image-only entry's image is the download itself and goes to the download directory.
        String posterDir = hasVideo() ? StoragePaths.getPosterDirectory() : StoragePaths.getDownloadDirectory();
        File imgFile = new File(posterDir, imageFileName);
        return imgFile;
    }

    public File getVideoFile() {
        String downloadDir = StoragePaths.getDownloadDirectory();
        File videoFile = new File(downloadDir, videoFileName);
        return videoFile;
    }

    public boolean hasVideo() {
        // Null and empty video URLs both mean image-only.
        return videoUrl != null && videoUrl.length() > 0;
    }

    public boolean hasDownloadedBytes() {
        return totalBytes > 0;
    }

    public boolean isPaused() {
        return imageState == DownloadManager.STATUS_PAUSED
                || (hasVideo() && videoState == DownloadManager.STATUS_PAUSED);
    }

    public boolean isNotQueued() {
        // For example, an image-only entry with imageState 1000 is unqueued whatever videoState
        // holds, while a video entry needs both at 1000.
        return imageState == 1000 && (isImageOnly() || videoState == 1000);
    }

    public boolean isDownloaded() {
        return imageState == DownloadManager.STATUS_SUCCESSFUL && (isImageOnly() || videoState == DownloadManager.STATUS_SUCCESSFUL);
    }

    public boolean isImageOnly() {
        return !hasVideo();
    }

    public boolean hasError() {
        return imageState == DownloadManager.STATUS_FAILED
                || (hasVideo() && videoState == DownloadManager.STATUS_FAILED);
    }

    public boolean matchesImageUrl(DownloadInfo info) {
        return imageUrl.equals(info.uri);
    }

    public boolean matchesVideoUrl(DownloadInfo info) {
        return hasVideo() && videoUrl.equals(info.uri);
    }

    public boolean matchesUrl(DownloadInfo info) {
        if (imageUrl.equals(info.uri)) {
            return true;
        } else if (matchesVideoUrl(info)) {
            return true;
        }
        return false;
    }

    public final boolean matchesAnyUrl(DownloadInfo[] infos) {
        // Checks at most the first two slots and returns false when either non-null entry fails
        // matchesUrl; an empty array or null slots give true.
        if (infos.length > 0 && infos[0] != null && !matchesUrl(infos[0])) {
            return false;
        }
        if (infos.length > 1 && infos[1] != null && !matchesUrl(infos[1])) {
            return false;
        }
        return true;
    }

    public final void resetState() {
        // 1000 marks a download that was not queued yet
        imageState = 1000;
        videoState = 1000;
        errorCode = -1;
        downloadedBytes = 0;
        totalBytes = 0;
    }

    public void deleteFiles() {
        DownloadManagerHelper dm = new DownloadManagerHelper();
        // Download-manager entries are removed by URL first; then the state is reset and saved,
        // and only after that are the local files deleted.
        if (hasVideo()) {
            dm.removeDownloadByUrl(imageUrl);
            dm.removeDownloadByUrl(videoUrl);
        } else {
            dm.removeDownloadByUrl(imageUrl);
        }

        resetState();
        DbOperationQueue.getInstance().enqueue(new UpdateMediaTask(this));

        ThreadUtils.logUiThreadWarning(TAG, "deleteFiles");

        getImageFile().delete();
        if (hasVideo()) {
            getVideoFile().delete();
        }
    }

    public final void applyUpdate(DownloadInfo update) {
        if (matchesUrl(update)) {
            // The image URL wins when it matches, so an update reaches videoState only when the
            // image URL differs from update.uri.
            if (imageUrl.equals(update.uri)) {
                imageState = update.status.statusCode;
            } else {
                videoState = update.status.statusCode;
            }
            // Only the first pause or failure reason is kept: once errorCode leaves -1, later
            // reasons are ignored until resetState or enqueueDownloads sets it back. For example,
            // a pause with reason A followed by a failure with reason B keeps A.
            boolean doErrorReason = errorCode == -1
                    && (update.status.isPaused() || update.status.isFailed());
            if (doErrorReason) {
                errorCode = update.status.reasonCode;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes imageUrl, which equals also compares.
        return imageUrl.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != MediaData.class) {
            return false;
        }
        MediaData other = (MediaData) obj;
        return MediaUtils.equalsSafe(this.imageUrl, other.imageUrl)
                && MediaUtils.equalsSafe(this.imageFileName, other.imageFileName)
                && MediaUtils.equalsSafe(this.videoUrl, other.videoUrl)
                && MediaUtils.equalsSafe(this.videoFileName, other.videoFileName)
                && MediaUtils.equalsSafe(this.imageState, other.imageState)
                && MediaUtils.equalsSafe(this.videoState, other.videoState)
                && MediaUtils.equalsSafe(this.errorCode, other.errorCode)
                && MediaUtils.equalsSafe(this.id, other.id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(4096);

        sb.append("Media data:\n");
        sb.append("image filename: ").append(imageFileName).append("\n");
        sb.append("image url: ").append(imageUrl).append("\n");

        if (hasVideo()) {
            sb.append("video filename: ").append(videoFileName).append("\n");
            sb.append("video url: ").append(videoUrl).append("\n");
        }

        sb.append("image download state: ").append(imageState).append("\n");
        // Prints videoState even for image-only entries.
        sb.append("video download state: ").append(videoState).append("\n");

        if (hasError()) {
            sb.append("error reason: ").append(errorCode).append("\n");
        }

        String res = sb.toString();
        return res;
    }
}
