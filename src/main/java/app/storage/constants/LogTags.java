/*
 * Holds the Storage log tag used by storage warnings.
 */
package app.storage.constants;

public class LogTags {
    public static final String TAG;

    static {
        TAG = "Storage";
    }
}
