/*
 * Holds a level for the player screen and writes a brightness value into the activity window's
 * layout params.
 */
package app.base.common.player.gesture;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window brightness of the player screen. The level runs from 0 to 30; -1 is automatic.
 */
public class BrightnessControl {
    public final Activity activity;
    public int level = -1;

    public BrightnessControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the window's screenBrightness: 0 to 1, or -1 (BRIGHTNESS_OVERRIDE_NONE) for the
     * system's own brightness.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        // The params are fetched, changed and set back, because the window applies a change only
        // through setAttributes.
        activity.getWindow().setAttributes(params);
    }
}
