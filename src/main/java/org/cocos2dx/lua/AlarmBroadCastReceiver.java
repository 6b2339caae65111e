/*
 * Turns an alarm broadcast into a system notification that opens AppActivity, and also shows the
 * notification's content as a long toast. The ID, title, text and badge number come from the
 * intent extras.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.fkszp.cpa.R;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // The "ID" extra, 1 if absent, serves as both the PendingIntent request code and the
        // notification ID. Alarms with the same ID therefore replace each other's notification,
        // while different IDs stack.
        int id = bundle.getInt("ID", 1);
        bundle.getString("ticker");
        String title = bundle.getString("title");
        String content = bundle.getString("content");
        int number = bundle.getInt("badgeNumber", 1);
        bundle.getBoolean("isSound");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, AppActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP brings an
        // existing AppActivity to the front instead of stacking another one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 on, a notification is posted only on a channel.
        Notification.Builder builder = new Notification.Builder(context);
        // The channel is created on every broadcast; creating a channel again with the same ID
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("alarm", "提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("alarm");
        }
        nm.notify(id, builder
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setNumber(number)
                .setContentIntent(pendingIntent)
                .build());
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
}
