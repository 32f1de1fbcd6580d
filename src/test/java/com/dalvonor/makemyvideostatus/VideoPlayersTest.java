/*
 * Exercises the video preview screen against the backend stub. It covers playback from the stub's
 * files, the spinner following the player's buffering, and the player following the activity
 * lifecycle. It also covers reusing files already on disk for create, and retrying after refused
 * downloads. Each test opens the preview through openPreview, starting from a real first-page
 * video.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ApiViewModel;
import unnamed.Video;
import unnamed.ViewModelStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
    /** A video of the backend's first page, opened in the preview as a list row's preview tap hands it over. */
    private static ActivityController<VideoPActivity> openPreview(SplashActivity splash, int index) throws Exception {
        // The index must stay below 10, the stub's page size; the tests use 0 (Sunrise) and 7
        // (Happy B.Day).
        Video video = ViewModelStoreProvider.of(splash).get(ApiViewModel.class).getVideos("0", "1").execute().body().getData()[index];
        SharedPreferences prefs = splash.getSharedPreferences("_", Context.MODE_PRIVATE);
        prefs.edit().putString(Constants.videoNameKey, video.getTitle())
                .putString(Constants.videoKey, prefs.getString(Constants.videoOutUrlKey, "") + video.getOriginalUrl()).apply();
        Intent intent = new Intent(splash, VideoPActivity.class).putExtra(Constants.shareUrlKey, new Gson().toJson(video));
        return Robolectric.buildActivity(VideoPActivity.class, intent).setup();
    }

    @Test
    public void previewPlaysTheBackendVideoItsStateDrivesTheSpinnerAndItFollowsTheActivity() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        ActivityController<VideoPActivity> controller = openPreview(splash, 0);
        VideoPActivity preview = controller.get();
        SimpleExoPlayer player = preview.player;
        assertEquals("Sunrise", preview.title_name.getText().toString());
        assertEquals(View.VISIBLE, preview.rels.getVisibility());
        // The stub serves any path under files/ from its data folder, so the player gets a real
        // file and can reach the ready state.
        assertEquals(AppHost.backend().baseUrl() + "files/share/status.mp4",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        AppHost.until("the preview ready", () -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.GONE, preview.spinnerVideoDetails.getVisibility());

        // A seek makes the player buffer again: the spinner shows, then hides once it is ready.
        player.seekTo(1000);
        assertEquals(View.VISIBLE, preview.spinnerVideoDetails.getVisibility());
        AppHost.until("the spinner hidden", () -> preview.spinnerVideoDetails.getVisibility() == View.GONE);

        // Stopping pauses this same player and resuming plays it again. Destroying clears the
        // field and leaves the player idle.
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().start().resume();
        assertSame(player, preview.player);
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
        assertNull(preview.player);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void createOnAFinishedDownloadOpensTheGalleryFromTheFilesOnDisk() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // Files for video 101 are placed where a finished download would leave them. The preview
        // therefore shows both progress bars at 100, and create uses the files rather than
        // fetching them.
        File dir = new File(Constants.primaryDir, "101");
        dir.mkdirs();
        File video = new File(dir, Constants.videoFilePrefix + "101." + Constants.videoExtension);
        File overlay = new File(dir, Constants.imageFilePrefix + "101.png");
        byte[] onDisk = "the copy on disk".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), onDisk);
        Files.write(overlay.toPath(), onDisk);
        Files.write(new File(Constants.quaternaryDir, "Sunrise." + Constants.videoExtension).toPath(), onDisk);
        java.util.Map<String, Integer> counted = AppHost.backend().downloads;
        // The stub's counters hold every download it has counted so far, so the count is read
        // first. Create must still add exactly one.
        int downloads = counted.getOrDefault("101", 0);

        VideoPActivity preview = openPreview(splash, 0).get();
        assertEquals(100, preview.create_cp.getProgress());
        assertEquals(100, preview.share_cp.getProgress());
        preview.create_cp.performClick();
        AppHost.idleFor(100);

        Intent gallery = shadowOf(preview).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(preview.isFinishing());
        // Unchanged bytes show that create reused the files instead of downloading over them.
        assertArrayEquals(onDisk, Files.readAllBytes(video.toPath()));
        SharedPreferences prefs = preview.getSharedPreferences("_", Context.MODE_PRIVATE);
        assertEquals(video.getPath(), prefs.getString(Constants.videoFileKey, null));
        assertEquals(overlay.getPath(), prefs.getString(Constants.videoFileImageKey, null));
        assertEquals("Sunrise", prefs.getString(Constants.videoTitleKey, null));
        AppHost.until("the download counted", () -> counted.getOrDefault("101", 0) == downloads + 1);
    }

    @Test
    public void aFailedDownloadFreesThePreviewAndATitleWithADotIsShared() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // Index 7 is Happy B.Day, whose dot tests the file name used for sharing.
        VideoPActivity preview = openPreview(splash, 7).get();
        assertEquals("Happy B.Day", preview.title_name.getText().toString());
        AppHost.stopBackend();
        preview.create_cp.performClick();
        preview.share_cp.performClick();
        // Both refused downloads must clear their busy flags, so that the taps below can run
        // again.
        AppHost.until("the refused downloads", () -> !RowActionsTest.flag(preview, "createBusy") && !RowActionsTest.flag(preview, "shareBusy"));

        AppHost.backend();
        RowActionsTest.assertSharesTheDottedTitle(preview, () -> preview.share_cp);
        preview.create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), RowActionsTest.started(preview).getComponent().getClassName());
    }
}
