/*
 * Stand-in for the outside library's NotificationFactory: its NotificationBuilder hands on to the
 * framework's android.app.Notification.Builder.
 */
package app.loader;

import android.app.Notification;
import android.content.Context;

public final class NotificationFactory {
    public static class NotificationBuilder extends Notification.Builder {
        public NotificationBuilder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
