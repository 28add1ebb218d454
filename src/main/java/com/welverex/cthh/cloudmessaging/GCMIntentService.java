/*
 * Turns an incoming push intent into a notification that reopens AndroidLauncher. The text comes
 * from the rpr_body extra and an optional id from repro, which the launcher receives as
 * repro-notification-id. IntentService runs onHandleIntent off the main thread, and the intent is
 * passed to GCMBroadcastReceiver.completeWakefulIntent at the end.
 */
package com.welverex.cthh.cloudmessaging;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welverex.caithehaohiep.R;
import com.welverex.cthh.AndroidLauncher;

public class GCMIntentService extends IntentService {
    private static final String TAG = GCMIntentService.class.getSimpleName();
    private NotificationManager notificationManager;

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Empty extras skip all notification work, but the intent still reaches the completion
        // call below.
        if (!extras.isEmpty()) {
            String message = null;
            String notificationId = "";
            // Without rpr_body, message stays null and no notification is posted. repro is read
            // only when rpr_body exists; otherwise the id stays an empty string.
            if (extras.containsKey("rpr_body")) {
                message = extras.getString("rpr_body");
                if (extras.containsKey("repro")) {
                    notificationId = extras.getString("repro");
                }
            }
            if (!TextUtils.isEmpty(message)) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent invokeApp = new Intent(this, AndroidLauncher.class);
                invokeApp.putExtra("repro-notification-id", notificationId);
                // NEW_TASK with CLEAR_TASK starts the launcher in a fresh task, clearing any task
                // it already has.
                invokeApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_CANCEL_CURRENT cancels an earlier pending intent with request code 0, so
                // the tap delivers this message's repro id.
                PendingIntent invokeAppIntent = PendingIntent.getActivity(this, 0, invokeApp, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setTicker(message);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROMO);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                notificationBuilder.setContentIntent(invokeAppIntent);
                notificationBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

                // With a fixed id, a new notification replaces the previous one instead of
                // stacking beside it.
                int badges = 1000;

                notificationManager.notify(badges, notificationBuilder.build());
            }
        }
        // Called whether or not a notification was posted.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
