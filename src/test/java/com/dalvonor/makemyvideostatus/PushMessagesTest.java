/*
 * Checks the push path by building MyFirebaseMessagingService with Robolectric, feeding it a
 * RemoteMessage made from a Bundle, and reading what the shadow NotificationManager holds. The
 * first test also checks that a token passed to MyFirebaseInstanceIdService.onNewToken is saved in
 * the "_" preferences with the device's id and reaches the backend stub's devices map. That test
 * starts the splash, whose notification channel the message must use. The second uses launchSplash
 * and leaves out catname.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /** Delivers a push as the host does, and returns what the notification manager holds. */
    private static List<Notification> deliver(Context context, Bundle data) {
        // Each delivery builds and creates a fresh service instance before calling
        // onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Returns every notification posted so far, not just this call's, so the size checks count
        // all of them.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageShowsANotificationAndANewTokenReregistersTheDevice() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        Bundle data = new Bundle();
        data.putString("title", "Fresh templates");
        data.putString("catname", "Love");
        List<Notification> shown = deliver(splash, data);
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Fresh templates", notification.extras.getString(Notification.EXTRA_TITLE));
        // The body is notification_desc1, the catname between single spaces, then
        // notification_desc2; with "Love" it reads "<desc1> Love <desc2>".
        assertEquals(splash.getString(R.string.notification_desc1) + " Love " + splash.getString(R.string.notification_desc2),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id on the notification must name a channel that already exists in the
        // manager.
        assertNotNull("posted on the splash's channel", manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.facebook, notification.getSmallIcon().getResId());
        assertEquals(splash.getResources().getColor(R.color.colorAccent), notification.color);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        SharedPreferences prefs = splash.getSharedPreferences("_", Context.MODE_PRIVATE);
        // Removing the saved token and id and clearing the backend's devices makes the later
        // asserts prove that onNewToken writes them anew rather than finding old values.
        prefs.edit().remove(Constants.tokenKey).remove(Constants.androidIdKey).commit();
        BackendStub backend = AppHost.backend();
        backend.devices.clear();
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onNewToken(token);
        assertEquals(token, prefs.getString(Constants.tokenKey, null));
        assertEquals(AppHost.ANDROID_ID, prefs.getString(Constants.androidIdKey, null));
        // Registration reaches the backend asynchronously, so this waits before reading the
        // devices entry.
        AppHost.until("the registration", () -> backend.devices.containsKey(AppHost.ANDROID_ID));
        assertEquals(token, backend.devices.get(AppHost.ANDROID_ID).get("token"));
    }

    @Test
    public void aMessageWithoutCatnameStillNotifies() throws Exception {
        SplashActivity splash = AppHost.launchSplash();
        Bundle data = new Bundle();
        data.putString("title", "Fresh templates");
        // Without catname a notification with the title is still posted; its text is not checked
        // here.
        List<Notification> shown = deliver(splash, data);
        assertEquals(1, shown.size());
        assertEquals("Fresh templates", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
