/*
 * Pairs a DownloadManager status code with its reason code. The state predicates look only at
 * statusCode. reasonCode matters only for equality, hashing and the text form. Two instances are
 * equal only when both codes match.
 */
package app.download.model;

import android.app.DownloadManager;

import app.media.util.MediaUtils;

import java.util.Arrays;

public class DownloadStatus {

    public int statusCode;
    public int reasonCode;



    /**
     * reasonCode defaults to 0 when only a status is known.
     */
    public DownloadStatus(int statusCode) {
        this.statusCode = statusCode;
        this.reasonCode = 0;
    }



    public boolean isSuccessful() {
        return this.statusCode == DownloadManager.STATUS_SUCCESSFUL;
    }



    public boolean isFailed() {
        return this.statusCode == DownloadManager.STATUS_FAILED;
    }


    public boolean isPaused() {
        return this.statusCode == DownloadManager.STATUS_PAUSED;
    }


    /**
     * True for STATUS_PAUSED or STATUS_FAILED. Pending, running and successful codes all return
     * false.
     */
    public boolean isPausedOrFailed() {
        return isPaused() || isFailed();
    }


    public DownloadStatus(int statusCode, int reasonCode) {
        this.statusCode = statusCode;
        this.reasonCode = reasonCode;
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { this.statusCode, this.reasonCode });
    }

    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DownloadStatus that = (DownloadStatus) obj;
        return MediaUtils.equalsSafe(this.statusCode, that.statusCode)
            && MediaUtils.equalsSafe(this.reasonCode, that.reasonCode);
    }



    @Override
    public String toString() {
        // For status 4 and reason 2, this produces "download status: { 4, 2 }".
        StringBuilder b = new StringBuilder(128);
        b.append("download status: ").append('{').append(' ');
        b.append(this.statusCode).append(", ").append(this.reasonCode);
        b.append(' ').append('}');
        return b.toString();
    }
    
}
