package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app from its launcher activity against the backend stand-in as a
 * user would, printing what each screen shows and saving a PNG of it under target/screens.
 * Not part of the test run; `mvn -B test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens;

    @Test
    public void start() throws Exception {
        SplashActivity splash = AppHost.launchSplash();
        show("splash", splash);
        AppHost.until("the network check", () -> ShadowDialog.getLatestDialog() != null);
        showDialog("offline check", ShadowDialog.getLatestDialog());

        System.out.println("== The user grants storage; the settings arrive from the backend");
        AppHost.grantStorage(splash);
        AppHost.until("the settings", () -> splash.isDataLoaded);
        System.out.println("== The user taps Start");
        splash.start.performClick();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        AppHost.idleFor(2500);
        show("main", main);
    }

    private void show(String name, Activity activity) throws Exception {
        AppHost.idleFor(100);
        View root = activity.getWindow().getDecorView();
        String file = String.format("%02d-%s", ++screens, name);
        System.out.println("== Screen " + file + " (" + activity.getClass().getSimpleName() + "):");
        System.out.print(AppHost.visibleText(root));
        System.out.println("   saved " + AppHost.screenshot(root, file));
    }

    private void showDialog(String name, Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        String file = String.format("%02d-%s", ++screens, name);
        System.out.println("== Dialog " + file + ":");
        System.out.print(AppHost.visibleText(root));
        System.out.println("   saved " + AppHost.screenshot(root, file));
    }
}
