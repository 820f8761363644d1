package app.notify;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class OreoNotifications {
    public static boolean enabled;

    /**
     * Holds the request id, the flags and the PendingIntent for one notification, stored exactly
     * as passed in.
     */
    public static class NotificationSpec {
        public int requestId;
        public int flags;
        public PendingIntent intent;

        public NotificationSpec(int requestId, int flags, PendingIntent intent) {
            this.requestId = requestId;
            this.flags = flags;
            this.intent = intent;
        }
    }

}
