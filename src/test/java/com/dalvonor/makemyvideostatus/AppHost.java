package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * The host side that a phone would be: the backend stand-in, the user's storage grant, the main
 * looper, and what a screen shows. Used by the tests and by the start.
 */
public final class AppHost {
    static {
        // Robolectric runs the app on a desktop JVM; libraries such as Retrofit take their Android
        // path (callbacks on the main thread) only when the VM reports itself as Android's.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** The device's own id, which a phone has from its first boot. */
    public static final String ANDROID_ID = "5f0c1e2d3b4a6978";

    private static BackendStub backend;

    private AppHost() {
    }

    /** The backend stand-in at the base URL the native library hands the app, started once. */
    public static synchronized BackendStub backend() throws IOException {
        if (backend == null) {
            backend = new BackendStub(System.getProperty("backend.url", "http://localhost:8787/"), new File("stubs/data"));
        }
        return backend;
    }

    /** Takes the backend stand-in down, as an unreachable server; backend() starts it again. */
    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's delayed work run. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Launches the splash on a device with its id, the backend stand-in running. */
    public static SplashActivity launchSplash() throws IOException {
        backend();
        try {
            forgetFileProviderRoots();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Launches the splash, grants storage as the user would, and waits for the settings. */
    public static SplashActivity startSplash() throws IOException {
        SplashActivity splash = launchSplash();
        grantStorage(splash);
        until("the settings", () -> splash.isDataLoaded);
        return splash;
    }

    public static void grantStorage(Activity activity) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(101, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The next activity the given one asked for, past the system's permission dialog; null if none. */
    public static Intent started(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Starts the activity that the given one asked for, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of every shown TextView under the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Saves a PNG of the view under target/screens. */
    public static File screenshot(View view, String name) throws IOException {
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets a list's 2000 ms delay pass until the list holds the given number of rows. */
    public static void untilRows(androidx.recyclerview.widget.RecyclerView list, int rows) {
        until(rows + " rows", () -> {
            idleFor(2000);
            return list.getAdapter().getItemCount() == rows;
        });
    }

    /** Scrolls the list to the row and lays it out, as the next frame would. */
    public static void scrollTo(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The first shown text of each row of the list ("" for a row without text), scrolling to each. */
    public static java.util.List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            scrollTo(list, position);
            rows.add(visibleText(list.findViewHolderForAdapterPosition(position).itemView).split("\n")[0]);
        }
        return rows;
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives each
     * test its own external storage: forget the roots so that this test's storage is read again.
     */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The main screen's tab of the given class. */
    public static <T extends androidx.fragment.app.Fragment> T tab(MainActivity main, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
