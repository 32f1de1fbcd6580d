// Stand-in for Firebase's FirebaseMessagingService (Firebase can't be had here): a plain Service;
// there is no push transport, so the host (the start or a test) delivers a push or a new token by
// calling onMessageReceived / onNewToken on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
