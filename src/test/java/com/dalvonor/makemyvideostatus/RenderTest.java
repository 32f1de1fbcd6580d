/*
 * Runs the render screen, DeleteImageActivity, end to end under Robolectric. openRenderScreen lays
 * down the state a create leaves plus five picked photos. The tests then press a start-dialog
 * button or call runFfmpeg directly, and poll with waitFor until the activity finishes. Results
 * are checked on disk: one file in quinaryDir is probed with the ffprobe command-line tool, and
 * the secondaryDir and tertiaryDir work folders must be gone. They are also checked in the
 * videoFileKey preference, which is reset to Constants.emptyPlaceholder, in the backend stub's
 * postedIds, and in the activity started next. ffprobe must be on the PATH, and the sample files
 * under stubs/data must exist.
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Used as the folder name under primaryDir, in both file names and as videoIdsKey, and looked
     * for in the backend's posted ids.
     */
    private static final String ID = "101";

    /**
     * The state a create leaves (the template and its overlay downloaded into primaryDir/<id>/,
     * their paths, title and id in the preferences) and five picked photos; then the render screen.
     */
    private static DeleteImageActivity openRenderScreen() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // With ID "101" this gives primaryDir/101/<videoFilePrefix>101.<videoExtension> and
        // primaryDir/101/<imageFilePrefix>101.png.
        File folder = new File(Constants.primaryDir, ID);
        folder.mkdirs();
        File template = new File(folder, Constants.videoFilePrefix + ID + "." + Constants.videoExtension);
        Files.copy(new File("stubs/data/files/videos/template.mp4").toPath(), template.toPath());
        File overlay = new File(folder, Constants.imageFilePrefix + ID + ".png");
        Files.copy(new File("stubs/data/files/trans/overlay.png").toPath(), overlay.toPath());
        // What the phone's media retriever reads from the file.
        ShadowMediaMetadataRetriever.addMetadata(template.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        splash.getSharedPreferences("_", Context.MODE_PRIVATE).edit()
                .putString(Constants.videoFileKey, template.getPath())
                .putString(Constants.videoFileImageKey, overlay.getPath())
                .putString(Constants.videoTitleKey, "Sunset")
                .putString(Constants.videoIdsKey, ID).apply();
        // Replaces the shared list so picks left by other tests don't leak in; the five paths mix
        // two folders.
        Constants.selectedPhotos = new ArrayList<>();
        for (String photo : new String[]{"Camera/IMG_01.jpg", "Camera/IMG_02.jpg", "Friends/IMG_07.jpg", "Camera/IMG_03.jpg", "Friends/IMG_08.jpg"}) {
            Constants.selectedPhotos.add(new File("stubs/data/photos", photo).getAbsolutePath());
        }
        // setup() takes the activity through create, start and resume before the test touches it.
        DeleteImageActivity render = Robolectric.buildActivity(DeleteImageActivity.class).setup().get();
        // Drains intents started during setup, so later getNextStartedActivity calls see only what
        // the render starts.
        while (shadowOf(render).getNextStartedActivity() != null) {
            // what the start asked for before
        }
        return render;
    }

    /** A button of the start dialog (the offline dialog may show over it). */
    private static View startDialogButton(int id) {
        // Searches every dialog shown so far, not only the latest, since the offline dialog may
        // sit over the start dialog. Only one still showing and holding the id counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("no start dialog");
    }

    /** Runs the main looper while the render and ffmpeg work, up to a minute. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is one minute of wall-clock time, since ffmpeg runs for real.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advances the main looper 50 ms so posted progress and finish callbacks run, then
            // sleeps 50 ms of real time so background work moves on. The condition is checked
            // again each round.
            AppHost.idleFor(50);
            Thread.sleep(50);
        }
    }

    private static String ffprobe(File file, String entries) throws Exception {
        // "-of csv=p=0" prints the chosen entries comma-separated with no section name, one line
        // per stream, such as "h264,720,1280,10/1,30".
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).start();
        try (InputStream in = probe.getInputStream()) {
            // Reads all of the output before waitFor, so the probe can't stall on a full output
            // pipe.
            String out = new String(in.readAllBytes());
            probe.waitFor();
            return out;
        }
    }

    @Test
    public void fivePhotosAndATemplateGiveAVideoInTheCreationsFolderThatThePlayerOpens() throws Exception {
        DeleteImageActivity render = openRenderScreen();
        // The iv_hide button starts the render at once, with no wait.
        startDialogButton(R.id.iv_hide).performClick();
        Set<String> shown = new TreeSet<>();
        waitFor("the video", () -> {
            // Records each progress text seen while polling. The TreeSet drops repeats, so the
            // assert needs more than ten distinct values, each digits followed by "%".
            shown.add(render.mTvProgress.getText().toString());
            return render.isFinishing();
        });
        assertTrue(shown.toString(), shown.size() > 10 && shown.stream().allMatch(text -> text.matches("\\d+%")));

        File[] creations = Constants.quinaryDir.listFiles();
        assertEquals(1, creations.length);
        File video = creations[0];
        assertTrue(video.getName().endsWith("_Sunset.mp4"));
        // The photos' frames at 10 a second, cut to the template's length, and the template's sound.
        String[] streams = ffprobe(video, "stream=codec_name,width,height,r_frame_rate,nb_frames").split("\n");
        // Expects H.264 at 720x1280, 10 frames a second and 30 frames: 3000 ms × 10 per second =
        // 30.
        assertEquals("h264,720,1280,10/1,30", streams[0]);
        // The second stream is AAC, the sound taken from the template.
        assertTrue(streams[1], streams[1].startsWith("aac,"));
        assertFalse(Constants.secondaryDir.exists());
        assertFalse(Constants.tertiaryDir.exists());
        BackendStub backend = AppHost.backend();
        // The id is posted asynchronously; getOrDefault with an empty list keeps the check from
        // failing on null before the first post.
        waitFor("the posted id", () -> backend.postedIds.getOrDefault(AppHost.ANDROID_ID, new ArrayList<>()).contains(ID));
        assertEquals(Constants.emptyPlaceholder, render.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, null));

        // The finished render is expected to have started the player on the new video's path.
        VideoP1Activity player = AppHost.next(render, VideoP1Activity.class);
        assertEquals(Uri.parse(video.getPath()), player.player.getCurrentMediaItem().playbackProperties.uri);
        // Each of the three app buttons shows its own no_ toast here instead of sharing.
        player.whstapp.performClick();
        assertEquals(player.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
        player.fb.performClick();
        assertEquals(player.getString(R.string.no_facebook), ShadowToast.getTextOfLatestToast());
        player.insta.performClick();
        assertEquals(player.getString(R.string.no_instagram), ShadowToast.getTextOfLatestToast());
        player.more.performClick();
        // The more button starts a chooser whose wrapped intent must carry the video as a content
        // URI.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
    }

    @Test
    public void anFfmpegFailureCleansUpAndLeaves() throws Exception {
        DeleteImageActivity render = openRenderScreen();
        File template = new File(render.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, null));
        // Overwrites the template with text so ffmpeg fails. A one-byte frame is written into
        // tertiaryDir so cleanup has a file to remove.
        Files.write(template.toPath(), "not a video".getBytes());
        Files.write(new File(Constants.tertiaryDir, "frame0001.jpg").toPath(), new byte[1]);
        render.runFfmpeg(new String[]{"-y", "-i", template.getPath(), new File(Constants.quinaryDir, "out.mp4").getPath()}, 3);
        waitFor("the end", render::isFinishing);

        // After the failure no output is left, both work folders are gone, the stored path is
        // reset and no player is started.
        assertEquals(0, Constants.quinaryDir.listFiles().length);
        assertFalse(Constants.secondaryDir.exists());
        assertFalse(Constants.tertiaryDir.exists());
        assertEquals(Constants.emptyPlaceholder, render.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, null));
        assertNull(shadowOf(render).getNextStartedActivity());
    }

    @Test
    public void aProgressLineWithoutATimeIsPassedOver() throws Exception {
        DeleteImageActivity render = openRenderScreen();
        File template = new File(render.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileKey, null));
        String shown = render.mTvProgress.getText().toString();
        // writing metadata only, ffmpeg reports a time without digits ("time=-..." or "time=N/A")
        render.runFfmpeg(new String[]{"-y", "-i", template.getPath(), "-f", "ffmetadata", new File(Constants.quinaryDir, "meta.txt").getPath()}, 3);
        waitFor("the end", render::isFinishing);
        // The unchanged progress text shows that those lines were skipped, while the run still
        // ends by starting the player.
        assertEquals(shown, render.mTvProgress.getText().toString());
        assertEquals(VideoP1Activity.class.getName(), shadowOf(render).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheAdsWaitTheRenderStartsWithoutAMissingOverlayAndDiscardDeletesTheWorkFolders() throws Exception {
        DeleteImageActivity render = openRenderScreen();
        // Deletes the overlay so the render has to start without it.
        new File(render.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoFileImageKey, null)).delete();
        startDialogButton(R.id.img_play).performClick();
        // The img_play path starts the render only after a wait. Idling 5000 ms of looper time
        // gets past it, after which showWatermark must be false.
        AppHost.idleFor(5000);
        assertFalse(Constants.showWatermark);
        // More than 20 frames in tertiaryDir shows the render is under way before back is pressed.
        waitFor("some frames", () -> Constants.tertiaryDir.list() != null && Constants.tertiaryDir.list().length > 20);

        render.onBackPressed();
        // Back during the render asks with unsaved_changes; the positive button discards and
        // finishes.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(render.getString(R.string.unsaved_changes), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the discard", render::isFinishing);
        assertFalse(Constants.secondaryDir.exists());
        assertFalse(Constants.tertiaryDir.exists());
        // Waits a real second and idles again, then checks again. If the render kept writing
        // frames after the discard, tertiaryDir would exist again and the check would fail.
        Thread.sleep(1000);
        AppHost.idleFor(100);
        assertFalse(Constants.tertiaryDir.exists());
        assertEquals(0, Constants.quinaryDir.listFiles().length);
        assertNull(shadowOf(render).getNextStartedActivity());
    }
}
