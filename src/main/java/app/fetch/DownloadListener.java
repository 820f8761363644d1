package app.fetch;

/**
 * The party that started a page fetch; PageFetchTask keeps it as its callback.
 */
public interface DownloadListener {
}
