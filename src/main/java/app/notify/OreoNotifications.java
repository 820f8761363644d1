package app.notify;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class OreoNotifications {
    public static boolean enabled;

    /**
     * Holds the icon, the title string and the PendingIntent for one notification action, stored
     * exactly as passed in.
     */
    public static class NotificationSpec {
        public int iconRes;
        public int titleRes;
        public PendingIntent intent;

        public NotificationSpec(int iconRes, int titleRes, PendingIntent intent) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.intent = intent;
        }
    }

}
