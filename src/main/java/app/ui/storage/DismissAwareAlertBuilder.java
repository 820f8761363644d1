/*
 * Alert dialog builder that installs its own dismiss listener from the constructor. On dismissal
 * it can schedule a keyboard-hiding task for the activity's decor view 100 ms later. It then
 * forwards the event to userDismissListener when one is set.
 */
package app.ui.storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.util.MediaUtils;
import app.keyboard.HideKeyboardTask;
import app.keyboard.KeyboardManager;

public class DismissAwareAlertBuilder extends AlertDialog.Builder {

    public class InternalDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (animateOnDismiss) {
                KeyboardManager keyboardManager = new KeyboardManager(activity);
                View decorView = activity.getWindow().getDecorView();
                Runnable hideKeyboardTask = new HideKeyboardTask(keyboardManager, decorView);

                // Posting with a 100 ms delay runs the task after onDismiss returns, on the looper
                // that MediaUtils provides.
                new Handler(MediaUtils.getOrCreateLooper())
                        .postDelayed(hideKeyboardTask, 100);
            }

            // The caller's listener runs after the internal handling, and only if it is set.
            if (userDismissListener != null) {
                userDismissListener.onDismiss(dialog);
            }
        }
    }

    /**
     * Hook for callers that want dismiss events; null means nothing is forwarded.
     */
    public DialogInterface.OnDismissListener userDismissListener;

    /**
     * False by default, so the keyboard task is skipped unless a caller sets this.
     */
    public boolean animateOnDismiss = false;

    public Activity activity;

    public DismissAwareAlertBuilder(Activity activity) {
        super(activity);

        this.activity = activity;

        // A later setOnDismissListener call on this builder would replace this listener, so
        // forwarding works only through userDismissListener.
        setOnDismissListener(new InternalDismissListener());
    }
}
