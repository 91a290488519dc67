package com.t7.zizi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The four values are read by key from remoteMessage.getData(). A missing key passes null on
        // into the notification and the intent extras.
        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("command"), remoteMessage.getData().get("url"));
    }

    private void showNotification(String title, String content, String command, String url) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("command", command);
        intent.putExtra("url", url);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        // FLAG_UPDATE_CURRENT puts this message's extras into a pending intent not yet sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Messages have their own channel with sound: ZiziDownloadService's silent, low
            // importance "channel_alert" would mute them, and an existing channel's importance
            // does not change.
            NotificationChannel notificationChannel = new NotificationChannel("channel_message", "Zizi Message Channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, "channel_message");
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.ic_headset_mic_white_24dp);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setSound(defaultSoundUri);
        // A fixed id of 88, so each new message replaces the previous notification.
        builder.setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(88, builder.build());
    }
}
