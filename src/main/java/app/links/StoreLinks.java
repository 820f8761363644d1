package app.links;

import app.media.util.MediaUtils;

/**
 * Play Store links to other apps
 */
public class StoreLinks {

    /**
     * Reads MediaUtils.application when the class is first loaded, so it must be set before any
     * link is used; the suffix starts with '&' because it follows the id parameter.
     */
    public final static String utmSource = "&utm_source=" + MediaUtils.application.getPackageName();

    public final static String vdStoreUrl = "https://play.google.com/store/apps/details?id=com.example.downloader" + utmSource;

    public final static String torrentStoreUrl = "https://play.google.com/store/apps/details?id=com.example.torrentclient" + utmSource;

    public final static String targetCamStoreUrl = "https://play.google.com/store/apps/details?id=com.example.cammonitor" + utmSource;
}
