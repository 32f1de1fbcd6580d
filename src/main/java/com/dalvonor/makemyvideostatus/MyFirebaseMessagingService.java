/*
 * Turns each incoming data message into a system notification that opens MainActivity when tapped.
 * onMessageReceived pulls the title and catname entries from the data map and passes them to
 * showNotification. showNotification builds the body from two string resources around the category
 * name. Each step sits in its own try block, so a failure is printed and the message is dropped
 * rather than crashing the service.
 */
package com.dalvonor.makemyvideostatus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Date;

import androidx.core.app.NotificationCompat;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String title = null;
        String catName = null;
        try {
            // getData returns a map, so an absent key yields null, which is passed on unchanged.
            title = remoteMessage.getData().get("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            catName = remoteMessage.getData().get("catname");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only Resources.NotFoundException is caught inside showNotification; any other
            // failure there lands in this catch.
            showNotification(title, catName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * desc is the category name; string concatenation turns a null value into the text null in the
     * body.
     */
    private void showNotification(String title, String desc) {
        Intent intent;
        Uri uri;
        PendingIntent pendingIntent;
        // From API 26 a notification needs a channel, so the builder gets the app-name channel
        // id that SplashActivity creates. Below that it is built without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                intent = new Intent(this, MainActivity.class);
                // FLAG_ONE_SHOT: the tap intent can fire only once.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 and the same MainActivity intent are used for every notification,
                // so all of them match one PendingIntent.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The body reads notification_desc1, a space, desc, a space, then
                // notification_desc2, and setAutoCancel removes the notification once it is
                // tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name)).setContentTitle(title).setContentText(getString(R.string.notification_desc1) + " " + desc + " " + getString(R.string.notification_desc2)).setAutoCancel(true).setSound(uri).setContentIntent(pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.facebook);
                    builder.setColor(getResources().getColor(R.color.colorAccent));
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_bm));
                } else {
                    builder.setSmallIcon(R.drawable.facebook);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_bm));
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) (((new Date()).getTime() / 1000) % Integer.MAX_VALUE), builder.build());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Same notification as above, built with the constructor that takes no channel id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(getString(R.string.notification_desc1) + " " + desc + " " + getString(R.string.notification_desc2)).setAutoCancel(true).setSound(uri).setContentIntent(pendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.facebook);
                    builder.setColor(getResources().getColor(R.color.colorAccent));
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_bm));
                } else {
                    builder.setSmallIcon(R.drawable.facebook);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_bm));
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) (((new Date()).getTime() / 1000) % Integer.MAX_VALUE), builder.build());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }
}
