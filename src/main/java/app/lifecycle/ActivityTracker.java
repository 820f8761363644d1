/*
 * Relays activity lifecycle callbacks to a list of observers and derives app foreground and
 * background events from them. TrackerListener receives each lifecycle callback and forwards it to
 * every observer in list order. It also counts activities that have started but not yet stopped.
 * The count moving from zero to one signals foreground, and from one to zero signals background.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import app.lifecycle.adapter.ActivityCallbacksAdapter;
import app.lifecycle.observer.ActivityObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Track app lifecycle to update state for observers
 */
public class ActivityTracker {

    public static TrackerListener listener;


    /**
     * Listens to foreground and activity changes
     */
    public static class TrackerListener extends ActivityCallbacksAdapter {

        public List<ActivityObserver> observers = new ArrayList<>();
        /**
         * Number of activities started but not yet stopped. Example: A starts (1, foregrounded), B
         * starts (2), A stops (1), B stops (0, backgrounded), so moving between the app's own
         * activities raises no event.
         */
        public int startedCount = 0;

        public TrackerListener() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            for (ActivityObserver obs : observers) {
                obs.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityObserver obs : observers) {
                obs.onActivityStarted(activity);
            }
            // Per-activity callbacks go out before the foreground event, so observers see the
            // started activity first.
            startedCount++;
            if (startedCount == 1) {
                for (ActivityObserver obs : observers) {
                    obs.onForegrounded();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityObserver obs : observers) {
                obs.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityObserver obs : observers) {
                obs.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityObserver obs : observers) {
                obs.onActivityStopped(activity);
            }
            startedCount--;
            if (startedCount == 0) {
                for (ActivityObserver obs : observers) {
                    obs.onBackgrounded();
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityObserver obs : observers) {
                obs.onActivityDestroyed(activity);
            }
        }
    }

}
