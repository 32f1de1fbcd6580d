/*
 * One test method walks a whole session in order: splash and storage grant, the home list, the
 * drawer, a category, search and preview, then Create, photo picking, rendering and the result,
 * and finally the main screen's tabs. Each step waits on the main looper for what the previous
 * step produced, so moving a step breaks the waits after it. The screens counter and the home row
 * used for the preview are shared between steps.
 */
package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * The start (README): runs the app from its launcher activity against the backend stand-in as a
 * user would, printing what each screen shows and saving a PNG of it under target/screens.
 * Not part of the test run; `mvn -B test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Numbers the captures in order. show and showDialog increment it before formatting, so the
     * first file is 01-splash.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Robolectric.buildContentProvider(media.PhotoStore.class).create("media");
        // Uses launchSplash rather than startSplash, so the dialog shown before storage is granted
        // can be captured first.
        SplashActivity splash = AppHost.launchSplash();
        show("splash", splash);
        AppHost.until("the network check", () -> ShadowDialog.getLatestDialog() != null);
        showDialog("offline check", ShadowDialog.getLatestDialog());

        say("The user grants storage; the settings arrive from the backend, and the user taps Start");
        AppHost.grantStorage(splash);
        AppHost.until("the settings", () -> splash.isDataLoaded);
        splash.start.performClick();
        // AppHost.started skips permission-request intents. The controller is kept so the main
        // screen can be cycled through its lifecycle later.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, AppHost.started(splash)).setup();
        MainActivity main = mainScreen.get();
        FragmentHome home = AppHost.tab(main, FragmentHome.class);
        // untilRows idles 2000 ms per poll and fails after ten seconds unless the list holds
        // exactly 13 rows.
        AppHost.untilRows(home.mRecyclerView, 13);
        show("home", main);

        say("The user opens the drawer");
        main.drawer.openDrawer(main.navigationView);
        // Fifty 16 ms frames, about 800 ms, let the drawer's slide settle; closing the drawer uses
        // the same loop.
        for (int i = 0; i < 50; i++) {
            main.drawer.computeScroll();
            AppHost.idleFor(16);
        }
        show("drawer", main);
        main.drawer.closeDrawers();
        for (int i = 0; i < 50; i++) {
            main.drawer.computeScroll();
            AppHost.idleFor(16);
        }

        say("The user taps the Birthday category");
        // Position 2 must already be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise.
        home.rc_category.findViewHolderForAdapterPosition(2).itemView.performClick();
        showList("category", AppHost.next(main, CategoryWiseActivity.class));

        say("The user searches for \"love\"");
        main.startActivity(new Intent(main, SearchActivity.class).putExtra("s", "love"));
        showList("search", AppHost.next(main, SearchActivity.class));

        say("The user previews the first video");
        // Kept for the Create step below; the cast requires position 0 to be a HomeDataAdapter
        // row.
        HomeDataAdapter.ViewHolder row = (HomeDataAdapter.ViewHolder) home.mRecyclerView.findViewHolderForAdapterPosition(0);
        row.video.performClick();
        VideoPActivity preview = AppHost.next(main, VideoPActivity.class);
        show("preview", preview);
        preview.finish();

        say("The user taps Create on the first video: the template downloads and the gallery opens");
        row.create_cp.performClick();
        // AppHost.started removes the intent it returns from the queue, so the gallery below is
        // built directly instead of through AppHost.next.
        AppHost.until("the download", () -> row.create_cp.getProgress() == 100 && AppHost.started(main) != null);
        String template = main.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, "");
        // What the phone's media retriever reads from the downloaded file.
        ShadowMediaMetadataRetriever.addMetadata(template, MediaMetadataRetriever.METADATA_KEY_DURATION, duration(template));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        AppHost.idleFor(500);
        show("gallery", gallery);

        say("The user opens the Camera folder and picks five photos, then Done");
        // Clicks every folder named Camera; performItemClick passes the index as both position and
        // id.
        for (int i = 0; i < GalleryActivity.folders.size(); i++) {
            if (GalleryActivity.folders.get(i).getFolderName().equals("Camera")) {
                gallery.gv_folder.performItemClick(null, i, i);
            }
        }
        PhotosActivity photos = AppHost.next(gallery, PhotosActivity.class);
        for (int i = 0; i < 5; i++) {
            photos.gridView.performItemClick(null, i, i);
        }
        AppHost.idleFor(500);
        show("photos", photos);
        photos.done.performClick();
        DeleteImageActivity render = AppHost.next(photos, DeleteImageActivity.class);
        // The render choice is whichever shown dialog is still showing and holds iv_hide; if none
        // matches, nothing is clicked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.iv_hide) != null) {
                showDialog("render choice", dialog);
                say("The user renders at once, with the watermark");
                dialog.findViewById(R.id.iv_hide).performClick();
            }
        }
        AppHost.idleFor(3000);
        show("rendering", render);
        // Waits up to 120 s for the render to finish, alternating 50 ms of looper time with 50 ms
        // of real sleep so that work off the main thread also advances.
        long end = System.currentTimeMillis() + 120000;
        while (!render.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.idleFor(50);
            Thread.sleep(50);
        }
        VideoP1Activity result = AppHost.next(render, VideoP1Activity.class);
        show("result", result);

        say("The user comes back to the main screen and goes to My creations, then Templates");
        // Replays leaving and returning, so the main screen's restart and resume callbacks run
        // before the tabs are shown.
        mainScreen.pause().stop().restart().start().resume();
        main.viewPager.setCurrentItem(0);
        AppHost.idleFor(2500);
        show("my creations", main);
        main.viewPager.setCurrentItem(2);
        AppHost.idleFor(2500);
        show("templates", main);
    }

    /**
     * Polls every 500 ms until the window shows more than three lines of text, then waits 2.5 s
     * more before capturing and finishing the screen.
     */
    private void showList(String name, Activity activity) throws Exception {
        AppHost.until(name + "'s videos", () -> {
            AppHost.idleFor(500);
            return AppHost.visibleText(activity.getWindow().getDecorView()).split("\n").length > 3;
        });
        AppHost.idleFor(2500);
        show(name, activity);
        activity.finish();
    }

    /**
     * Asks ffprobe, which must be on the PATH, for the length in seconds and converts it to whole
     * milliseconds: "12.5" gives 12500. Empty output throws NumberFormatException.
     */
    private static String duration(String path) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        String seconds = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return String.valueOf((long) (Double.parseDouble(seconds) * 1000));
    }

    private static void say(String what) {
        System.out.println("== " + what);
    }

    /**
     * Spaces become hyphens in the file name, so a thirteenth capture named "my creations" is
     * saved as 13-my-creations.png.
     */
    private void show(String name, Activity activity) throws Exception {
        AppHost.idleFor(100);
        View root = activity.getWindow().getDecorView();
        String file = String.format("%02d-%s", ++screens, name.replace(' ', '-'));
        System.out.println("== Screen " + file + " (" + activity.getClass().getSimpleName() + "):");
        System.out.print(AppHost.visibleText(root));
        System.out.println("   saved " + AppHost.screenshot(root, file));
    }

    private void showDialog(String name, Dialog dialog) throws Exception {
        View root = dialog.getWindow().getDecorView();
        String file = String.format("%02d-%s", ++screens, name.replace(' ', '-'));
        System.out.println("== Dialog " + file + ":");
        System.out.print(AppHost.visibleText(root));
        System.out.println("   saved " + AppHost.screenshot(root, file));
    }
}
