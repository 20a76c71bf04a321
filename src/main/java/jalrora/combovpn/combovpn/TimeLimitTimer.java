/*
 * Counts the session's time limit down in one-second ticks, copying each remainder into
 * AppVpnService.remainingMillis and broadcasting it so a later extension or restart resumes from
 * the last tick. Once 240,000 ms or less remain, it posts a high-importance notification once per
 * countdown. When time runs out it stops the connection without marking it failed.
 */
package jalrora.combovpn.combovpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;

import app.loader.NotificationFactory;

final class TimeLimitTimer extends CountDownTimer {
    private AppVpnService.VpnBinder binder;
    TimeLimitTimer(AppVpnService.VpnBinder binder, long millisInFuture) {
        // With a 1000 ms interval, onTick gets the time still left about once a second, starting
        // near millisInFuture.
        super(millisInFuture, 1000);
        this.binder = binder;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Set on the first tick rather than at start, so timerRunning is still false for up to a
        // second after start().
        binder.timerRunning = true;
        AppVpnService.remainingMillis = millisUntilFinished;
        binder.service.sendStateMessage("combovpn.connectionstateconnectiontimemillis", String.valueOf(millisUntilFinished));
        // With a 1,500,000 ms countdown this fires on the first tick at or below 240,000;
        // lowTimeWarned stops later ticks from posting it again.
        if (millisUntilFinished <= 240000 && !binder.lowTimeWarned) {
            Context context = binder.service;
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("11011", context.getText(R.string.notificationchannel), NotificationManager.IMPORTANCE_HIGH);
                mChannel.canShowBadge();
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
            }
            Notification notification = new NotificationFactory.NotificationBuilder(context, "11011")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_action_name)
                    .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                    .setContentTitle("Timer is running low")
                    .setContentText("Click here get more time")
                    .setTicker("Combo VPN Timer is running low")
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setAutoCancel(true).build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Uses id 9201, separate from the foreground notification's 48998, so the warning does
            // not replace the connection status.
            notificationManager.notify(9201, notification);
            binder.lowTimeWarned = true;
        }
    }
    @Override
    public final void onFinish() {
        // Same stop as a revoke, with failed cleared so the session ends as a plain disconnect.
        if (binder.service.connectTask != null) {
            binder.service.connectTask.stopConnection();
            binder.service.connectTask.failed = false;
        }
        binder.timerRunning = false;
    }
}
