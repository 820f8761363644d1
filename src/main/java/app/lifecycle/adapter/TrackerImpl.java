/*
 * Adapter from the ActivityObserver callbacks to a ForegroundObserver. Only onForegrounded and
 * onBackgrounded are forwarded, one call each, to the single listener given at construction. The
 * six per-activity callbacks are left empty, so only the app-wide change reaches the listener.
 */
package app.lifecycle.adapter;

import android.app.Activity;

import app.lifecycle.observer.ActivityObserver;
import app.lifecycle.observer.ForegroundObserver;

/**
 * Passes ActivityTracker's foreground and background changes on to one ForegroundObserver; the
 * activity steps are not passed on.
 */
public class TrackerImpl implements ActivityObserver {

    public final ForegroundObserver listener;

    public TrackerImpl(ForegroundObserver listener) {
        this.listener = listener;
    }

    @Override
    public void onForegrounded() {
        // Forwarded on the calling thread; no thread switch is made.
        listener.onForegrounded();
    }

    @Override
    public void onBackgrounded() {
        listener.onBackgrounded();
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
