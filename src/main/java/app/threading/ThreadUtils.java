/*
 * Detects whether code runs on the main looper's thread and logs a debug warning when a named
 * operation is called there.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import app.log.Logger;

/**
 * Various threading related utility methods
 */
public class ThreadUtils {

    static {
        new Handler(Looper.getMainLooper());
    }


    public static void logUiThreadWarning(final String LG, String operation) {
        if (isOnMainThread()) {
            Logger.debug(LG, "!!! " + operation + " called from UI thread, this may cause poor UI performance !!!");
        }
    }

    public static boolean isOnMainThread() {
        // Compares the main looper's thread with the current thread by identity.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
