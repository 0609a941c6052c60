/*
 * Posts a system notification with a given title, text and id that opens RunListActivity when
 * tapped, all through one shared Context taken from Pedometer.instance.
 */
package com.example.hongqingting.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.hongqingting.Pedometer;
import com.example.hongqingting.R;
import com.example.hongqingting.RunListActivity;

public class ShowNotifictionIcon {
    /**
     * Read once, when the class is first initialized, so Pedometer.instance must already be set
     * before showNotifictionIcon is first called; later changes to it are not seen here.
     */
    static Context context = Pedometer.instance;
    public static void showNotifictionIcon(String topic, String content,int id){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notice");
        // The same id is also the PendingIntent request code below, so with FLAG_CANCEL_CURRENT a
        // second call with that id cancels the earlier intent and the tap always uses the latest
        // one.
        Intent intent = new Intent(context,RunListActivity.class); //点击该通知后要跳转的Activity
        mBuilder.setAutoCancel(true);//点击后让通知将消失
        mBuilder.setSmallIcon(R.drawable.ic_launcher);//设置通知小ICON
        mBuilder.setDefaults(Notification.DEFAULT_ALL);//设置通知方式
        mBuilder.setTicker("您有一条新通知,请注意查收");
        mBuilder.setContentTitle(topic);//设置通知标题
        mBuilder.setContentText(content);//设置通知内容
        //下面这句可将Intent传入进行跳转
        mBuilder.setContentIntent(PendingIntent.getActivity(context,id,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification is only shown on a registered channel; "notice" matches
        // the channel id given to the builder, and registering an existing id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("notice", "通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        //id可作为区分不同通知的依据
        mNotificationManager.notify(id, mBuilder.build());
    }

}
