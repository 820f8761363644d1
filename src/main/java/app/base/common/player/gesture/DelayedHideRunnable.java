/*
 * Holds one player view and, each time it runs, first hides the controller and then clears the
 * label. No state is kept between runs.
 */
package app.base.common.player.gesture;

import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;

/**
 * Hides the player view's controller and clears the gesture label; posted with a delay once a
 * touch ends.
 */
public class DelayedHideRunnable implements Runnable {
    public final CustomStyledPlayerView view;

    public DelayedHideRunnable(CustomStyledPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hideController();
        // Null clears the gesture label (brightness or volume level).
        view.setCustomErrorMessage(null);
    }
}
