package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import unnamed.Video;

/** A video row's create, share and preview, from the home list. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    @Test
    public void previewCreateAndShareFromTheHomeList() throws Exception {
        FragmentHome home = open();
        MainActivity main = (MainActivity) home.getActivity();
        SharedPreferences prefs = main.getSharedPreferences("_", Context.MODE_PRIVATE);
        Map<String, Integer> views = AppHost.backend().views, downloads = AppHost.backend().downloads;
        int viewed = views.getOrDefault("101", 0), downloaded = downloads.getOrDefault("101", 0);
        HomeDataAdapter.ViewHolder row = row(home, 0);

        // preview: the view is counted and VideoPActivity gets the video's JSON and URL
        row.video.performClick();
        Intent preview = started(main);
        assertEquals(VideoPActivity.class.getName(), preview.getComponent().getClassName());
        Video video = new Gson().fromJson(preview.getStringExtra(Constants.shareUrlKey), Video.class);
        assertEquals("101", video.getVideoId());
        assertEquals(prefs.getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl(), prefs.getString(Constants.videoKey, null));
        AppHost.until("the view count", () -> views.getOrDefault("101", 0) == viewed + 1);

        // create: the template and the overlay land in primaryDir/101/ under the row's bar, the paths are stored, the gallery opens
        row.create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(100, row.create_cp.getProgress());
        File template = new File(Constants.primaryDir, "101/" + Constants.videoFilePrefix + "101." + Constants.videoExtension);
        assertArrayEquals(Files.readAllBytes(served(prefs.getString(Constants.videoTitleUrlKey, "") + video.getUrl()).toPath()), Files.readAllBytes(template.toPath()));
        String overlayUrl = new String(Base64.decode(((HomeDataAdapter) home.mRecyclerView.getAdapter()).getstringnine(), Base64.DEFAULT)) + video.getTransImage() + ".png";
        File overlay = new File(Constants.primaryDir, "101/" + Constants.imageFilePrefix + "101.png");
        AppHost.until("the overlay", () -> overlay.length() == served(overlayUrl).length());
        assertEquals(template.getPath(), prefs.getString(Constants.videoFileKey, null));
        assertEquals("101", prefs.getString(Constants.videoIdsKey, null));
        AppHost.until("the download count", () -> downloads.getOrDefault("101", 0) == downloaded + 1);

        // share: the share copy lands in quaternaryDir as <title>.<ext> and the chooser gets its content URI
        row.share_cp.performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + Constants.fileProviderAuthority, uri.getScheme() + "://" + uri.getAuthority());
        File copy = new File(Constants.quaternaryDir, "Sunrise." + Constants.videoExtension);
        assertTrue(uri.getPath().endsWith("/" + copy.getName()));
        assertEquals(served(prefs.getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl()).length(), copy.length());
    }

    @Test
    public void aSecondTapOnAFinishedRowUsesTheFilesOnDisk() throws Exception {
        FragmentHome home = open();
        MainActivity main = (MainActivity) home.getActivity();
        // files an earlier tap left: the row binds as finished, and taps use them at once
        File video = new File(Constants.primaryDir, "102/" + Constants.videoFilePrefix + "102." + Constants.videoExtension);
        File copy = new File(Constants.quaternaryDir, "Together." + Constants.videoExtension);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "on disk".getBytes());
        Files.write(copy.toPath(), "on disk".getBytes());
        home.mRecyclerView.getAdapter().notifyItemChanged(1);
        HomeDataAdapter.ViewHolder row = row(home, 1);
        assertEquals(100, row.create_cp.getProgress());
        assertEquals(100, row.share_cp.getProgress());

        row.create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(video.getPath(), main.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, null));
        row.share_cp.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aPathThatWouldLeaveItsFolderIsRefusedAndFreesTheRow() throws Exception {
        FragmentHome home = open();
        MainActivity main = (MainActivity) home.getActivity();
        change(home, 0, "vd_id", "../../escape", "vd_title", "../escape", "vd_trans_img", "");

        row(home, 0).create_cp.performClick();
        AppHost.until("the refusal", () -> !flag(home, "videoDownloading"));
        row(home, 0).share_cp.performClick();
        AppHost.until("the refusal", () -> !flag(home, "shareDownloading"));
        assertFalse(new File(Constants.primaryDir.getParentFile().getParentFile(), "escape").exists());
        assertFalse(new File(Constants.quaternaryDir.getParentFile(), "escape." + Constants.videoExtension).exists());
        assertNull(shadowOf(main).getNextStartedActivity());

        row(home, 1).create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void anUnsuccessfulOrFailedDownloadFreesTheRowForAnotherTap() throws Exception {
        FragmentHome home = open();
        MainActivity main = (MainActivity) home.getActivity();
        change(home, 0, "vd_url", "missing.mp4", "vd_ourl", "missing.mp4", "vd_trans_img", "");

        row(home, 0).create_cp.performClick();
        AppHost.until("the 404", () -> !flag(home, "videoDownloading"));
        row(home, 0).share_cp.performClick();
        AppHost.until("the 404", () -> !flag(home, "shareDownloading"));
        assertFalse(new File(Constants.primaryDir, "101").exists());

        AppHost.stopBackend();
        row(home, 1).create_cp.performClick();
        AppHost.until("the refused download", () -> !flag(home, "videoDownloading"));
        row(home, 1).share_cp.performClick();
        AppHost.until("the refused download", () -> !flag(home, "shareDownloading"));

        AppHost.backend();
        row(home, 1).share_cp.performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());
        row(home, 1).create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void aTitleWithADotIsSharedUnderItsFileName() throws Exception {
        FragmentHome home = open();
        MainActivity main = (MainActivity) home.getActivity();
        // "Happy B.Day" is the eighth video, after the ad row at position 5
        assertSharesTheDottedTitle(main, () -> row(home, 8).share_cp);
        // the row binds as shared
        home.mRecyclerView.getAdapter().notifyDataSetChanged();
        assertEquals(100, row(home, 8).share_cp.getProgress());
    }

    /** The home tab with its first page, nothing started yet. */
    static FragmentHome open() throws Exception {
        FragmentHome home = FragmentHomeTest.openHome();
        FragmentHomeTest.drain((MainActivity) home.getActivity());
        return home;
    }

    /** The row at the position, scrolled into view. */
    static HomeDataAdapter.ViewHolder row(FragmentHome home, int position) {
        return row(home.mRecyclerView, position);
    }

    /** The row at the position of a video list, scrolled into view. */
    static HomeDataAdapter.ViewHolder row(RecyclerView list, int position) {
        AppHost.scrollTo(list, position);
        return (HomeDataAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Waits for the next activity the screen starts, past the system's permission dialog. */
    static Intent started(Activity screen) {
        Intent[] next = new Intent[1];
        AppHost.until("an activity started", () -> (next[0] = AppHost.started(screen)) != null);
        return next[0];
    }

    /** The file the backend serves for a URL under its files/. */
    static File served(String url) {
        return new File("stubs/data/files", url.substring(url.indexOf("/files/") + "/files/".length()));
    }

    /** Gives the video behind the row at the position other values, as the backend might send them. */
    @SuppressWarnings("unchecked")
    static void change(FragmentHome home, int position, String... namesAndValues) throws Exception {
        Field items = FragmentHome.class.getDeclaredField("allItems");
        items.setAccessible(true);
        List<Video> videos = (List<Video>) items.get(home);
        JsonObject json = new Gson().toJsonTree(videos.get(position)).getAsJsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        videos.set(position, new Gson().fromJson(json, Video.class));
    }

    /**
     * Taps a share button twice, the first time downloading and the second using the file on disk:
     * both share the copy of "Happy B.Day", whose title holds a dot.
     */
    static void assertSharesTheDottedTitle(Activity screen, Supplier<View> share) {
        share.get().performClick();
        Uri uri = started(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Happy B.Day." + Constants.videoExtension));
        share.get().performClick();
        assertEquals(uri, started(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A busy flag of a screen (set while a row's download or a page load runs). */
    static boolean flag(Object screen, String name) {
        return (Boolean) field(screen, name);
    }

    /** A field of a screen. */
    static Object field(Object screen, String name) {
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
