/*
 * Holds only the log tag, which is the simple class name.
 */
package app.base.common.url;

/**
 * URL helpers; the app's URL work is in MediaUtils, and this class holds the log tag of that work.
 */
public class UrlUtils {
    public static final String TAG = UrlUtils.class.getSimpleName();
}
