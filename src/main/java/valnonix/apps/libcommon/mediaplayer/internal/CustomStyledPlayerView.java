/*
 * Extends the ExoPlayer styled view with touch gestures: a horizontal drag seeks in 1000 ms steps,
 * and a vertical drag changes screen brightness on the left half or volume on the right half.
 * onTouchEvent decides whether a gesture is active and passes its events to a
 * GestureDetectorCompat, which calls back into onDown, onScroll and onSingleTapUp on this view.
 * The player, brightness control, snackbar and controller flags are read from static PlayerState
 * fields, and the constructor keeps controllerVisible up to date there. The error message TextView
 * is reused as an on-screen readout for seek offset, brightness level and volume icon. onDown
 * resets the per-gesture state, and ACTION_UP restores the controller timeout and resumes playback
 * that a seek paused.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.media.util.MediaUtils;
import app.base.common.player.gesture.BrightnessControl;
import app.base.common.player.gesture.DelayedHideRunnable;
import app.base.common.player.state.PlayerState;

import valnonix.apps.instavd.R;

public final class CustomStyledPlayerView extends StyledPlayerView implements GestureDetector.OnGestureListener {

  /**
   * Reused as the overlay that shows seek offset, brightness and volume icons during gestures.
   */
  public TextView errorView;

  public enum ScrollAxis { HORIZONTAL, VERTICAL, UNKNOWN }
  /**
   * Fixed by the first scroll that crosses a threshold and kept until the next onDown, so a
   * gesture never switches between seeking and brightness or volume.
   */
  public ScrollAxis scrollAxis = ScrollAxis.UNKNOWN;

  /**
   * Converted from dp to pixels once, when the class loads.
   */
  public static final float EDGE_MARGIN = MediaUtils.dpToPx(24);
  public static final float SCROLL_THRESHOLD = MediaUtils.dpToPx(16);
  public static final float HORIZONTAL_SCROLL_THRESHOLD = MediaUtils.dpToPx(8);

  /**
   * 0 means no scroll yet in this gesture; after that they are kept at 0.0001f instead of 0 so the
   * first-scroll check in onScroll does not fire again.
   */
  public float verticalScrollDistance = 0;
  public float horizontalScrollDistance = 0;

  public final GestureDetectorCompat gestureDetector;
  public boolean touchActive;

  public AudioManager audioManager;
  public boolean volumeAtMax = false;
  public boolean brightnessAtMin = false;

  /**
   * Set when a horizontal gesture starts: the duration and position at that moment, and the offset
   * in ms added by each 1000 ms seek step.
   */
  public long seekDuration, seekStartPosition, seekOffset;
  public boolean resumeAfterSeek;

  public CustomStyledPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    gestureDetector = new GestureDetectorCompat(context, this);
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    errorView = findViewById(R.id.exo_error_message);
    // Publishes controller visibility to PlayerState, where onScroll and onSingleTapUp read it.
    setControllerVisibilityListener((ControllerVisibilityListener) visibility -> PlayerState.controllerVisible = visibility == VISIBLE);
  }

  /**
   * Returns an empty array: the view declares no ad overlay views.
   */
  public View[] getAdOverlayViews() {
    return new View[0];
  }

  public void resetErrorIndicator() {
    errorView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    setHighlight(false);
  }

  public void setHighlight(boolean highlighted) {
    errorView.setBackgroundColor(highlighted ? Color.RED : getResources().getColor(R.color.exo_bottom_bar_background));
  }

  public void setIconVolume(boolean enabled) {
    MediaUtils.setDrawableStart(errorView, enabled ? R.drawable.ic_player_volume_up : R.drawable.ic_player_volume_off);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Resets the distances to 0, the marker onScroll uses to treat its next call as the first of a
    // new gesture.
    verticalScrollDistance = horizontalScrollDistance = 0;
    scrollAxis = ScrollAxis.UNKNOWN;
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) { }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (e1.getY() < EDGE_MARGIN || e1.getX() < EDGE_MARGIN || e1.getY() > getHeight() - EDGE_MARGIN || e1.getX() > getWidth() - EDGE_MARGIN) {
      //  Ignore scroll gestures that start near the view borders
      return false;
    }

    // The first scroll event of a gesture only sets the distances to a nonzero marker, and its
    // distance is dropped.
    if (verticalScrollDistance == 0 || horizontalScrollDistance == 0) {
      horizontalScrollDistance = verticalScrollDistance = 0.0001f;
      return false;
    }

    // Once the axis is horizontal, 8 dp of further drag is enough for another step instead of 16
    // dp; distanceX is positive when the finger moves left.
    if ((scrollAxis == ScrollAxis.HORIZONTAL || scrollAxis == ScrollAxis.UNKNOWN) &&
            (Math.abs(horizontalScrollDistance += distanceX) > SCROLL_THRESHOLD || scrollAxis == ScrollAxis.HORIZONTAL && Math.abs(horizontalScrollDistance) > HORIZONTAL_SCROLL_THRESHOLD)) {

      if (!PlayerState.controllerVisible) {
        //  Setup player controls on scrolling as if SINGLE_TAP was dispatched
        showController();
      }
      // A timeout of 0 keeps the controller from hiding while seeking; ACTION_UP sets it back to
      // 3500 ms.
      setControllerShowTimeoutMs(0);

      // Done once per gesture: playback is paused and marked to resume on release, and the start
      // position and duration are captured.
      if (scrollAxis == ScrollAxis.UNKNOWN) {
        if (PlayerState.player.getPlayWhenReady()) {
          resumeAfterSeek = true;
          PlayerState.player.setPlayWhenReady(false);
        }
        resetErrorIndicator();
        seekStartPosition = PlayerState.player.getCurrentPosition();
        seekOffset = 0;

        ExoPlayer player = PlayerState.player;
        seekDuration = player.getDuration();
      }

      scrollAxis = ScrollAxis.HORIZONTAL;

      if (PlayerState.controllerEnabled) {
        if (horizontalScrollDistance > 0) {
          // A backward step runs only if the target stays at or above 0; from a start of 500 ms,
          // 500 + 0 - 1000 is below 0, so nothing happens.
          if ((seekStartPosition + seekOffset - 1000) >= 0) {
            PlayerState.player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            PlayerState.player.seekTo(seekStartPosition + (seekOffset -= 1000));
          }
        } else {
          PlayerState.player.setSeekParameters(SeekParameters.NEXT_SYNC);
          //  -9223372036854775807 marks an unknown duration
          if (seekDuration == -9223372036854775807L) {
            PlayerState.player.seekTo(seekStartPosition + (seekOffset += 1000));
          } else if ((seekStartPosition + seekOffset + 1000) < seekDuration) {
            PlayerState.player.seekTo(seekStartPosition + (seekOffset += 1000));
          }
        }
        // Shows the offset with a true minus sign when negative and "+" otherwise, so an offset of
        // 0 reads as "+".
        setCustomErrorMessage((seekOffset < 0 ? "\u2212" : "+") + MediaUtils.formatDuration(seekOffset));
        // Resetting to the marker, not 0, means each further step needs its own 8 dp of drag.
        horizontalScrollDistance = 0.0001f;
      }
    }

    // distanceY is positive when the finger moves up, which raises the brightness or volume.
    if ((scrollAxis == ScrollAxis.VERTICAL || scrollAxis == ScrollAxis.UNKNOWN) && (Math.abs(verticalScrollDistance += distanceY) > SCROLL_THRESHOLD)) {
      if (scrollAxis == ScrollAxis.UNKNOWN) {
        // Both flags are taken at the start of the vertical gesture, and they decide whether the
        // edge states can be reached later in it.
        volumeAtMax = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        brightnessAtMin = PlayerState.brightness.level <= 0;
      }
      scrollAxis = ScrollAxis.VERTICAL;

      if (e1.getX() < getWidth() / 2) {
        BrightnessControl brightness = PlayerState.brightness;
        // Levels change by 1 per step and stay within 0..30; -1 can be reached only if the level
        // was already at or below 0 when the gesture began.
        int brightnessLevel = verticalScrollDistance > 0 ? brightness.level + 1 : brightness.level - 1;
        if (brightnessAtMin && brightnessLevel < 0) {
          brightness.level = -1;
        } else if (brightnessLevel >= 0 && brightnessLevel <= 30){
          brightness.level = brightnessLevel;
        }

        //  Level -1 stands for automatic brightness
        if (brightness.level == -1 && brightnessAtMin) {
          brightness.setBrightness(-1f);
        } else if (brightness.level != -1) {
          // Maps the level onto a squared curve: level 0 gives 0.064² ≈ 0.0041, level 15 gives
          // 0.532² ≈ 0.283, and level 30 gives 1.0² = 1.0.
          double x = brightness.level * 0.031200000000000002 + 0.064;
          brightness.setBrightness((float)(x*x));
        }

        if (brightness.level == -1 && brightnessAtMin) {
          MediaUtils.setDrawableStart(errorView, R.drawable.ic_player_brightness_auto);
          setCustomErrorMessage("");
        } else {
          MediaUtils.setDrawableStart(errorView, R.drawable.ic_player_brightness_medium);
          setCustomErrorMessage(" " + PlayerState.brightness.level);
        }
      } else {
        // The right half adjusts volume; volumeAtMax from the gesture start goes along with the
        // direction.
        MediaUtils.adjustVolume(audioManager, this, verticalScrollDistance > 0, volumeAtMax);
      }
      verticalScrollDistance = 0.0001f;
    }

    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) { }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // When the controller is hidden, a tap only shows it; when it is visible and hide-on-touch is
    // set, the tap hides it only if PlayerState.controllerEnabled is true.
    if (!PlayerState.controllerVisible) {
      showController();
      return true;
    }
    if (getControllerHideOnTouch()) {
      if (PlayerState.controllerEnabled) {
        hideController();
      }
      return true;
    }
    return false;
  }

  /**
   * Removed on ACTION_DOWN and posted again 400 ms after ACTION_UP, except after a horizontal
   * seek.
   */
  public Runnable hideControlsRunnable = new DelayedHideRunnable(this);

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        boolean snackbarVisible = false;
        // A visible snackbar is dismissed on touch, and touchActive stays false so the rest of
        // that gesture never reaches the gesture detector.
        BaseTransientBottomBar snackbar = PlayerState.snackbar;
        if (snackbar != null) {
          snackbarVisible = snackbar.isShown();
        }
        if (snackbarVisible) {  //  Snackbar message visible
          PlayerState.snackbar.dismiss();
          touchActive = false;
        } else {
          removeCallbacks(hideControlsRunnable);
          touchActive = true;
        }
        break;

      case MotionEvent.ACTION_UP:
        if (touchActive) {
          if (scrollAxis == ScrollAxis.HORIZONTAL) {
            // A horizontal seek clears the offset readout when the finger lifts.
            setCustomErrorMessage(null);
          } else {
            //  Schedule the delayed runnable again once the touch ends
            postDelayed(hideControlsRunnable, 400);
          }
          if (PlayerState.controllerEnabled) {
            // Restores the automatic hide that onScroll turned off by setting the timeout to 0.
            setControllerShowTimeoutMs(3500);
          }
          // Resumes playback only if a seek in this gesture paused it.
          if (resumeAfterSeek) {
            resumeAfterSeek = false;
            PlayerState.player.setPlayWhenReady(true);
          }
        }
        break;
    }

    if (touchActive) {
      //  Dispatch events directly to the gesture detector
      gestureDetector.onTouchEvent(ev);
    }
    // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture coming
    // to this view.
    return true;
  }
}
