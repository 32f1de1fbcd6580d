/*
 * Checks the splash screen against the backend stub. Launching registers the device and stores the
 * returned settings in the "_" preferences. Start opens the main screen only once those settings
 * are loaded, and a failed token fetch still registers with an empty token. Denied storage is
 * asked for again, and share, rate and privacy use the configured values. Each test drives taps,
 * dialog buttons or callbacks and then checks what the splash started.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Map;

import backend.BackendStub;
import unnamed.ConsentManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launchRegistersTheDeviceStoresTheSettingsAndStartOpensTheMainScreen() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        SharedPreferences prefs = splash.getSharedPreferences("_", Context.MODE_PRIVATE);
        // The stub's register endpoint stores token, vendor and version under the android id, so
        // the token the app kept can be compared with the one it sent.
        Map<String, String> device = AppHost.backend().devices.get(AppHost.ANDROID_ID);
        assertNotNull("the backend knows the device", device);
        assertEquals(prefs.getString(Constants.tokenKey, null), device.get("token"));
        // The "3" comes from the settings the stub returns on registration, which the splash
        // writes into preferences.
        assertEquals("3", prefs.getString(Constants.interstitialCounterKey, null));
        assertEquals("Version 1.0", splash.version.getText().toString());
        NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(splash.getString(R.string.app_name)));
        AppHost.until("the offline dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        splash.start.performClick();
        AppHost.next(splash, MainActivity.class);
    }

    @Test
    public void startTappedBeforeTheSettingsArriveGoesOnOnceTheyDo() throws Exception {
        AppHost.stopBackend();
        // Built directly rather than through startSplash, so it launches against the stopped
        // backend and its registration is refused.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.grantStorage(splash);
        splash.start.performClick();
        AppHost.idleFor(500);
        // Start was tapped with storage granted, yet nothing opens while the settings are missing.
        assertNull("no settings, no main screen", AppHost.started(splash));
        // the refused registration shows the connection dialog, beside the offline check's own
        AppHost.until("the connection dialogs", () -> ShadowDialog.getShownDialogs().size() == 2);

        AppHost.backend();
        // Registration is repeated by hand once the backend is back. The main screen then opens
        // from the earlier tap, with no second one.
        splash.registerDevice("token", AppHost.ANDROID_ID, "", "");
        AppHost.until("the settings", () -> splash.isDataLoaded);
        AppHost.next(splash, MainActivity.class);
    }

    @Test
    public void aFailedTokenFetchStillRegisters() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        BackendStub backend = AppHost.backend();
        // Clearing the devices means the wait below can only be met by the registration this call
        // sends.
        backend.devices.clear();
        Method onTokenReceived = SplashActivity.class.getDeclaredMethod("onTokenReceived", String.class, Task.class);
        onTokenReceived.setAccessible(true);
        // onTokenReceived is private, so it is reached by reflection. It is given a task that
        // reports failure with a null result, and the stored token must then be empty.
        onTokenReceived.invoke(splash, AppHost.ANDROID_ID, new Task<Object>() {
            @Override public boolean isSuccessful() { return false; }
            @Override public Object getResult() { return null; }
            @Override public Task<Object> addOnCompleteListener(OnCompleteListener<Object> listener) { return this; }
        });
        AppHost.until("the registration", () -> backend.devices.containsKey(AppHost.ANDROID_ID));
        assertEquals("", backend.devices.get(AppHost.ANDROID_ID).get("token"));
    }

    @Test
    public void aRefusedPermissionIsAskedAgain() throws Exception {
        SplashActivity splash = AppHost.launchSplash();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Object first = shadowOf(splash).getLastRequestedPermission();
        // With the rationale flagged for the first permission, the denial of request 101 must lead
        // to a dialog rather than stopping there.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        splash.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(0);
        Object retried = shadowOf(splash).getLastRequestedPermission();
        // Robolectric records each permission request as a new object. A different one than before
        // shows the dialog's positive button asked again, with the same code, 101.
        assertNotSame("retry asks again", first, retried);
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);

        splash.start.performClick();
        // Storage is still denied, so start asks for it once more instead of moving on.
        assertNotSame("start without storage asks again", retried, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void shareRateAndPrivacyUseTheConfiguredValues() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        String appText = splash.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.appTextKey, null);
        assertTrue(appText.length() > 0);

        splash.share.performClick();
        Intent chooser = AppHost.started(splash);
        // The share goes through a chooser, whose wrapped intent carries the stored app text, with
        // the app name as subject.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(appText, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(splash.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        splash.rateus.performClick();
        AppHost.until("the rate dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(0);
        assertEquals(Constants.playStoreUrlPrefix + splash.getPackageName(), AppHost.started(splash).getDataString());
        assertFalse("yes records accept", ConsentManager.getInstance(splash).isRequired());

        splash.privacypolicy.performClick();
        PpolicyActivity policy = AppHost.next(splash, PpolicyActivity.class);
        WebView web = policy.wview;
        // The policy page is the stub's privacy.html, which it serves from its data folder before
        // any key check.
        assertEquals(AppHost.backend().baseUrl() + "privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, policy.pbar.getVisibility());
        // The shadow WebView does not finish a load by itself, so onPageFinished is called by hand
        // to see the progress bar hide.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, policy.pbar.getVisibility());
    }
}
