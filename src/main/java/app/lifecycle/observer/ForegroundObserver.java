package app.lifecycle.observer;

/**
 * Interface for app foreground/background events
 */
public interface ForegroundObserver {
    /**
     * Called when the first activity starts and when the last one stops.
     */
    void onForegrounded();
    void onBackgrounded();
}
