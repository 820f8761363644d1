/*
 * Per-activity lifecycle events, each receiving only the activity, combined with the app-level
 * foreground and background events inherited from ForegroundObserver.
 */
package app.lifecycle.observer;

import android.app.Activity;

/**
 * Interface for activity and foreground observer
 */
public interface ActivityObserver extends ForegroundObserver {
    void onActivityCreated(Activity activity);
    void onActivityStarted(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
    void onActivityDestroyed(Activity activity);
}
