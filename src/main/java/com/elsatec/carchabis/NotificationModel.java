/*
 * Posts a single high-priority notification whose title and expanded text are the given message
 * and whose tap reopens MainActivity. On Android O and later it first registers a vibrating,
 * high-importance channel and builds against it, while older versions get the same content with
 * high priority set on the notification itself. The NotificationManager is looked up on first use
 * and then kept.
 */
package com.elsatec.carchabis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elsatec.carchabis.activity.MainActivity;

public class NotificationModel {
    Context context;
    NotificationManager notifManager;
    /**
     * Every call posts under this same id, so a new message replaces the one already shown instead
     * of adding another.
     */
    final int NOTIFY_ID = 1002; // unique id for the notification
    String name, id, description;// Channel and notification has its name, id, description.
    NotificationCompat.Builder builder;
    Intent intent;
    PendingIntent pendingIntent;
    public NotificationModel(Context ctx)
    {
        context = ctx;
        notifManager = null;
        name = "BikeChabi Security"; // channel name for our notification channel

         id="Elsatec"; // The id of the channel. id should be unique.
         description="elsatec_bikechabi_channel";// User visible description of the channel.
    }
    public void createNotification(String result)
    {
        // Looked up once and then reused by later calls on this instance.
        if(notifManager==null)
        {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Channels exist only from API 26 on, and creating one again with the same id on each call
        // keeps the importance and vibration settings it was first registered with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level, by default High
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notifManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context,id);
            intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands it
            // the intent instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // The message fills both the title and the BigTextStyle body, while the collapsed
            // content text shows the app name.
            builder.setContentTitle(result)
                            .setSmallIcon(R.drawable.ic_notify)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify))
                            .setContentText(context.getString(R.string.app_name))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(result))
                            .setVibrate(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });

        }else
        {
            // The pre-O builder takes no channel id, so setPriority below does the job that the
            // channel's importance does on newer versions.
            builder = new NotificationCompat.Builder(context);
            intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            builder.setContentTitle(result)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify))
                    .setContentText(context.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(result))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = builder.build();
        // Posting with NOTIFY_ID updates any notification still shown under that id.
        notifManager.notify(NOTIFY_ID, notification);

    }
}
