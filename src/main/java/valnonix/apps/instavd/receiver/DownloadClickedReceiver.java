/*
 * Opens MasterActivity when the user taps a notification from the system DownloadManager, and
 * ignores any other broadcast action.
 */
package valnonix.apps.instavd.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

import valnonix.apps.instavd.activity.MasterActivity;

public class DownloadClickedReceiver extends BroadcastReceiver {
    public static final String TAG = DownloadClickedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The null check comes first because a broadcast may arrive with no action, and
            // calling equals on it would throw.
            if (intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                Logger.info(TAG, "Download notification clicked, opening history view");
                //  Reading a static field makes sure MasterActivity's class is initialized
                int state = MasterActivity.state;
                // The receiver's context is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, MasterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception ex) {
            // Exceptions from starting the activity are logged here instead of escaping onReceive.
            Logger.error(TAG, "Can't open history because of exception", ex);
        }
    }
}
