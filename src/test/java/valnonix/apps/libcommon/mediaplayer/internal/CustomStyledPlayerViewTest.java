/*
 * Robolectric tests for CustomStyledPlayerView's touch gestures. Horizontal drags seek the player,
 * vertical drags on the left half step the window brightness, and vertical drags on the right half
 * step the music volume. Each step shows its value in exo_error_message, which hides 400 ms after
 * the drag. Drags that start at the border do nothing, and a touch while a snackbar shows only
 * dismisses it. host() must run first in each test because the view reads the shared static fields
 * of PlayerState, which host fills with the player, a BrightnessControl and a null snackbar.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.base.common.player.gesture.BrightnessControl;
import app.base.common.player.state.PlayerState;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.snackbar.Snackbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class CustomStyledPlayerViewTest {

    CustomStyledPlayerView view;
    Activity activity;

    /**
     * Clearing the snackbar keeps one left by an earlier test from swallowing this test's touches.
     */
    void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CustomStyledPlayerView(activity, null);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ExoPlayer player = new ExoPlayer.Builder(activity).build();
        view.setPlayer(player);
        PlayerState.player = player;
        PlayerState.brightness = new BrightnessControl(activity);
        PlayerState.snackbar = null;
    }

    /** A drag from (x, y), as fractions of the view's size, in steps of (dx, dy) pixels. */
    void drag(float xf, float yf, float dx, float dy, int steps) {
        // Move events come 20 ms apart, and the up event follows 20 ms after the last move at its
        // position. For example, drag(0.5f, 0.5f, -20, 0, 2) goes from the centre 20 px left, then
        // 40 px left.
        float x = view.getWidth() * xf;
        float y = view.getHeight() * yf;
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(down, down + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
    }

    /**
     * The view reuses its error message text to show the seek offset or the brightness or volume
     * level.
     */
    String message() {
        return ((TextView) view.findViewById(R.id.exo_error_message)).getText().toString();
    }

    @Test
    public void dragsSeekAndSetBrightnessAndVolume() {
        host();
        // The first move passes the touch slop, the next ones step 1000 ms each to the right.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + 20 * i, y, 0));
        }
        // Of three 20 px moves, the first only passes the slop and the other two seek 1000 ms
        // each, giving 2000 shown as "+00:02".
        assertEquals(2000, PlayerState.player.getCurrentPosition());
        assertEquals("+00:02", message());
        view.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + 60, y, 0));

        // Leftwards seeks back.
        drag(0.5f, 0.5f, -20, 0, 2);
        // Two moves left: the first passes the slop, the second seeks back 1000 ms, from 2000 to
        // 1000.
        assertEquals(1000, PlayerState.player.getCurrentPosition());

        // Upwards on the left half: brightness level 0, 1, ...
        drag(0.25f, 0.7f, 0, -20, 3);
        // Three moves up on the left: after the slop the level steps twice and ends at 1, shown as
        // " 1".
        assertEquals(1, PlayerState.brightness.level);
        assertEquals(" 1", message());
        // Level 1 becomes a window brightness of (0.0312 + 0.064) squared, about 0.00906, checked
        // to within 0.0001.
        float expected = (float) Math.pow(0.0312 + 0.064, 2);
        assertEquals(expected, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        // Downwards on the right half: the music volume drops by a step.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, two moves down on the right give one step past the slop, so the volume
        // ends at 4, shown as " 4".
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        drag(0.75f, 0.3f, 0, 20, 2);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(" 4", message());

        // 400 ms after the drag the level leaves the screen; brightness and volume stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The label hides after 400 ms, while the brightness level and the volume keep their
        // values.
        assertEquals(View.GONE, view.findViewById(R.id.exo_error_message).getVisibility());
        assertEquals(1, PlayerState.brightness.level);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void edgesSnackbarAndAutomaticBrightness() {
        host();
        // A drag that starts at the border is not a gesture.
        drag(0.01f, 0.5f, 20, 0, 3);
        // The drag starts at 1% of the width with the same moves that seek elsewhere, and the
        // position stays 0.
        assertEquals(0, PlayerState.player.getCurrentPosition());

        // A touch while a message shows only dismisses the message.
        PlayerState.snackbar = Snackbar.make(view, "message", Snackbar.LENGTH_INDEFINITE);
        // LENGTH_INDEFINITE means only the touch can hide it. Idling 1 s lets the hide finish
        // before isShown is read, and the position staying 0 shows the drag did not also seek.
        PlayerState.snackbar.show();
        assertTrue(PlayerState.snackbar.isShown());
        drag(0.5f, 0.5f, 20, 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(PlayerState.snackbar.isShown());
        assertEquals(0, PlayerState.player.getCurrentPosition());

        // Below the darkest level the system's brightness takes over.
        PlayerState.brightness.level = 0;
        // From level 0, one step down on the left gives -1. The window then gets
        // BRIGHTNESS_OVERRIDE_NONE, so the system setting applies, and the label is empty.
        drag(0.25f, 0.3f, 0, 20, 2);
        assertEquals(-1, PlayerState.brightness.level);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("", message());
    }
}
