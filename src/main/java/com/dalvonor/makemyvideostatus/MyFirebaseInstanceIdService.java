/*
 * Handles a new messaging token by saving it and the device's ANDROID_ID in the private
 * preferences file "_". If a splash activity is currently set, both values are also handed to it
 * for registration.
 */
package com.dalvonor.makemyvideostatus;

import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // The value saved is the one FirebaseInstanceId reports, not the token argument.
        storeToken(FirebaseInstanceId.getInstance().getToken());
    }

    private void storeToken(String token) {
        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.tokenKey, token).apply();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.androidIdKey, android_id).apply();
        try {
            if (Constants.splashActivity != null) {
                Constants.splashActivity.registerDevice(token, android_id, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
