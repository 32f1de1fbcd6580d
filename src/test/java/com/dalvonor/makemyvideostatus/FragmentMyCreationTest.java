/*
 * Tests for the My creations tab, which lists the rendered videos found in Constants.quinaryDir.
 * Each test writes files straight into that directory before opening or refreshing the tab, with
 * names in the millis_title.ext form; the time prefix sets both the order, newest first, and the
 * date shown. The tests cover ad rows in the list, opening a creation in the player, sharing
 * through the FileProvider, deleting after a confirmation, leaving out names without a time
 * prefix, and how sizes are formatted.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyCreationTest {
    /**
     * A fixed base time keeps the file names and expected dates the same on every run.
     */
    private static final long T0 = 1700000000000L;

    /** A rendered video named as the renderer names it (millis_title.ext); size -1 is a real video. */
    private static File creation(long millis, String title, int size) throws IOException {
        // The name carries the creation time as its prefix; the file's own modification time is
        // the time of the test run, not T0.
        File file = new File(Constants.quinaryDir, millis + "_" + title + "." + Constants.videoExtension);
        File template = new File("stubs/data/files/videos/template.mp4");
        // Size -1 copies a decodable template so the thumbnail and the player can load it; other
        // sizes write that many zero bytes, which is enough for the size and share checks.
        Files.write(file.toPath(), size < 0 ? Files.readAllBytes(template.toPath()) : new byte[size]);
        return file;
    }

    /** The main screen on its My creations tab. */
    private static FragmentMyCreation openTab(SplashActivity splash) throws Exception {
        splash.start.performClick();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        main.tabLayout.getChildAt(0).performClick();
        // Lets the tab switch settle before the fragment is looked up.
        AppHost.idleFor(100);
        return AppHost.tab(main, FragmentMyCreation.class);
    }

    private static View row(FragmentMyCreation tab, int position) {
        // The row is scrolled into view first, because off-screen positions have no holder.
        AppHost.scrollTo(tab.rc_my_creation, position);
        return tab.rc_my_creation.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheCreationsNewestFirstAndOpensOneInThePlayer() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        String[] titles = {"Sunrise", "Together", "Best Day", "Party Time", "Diwali Lights", "Old Friends"};
        File newest = null;
        for (int i = 0; i < titles.length; i++) {
            // Creations are a minute apart, so Old Friends, at T0 + 5 minutes, is the newest.
            newest = creation(T0 + i * 60000L, titles[i], -1);
        }
        FragmentMyCreation tab = openTab(splash);

        // Fb_Native_Counter is 5: the sixth row is an ad row (it never fills), and no creation is
        // hidden behind it.
        assertEquals(Arrays.asList("Old Friends.mp4", "Diwali Lights.mp4", "Party Time.mp4", "Best Day.mp4",
                "Together.mp4", "", "Sunrise.mp4"), AppHost.rows(tab.rc_my_creation));
        // The expected date is formatted from T0 + 5 minutes, the newest file's name prefix, using
        // the app's own date pattern.
        String date = new SimpleDateFormat(splash.getString(R.string.string_date_format)).format(new Date(T0 + 5 * 60000L));
        assertTrue(AppHost.visibleText(row(tab, 0)).contains(date));
        assertEquals(View.GONE, tab.nodata.getVisibility());
        ImageView thumbnail = row(tab, 0).findViewById(R.id.thumbnail);
        // The thumbnail is decoded off the main thread, so the test waits for the drawable.
        AppHost.until("the video thumbnail", () -> thumbnail.getDrawable() != null);

        thumbnail.performClick();
        VideoP2Activity player = AppHost.next(tab.getActivity(), VideoP2Activity.class);
        assertEquals("Old Friends.mp4", player.title_name.getText().toString());
        // The player is given the file's absolute path as its media URI.
        assertEquals(newest.getAbsolutePath(), player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // STATE_READY means the template video was actually opened and prepared.
        AppHost.until("the creation playing", () -> player.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, player.spinnerVideoDetails.getVisibility());

        // an ad interval of 0 shows no ad and does not stop the share
        player.getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.interstitialCounterKey, "0").apply();
        player.share_cp.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // The chooser wraps the send intent, whose stream is a content URI from the app's
        // FileProvider rather than a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(Constants.fileProviderAuthority, shared.getAuthority());
    }

    @Test
    public void shareOpensTheChooserAndDeleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // These files are not decodable videos; only share and delete are exercised here.
        File older = creation(T0, "Sunrise", 2048);
        File newer = creation(T0 + 60000L, "Together", 4096);
        FragmentMyCreation tab = openTab(splash);

        // Row 0 is the newer file, Together.
        row(tab, 0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Constants.fileProviderAuthority, shared.getAuthority());
        assertTrue(shared.getPath().endsWith(newer.getName()));

        row(tab, 1).findViewById(R.id.delete).performClick();
        AppHost.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.delete_video_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The file must still exist while the dialog is open, so nothing is deleted before the
        // user confirms.
        assertTrue(older.exists());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // Only the confirmed row is removed; the other file and its row stay.
        assertEquals(Arrays.asList("Together.mp4"), AppHost.rows(tab.rc_my_creation));
    }

    @Test
    public void namesWithoutATimePrefixAreLeftOutAndSizesReadInBKbAndMb() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // Neither clip nor my_clip has a numeric time prefix, so both are skipped and the tab
        // shows the no-data image.
        Files.write(new File(Constants.quinaryDir, "clip." + Constants.videoExtension).toPath(), new byte[10]);
        Files.write(new File(Constants.quinaryDir, "my_clip." + Constants.videoExtension).toPath(), new byte[10]);
        FragmentMyCreation tab = openTab(splash);
        assertEquals(View.VISIBLE, tab.nodata.getVisibility());

        creation(T0, "Small", 500);
        creation(T0 + 1, "Medium", 1536);
        // Expected sizes: 500 bytes reads as 500 B, 1536 / 1024 as 1.5 KB, and 3 × 1048576 as 3.0
        // MB.
        creation(T0 + 2, "Large", 3 * 1048576);
        // a native ad counter not stored yet puts no ad rows in the list
        splash.getSharedPreferences("_", Context.MODE_PRIVATE).edit().remove(Constants.fbNativeCounterKey).apply();
        // The assertions follow with no wait, so the refresh reads the directory and rebuilds the
        // list synchronously.
        tab.onRefresh();
        assertEquals(View.GONE, tab.nodata.getVisibility());
        // The prefixes T0 + 2, T0 + 1 and T0 put Large first.
        assertEquals(Arrays.asList("Large.mp4", "Medium.mp4", "Small.mp4"), AppHost.rows(tab.rc_my_creation));
        String[] sizes = {"3.0 MB", "1.5 KB", "500 B"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((TextView) row(tab, i).findViewById(R.id.size)).getText().toString());
        }

        // once the files are gone, a refresh leaves no rows behind the no-data image
        for (File file : Constants.quinaryDir.listFiles()) {
            file.delete();
        }
        tab.onRefresh();
        assertEquals(View.VISIBLE, tab.nodata.getVisibility());
        // With no files the adapter is removed entirely rather than left empty.
        assertNull(tab.rc_my_creation.getAdapter());
    }
}
