/*
 * Static fields are the single shared state of the player screen. Nothing here resets them, so
 * each value stays until the next screen writes it. Readers must allow null for player,
 * brightness, snackbar and loudnessEnhancer until the host sets them.
 */
package app.base.common.player.state;

import android.media.audiofx.LoudnessEnhancer;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.snackbar.Snackbar;

import app.base.common.player.gesture.BrightnessControl;

/**
 * State of the one player screen, shared by CustomStyledPlayerView and MediaUtils. The hosting
 * screen sets player and brightness (and, when it has them, snackbar and loudnessEnhancer).
 */
public class PlayerState {
    public static ExoPlayer player;
    public static BrightnessControl brightness;
    public static Snackbar snackbar;
    public static LoudnessEnhancer loudnessEnhancer;
    // Boost steps above the maximum stream volume, 0 to 10.
    public static int volumeBoost = 0;
    // Kept up to date by CustomStyledPlayerView's controller visibility listener.
    public static boolean controllerVisible = false;
    // The player view's controller is in use, as it is by default.
    public static boolean controllerEnabled = true;
}
