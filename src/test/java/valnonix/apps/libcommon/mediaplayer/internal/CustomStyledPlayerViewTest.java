package valnonix.apps.libcommon.mediaplayer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.base.common.player.gesture.BrightnessControl;
import app.base.common.player.state.PlayerState;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class CustomStyledPlayerViewTest {

    CustomStyledPlayerView view;
    Activity activity;

    void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CustomStyledPlayerView(activity, null);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 600);
        ExoPlayer player = new ExoPlayer.Builder(activity).build();
        view.setPlayer(player);
        PlayerState.player = player;
        PlayerState.brightness = new BrightnessControl(activity);
    }

    /** A drag from (x, y) in steps of (dx, dy). */
    void drag(float x, float y, float dx, float dy, int steps) {
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(down, down + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
    }

    String message() {
        return ((TextView) view.findViewById(R.id.exo_error_message)).getText().toString();
    }

    @Test
    public void dragsSeekAndSetBrightnessAndVolume() {
        host();
        // The first move passes the touch slop, the next ones step 1000 ms each to the right.
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int i = 1; i <= 3; i++) {
            view.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 500 + 20 * i, 300, 0));
        }
        assertEquals(2000, PlayerState.player.getCurrentPosition());
        assertEquals("+00:02", message());
        view.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 560, 300, 0));

        // Leftwards seeks back.
        drag(500, 300, -20, 0, 2);
        assertEquals(1000, PlayerState.player.getCurrentPosition());

        // Upwards on the left half: brightness level 0, 1, ...
        drag(200, 400, 0, -20, 3);
        assertEquals(1, PlayerState.brightness.level);
        assertEquals(" 1", message());
        float expected = (float) Math.pow(0.0312 + 0.064, 2);
        assertEquals(expected, activity.getWindow().getAttributes().screenBrightness, 0.0001f);

        // Downwards on the right half: the music volume drops by a step.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        drag(800, 200, 0, 20, 2);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(" 4", message());
    }
}
