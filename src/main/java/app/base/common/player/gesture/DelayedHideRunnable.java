package app.base.common.player.gesture;

import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;

/**
 * Hides the player view's controller; posted with a delay once a touch ends.
 */
public class DelayedHideRunnable implements Runnable {
    public final CustomStyledPlayerView view;

    public DelayedHideRunnable(CustomStyledPlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hideController();
    }
}
