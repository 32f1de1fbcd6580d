package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launchRegistersTheDeviceStoresTheSettingsAndStartOpensTheMainScreen() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        SharedPreferences prefs = splash.getSharedPreferences("_", Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(splash.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> device = AppHost.backend().devices.get(androidId);
        assertNotNull("the backend knows the device", device);
        assertEquals(prefs.getString(Constants.tokenKey, null), device.get("token"));
        assertEquals("3", prefs.getString(Constants.interstitialCounterKey, null));
        assertEquals(AppHost.backend().baseUrl() + "privacy.html", prefs.getString(Constants.playlistKey, null));

        splash.start.performClick();
        AppHost.next(splash, MainActivity.class);
    }
}
