/*
 * Moves WebService, reached through the WebServiceConnection singleton, into or out of the
 * foreground with a notification that opens GroupReturnActivity. showForegroundNotification builds
 * the notification and calls startForeground. stopForegroundService undoes this and does nothing
 * when the connection holds no service.
 */
package com.evrarel.shareplus.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfe.server.WebServiceConnection;
import com.evrarel.shareplus.sections.group.controller.GroupReturnActivity;

/**
 * Notification Helpers
 *
 */
public class ServiceNotifier {

    public static void stopForegroundService() {
        WebServiceConnection conn = WebServiceConnection.getInstance();
        WebService service = conn.getService();
        if (service == null) return;
        // Passing true also removes the notification.
        service.stopForeground(true);
    }

    /**
     * 常驻通知, 不会被Notification Clean取消
     */
    public static void showForegroundNotification(Context c, String title, String text) {
        Intent intent = new Intent(c, GroupReturnActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setTicker(text);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        // The flag is OR-ed in after build so the flags the builder already set are kept.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

        WebServiceConnection conn = WebServiceConnection.getInstance();
        WebService service = conn.getService();

        // Shows the notification under id 100; this is the notification stopForegroundService
        // later removes.
        service.startForeground(100, notification);
    }
}
