/*
 * Snapshot of one DownloadManager row. It holds the id, a DownloadStatus built from the status and
 * reason codes, the title, the local path, the remote URI and the byte progress. Values are set at
 * construction and are not refreshed from the system afterwards. equals compares every field while
 * hashCode uses uri alone, which stays consistent because equal objects always share uri.
 */
package app.download.model;

import app.media.util.MediaUtils;

public class DownloadInfo {

    public long downloadId;
    public DownloadStatus status;
    public String title;
    public String localPath;
    public String uri;
    public long totalSize;
    public long bytesSoFar;


    /**
     * bytesSoFar comes before totalSize in the parameter list, which is the reverse of the field
     * order. Status and reason are combined into a single DownloadStatus.
     */
    public DownloadInfo(long downloadId, int status, int reason, String title, String localPath, String uri,
                        long bytesSoFar, long totalSize)
    {
        this.downloadId = downloadId;
        this.status = new DownloadStatus(status, reason);
        this.title = title;
        this.localPath = localPath;
        this.uri = uri;
        this.totalSize = totalSize;
        this.bytesSoFar = bytesSoFar;
    }


    @Override
    public int hashCode() {
        // Hashing needs uri to be non-null, since uri.hashCode() is called directly.
        return uri.hashCode();
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        DownloadInfo that = (DownloadInfo) obj;
        return MediaUtils.equalsSafe(this.downloadId, that.downloadId)
                && MediaUtils.equalsSafe(this.status, that.status)
                && MediaUtils.equalsSafe(this.title, that.title)
                && MediaUtils.equalsSafe(this.localPath, that.localPath)
                && MediaUtils.equalsSafe(this.uri, that.uri)
                && MediaUtils.equalsSafe(this.totalSize, that.totalSize)
                && MediaUtils.equalsSafe(this.bytesSoFar, that.bytesSoFar);
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(4096);
        b.append("Download");
        b.append(" id: ").append(this.downloadId);
        b.append(", progress: [").append(this.bytesSoFar).append(", ").append(this.totalSize).append("]");
        // Appended with no separator. A status of 8 with reason 0 makes the text read
        // "...]download status: { 8, 0 }".
        b.append(this.status);
        b.append(", path: ").append(this.localPath);
        b.append(", url: ").append(this.uri);
        return b.toString();
    }

}
