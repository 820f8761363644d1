/*
 * Checks that activity lifecycle counts become foreground and background callbacks. The
 * application's static tracker must already hold a TrackerImpl whose listener is the application
 * itself. A second TrackerListener is then given a TrackerImpl around a recording
 * ForegroundObserver. It must report foreground once when activities start, and background only
 * when the last started activity stops.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.lifecycle.adapter.TrackerImpl;
import app.lifecycle.observer.ActivityObserver;
import app.lifecycle.observer.ForegroundObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackerImplTest {

    @Test
    public void foregroundAndBackgroundReachTheApplicationsObserver() {
        // The application registered the tracker and handed itself on through a TrackerImpl.
        boolean applicationObserves = false;
        // The check passes if any observer of the static tracker is a TrackerImpl whose listener
        // is the same object as the application.
        for (ActivityObserver observer : ActivityTracker.listener.observers) {
            applicationObserves |= observer instanceof TrackerImpl
                    && ((TrackerImpl) observer).listener == RuntimeEnvironment.getApplication();
        }
        assertTrue(applicationObserves);

        // A tracker of its own, as the application registers one, so that counts left by other
        // tests in this process don't matter.
        ActivityTracker.TrackerListener tracker = new ActivityTracker.TrackerListener();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        final List<String> events = new ArrayList<>();
        tracker.observers.add(new TrackerImpl(new ForegroundObserver() {
            @Override
            public void onForegrounded() {
                events.add("foreground");
            }

            @Override
            public void onBackgrounded() {
                events.add("background");
            }
        }));
        // Two activities are started. Stopping the first still leaves one started, so only the
        // foreground event is recorded.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(Arrays.asList("foreground"), events);
        second.pause().stop();
        assertEquals(Arrays.asList("foreground", "background"), events);
        // Unregistering stops this tracker from receiving lifecycle callbacks from activities
        // built later in the same process.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
    }
}
