/*
 * Implements every activity lifecycle callback with an empty body, so subclasses override only the
 * ones they need. onActivitySaveInstanceState stays empty here, and the tracker listener does not
 * override it.
 */
package app.lifecycle.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Adapter with empty lifecycle callbacks
 */
public class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
