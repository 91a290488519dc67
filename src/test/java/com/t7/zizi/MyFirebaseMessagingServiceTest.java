/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and reads back
 * the notification it posts with id 88. The title and message data become the notification's title
 * and text. Its content intent opens MainActivity with the command and url extras, and the
 * activity puts the url into its link field. A message with no url still posts a notification,
 * whose intent then has no url extra.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Each call builds a new service. Both messages in one test post under id 88, so the second
     * replaces the first and getNotification returns the latest.
     */
    private Notification receive(RemoteMessage.Builder message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message.addData("title", "Zizi").addData("message", "Có bài mới").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(88);
    }

    @Test
    public void dataMessagePostsNotificationThatOpensMainWithTheLink() {
        Notification notification = receive(new RemoteMessage.Builder("to")
                .addData("command", "open").addData("url", "https://zingmp3.vn/bai-hat/x.html"));
        assertEquals("Zizi", shadowOf(notification).getContentTitle().toString());
        assertEquals("Có bài mới", shadowOf(notification).getContentText().toString());

        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("open", intent.getStringExtra("command"));
        // MainActivity is created here, so the download service is bound first, as in
        // MainActivityTest.
        MainActivityTest.bindRealService();
        // Creating the activity with the notification's own saved intent shows that the url extra
        // reaches the link field.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://zingmp3.vn/bai-hat/x.html", ((EditText) main.findViewById(R.id.edit_link)).getText().toString());

        // A second message's notification opens its own link.
        notification = receive(new RemoteMessage.Builder("to").addData("command", "open").addData("url", "https://zingmp3.vn/bai-hat/y.html"));
        // The second PendingIntent must carry y, not the extras of the first message's intent.
        assertEquals("https://zingmp3.vn/bai-hat/y.html", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void messageWithoutUrlStillPostsIt() {
        // Only the recipient is set here, and receive still adds title and message, so only url
        // and command are missing.
        Notification notification = receive(new RemoteMessage.Builder("to"));
        assertEquals("Zizi", shadowOf(notification).getContentTitle().toString());
        assertEquals(null, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
