/*
 * Plays a preview video fullscreen with ExoPlayer and offers a create action and a share action
 * for the Video item passed in the launching intent as JSON. Create downloads a video, and
 * sometimes a PNG, into primaryDir/<videoId>/, stores the file paths in the "_" shared preferences
 * and opens GalleryActivity. Share downloads a video to quaternaryDir/<title>.<videoExtension> and
 * hands it to Constants.shareVideo through a FileProvider URI. Each action's progress bar doubles
 * as its done marker: onCreate sets it to 100 when a matching file is already on disk, and a tap
 * at 100 reuses that file instead of downloading. A download runs from a Retrofit callback to an
 * AsyncTask that streams to disk off the main thread, then back through runOnUiThread for progress
 * and the follow-up, while createBusy and shareBusy block a parallel second download.
 */
package com.dalvonor.makemyvideostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import unnamed.ViewModelStoreProvider;
import unnamed.ApiViewModel;
import unnamed.Video;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseActivity;

public class VideoPActivity extends BaseActivity implements Player.EventListener {


    /**
     * Most recent task of each kind, reassigned by the Retrofit callbacks each time a successful
     * response arrives.
     */
    CreateVideoTask createTask;
    PngDownloadTask imageTask;
    ShareVideoTask shareTask;
    /**
     * Address of the preview stream, read from preferences in onCreate before startPlayback uses
     * it.
     */
    String videoUrl;
    @BindView(R.id.create)
    ImageView create;

    @BindView(R.id.create_cp)
    ProgressBar create_cp;

    @BindView(R.id.imageViewExit)
    ImageView imageViewExit;

    @BindView(R.id.rels)
    LinearLayout rels;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.share_cp)
    ProgressBar share_cp;

    @BindView(R.id.spinnerVideoDetails)
    ProgressBar spinnerVideoDetails;
    @BindView(R.id.title_name)
    TextView_Bold title_name;
    @BindView(R.id.videoFullScreenPlayer)
    PlayerView videoFullScreenPlayer;
    Video videoItem = null;
    SimpleExoPlayer player;
    Handler handler;
    Runnable pendingRunnable;
    private ApiViewModel viewModel;
    /**
     * Busy flags live only in memory, so they start false again whenever the activity is
     * recreated.
     */
    private boolean createBusy = false;
    private boolean shareBusy = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videop);
        ButterKnife.bind(this);

        new Constants.InternetCheckTask(this).execute();
        this.viewModel = ViewModelStoreProvider.of(this).get(ApiViewModel.class);

        // The Video arrives as JSON under shareUrlKey; Gson returns null for a missing extra, and
        // a null videoItem hides the action row below.
        String json = getIntent().getStringExtra(Constants.shareUrlKey);
        videoItem = new Gson().fromJson(json, Video.class);

        // The preview URL and the displayed name come from the "_" preferences file, not from the
        // Video item.
        videoUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoKey, Constants.emptyPlaceholder);
        String videoName = getSharedPreferences("_", MODE_PRIVATE)
                .getString(Constants.videoNameKey, Constants.emptyPlaceholder);
        title_name.setText(videoName);

        // Builds and prepares the player; from here the loading spinner follows
        // onPlaybackStateChanged.
        startPlayback();

        imageViewExit.setOnClickListener(this::onExitClick);

        // Taps are registered on the ProgressBar views create_cp and share_cp, not on the create
        // and share icons.
        create_cp.setOnClickListener(this::onCreateClick);

        share_cp.setOnClickListener(this::onShareClick);

        if (videoItem != null) {
            rels.setVisibility(View.VISIBLE);

            // primaryDir/<videoId> is the folder CreateVideoTask and PngDownloadTask write into; a
            // video file there whose id digits match the item marks create as done.
            File dir = new File(Constants.primaryDir + File.separator + videoItem.getVideoId());
            if (dir.exists()) {
                File[] fileList = dir.listFiles();
                if (fileList == null || fileList.length == 0) {
                } else {
                    for (File fi : fileList) {
                        String fileName = fi.getName();
                        if (fileName.contains(Constants.videoFilePrefix)) {
                            // The id is taken from the text before the first dot with every
                            // non-digit removed, e.g. a name "abc42.ext" gives "abc42", then "42",
                            // then 42; digits inside the prefix itself would be joined in too.
                            int fileVideoId = Integer.valueOf(fileName.split("\\.")[0].replaceAll("[^0-9]", ""));
                            int itemVideoId = Integer.valueOf(videoItem.getVideoId());
                            // There is no break, so every prefixed file is checked and the last
                            // one listed decides the icon and progress.
                            if (fileVideoId == itemVideoId) {
                                create_cp.setProgress(100);
                                create.setImageDrawable(getResources().getDrawable(R.drawable.ic_create_active));
                            } else {
                                create_cp.setProgress(0);
                                create.setImageDrawable(getResources().getDrawable(R.drawable.ic_create));
                            }
                        }
                    }
                }
            } else {
                create_cp.setProgress(0);
                create.setImageDrawable(getResources().getDrawable(R.drawable.ic_create));
            }

            // quaternaryDir holds share downloads named <title>.<videoExtension>; a listing
            // exception is printed and then handled like an empty folder.
            File[] fileslist = null;
            try {
                fileslist = Constants.quaternaryDir.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileslist == null || fileslist.length == 0) {
            } else {
                // The exact file is checked first, then the loop walks the listing until it
                // reaches that entry; non-matching entries before it reset the state to 0 until
                // the match sets 100 and breaks.
                File file = new File(Constants.quaternaryDir + File.separator + videoItem.getTitle() + "." + Constants.videoExtension);
                if (file.exists()) {

                    for (File fi : fileslist) {
                        String fileName = fi.getName();
                        // Splits at the last dot only, so "My.Clip.mp4" gives the base "My.Clip";
                        // a name without a dot is kept whole.
                        String baseName = fileName.split("\\.(?=[^.]*$)")[0];
                        if (videoItem.getTitle().equalsIgnoreCase(baseName)) {
                            share_cp.setProgress(100);
                            share.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_active));
                            break;
                        } else {
                            share_cp.setProgress(0);
                            share.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
                        }
                    }

                } else {
                    share_cp.setProgress(0);
                    share.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
                }

            }


        } else {
            rels.setVisibility(View.GONE);
        }


    }

    private void onExitClick(View view) {
        finish();
    }

    /**
     * Create tap: at progress 100 with a non-empty folder the stored file is reused and the
     * gallery opens; with no folder, or below 100, a download starts unless one is running. At 100
     * with an existing but empty folder, only the counter and ad check run.
     */
    private void onCreateClick(View view) {
        String videoName = "";
        String videoId = videoItem.getVideoId();

        // The ad counter is bumped and persisted on every tap before any branch, including taps
        // ignored because a download is busy.
        Constants.adsCounter++;
        getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

        // 100 is the done marker set by onCreate or by the last progress update of a finished
        // write.
        if (create_cp.getProgress() == 100) {

            videoName = videoId;

            // Reusing a file already on disk is reported to the server as a download, through the
            // same fire-and-forget call.
            reportDownload(videoItem.getVideoId());

            File dir = new File(Constants.primaryDir + File.separator + videoName);

            if (dir.exists()) {
                File[] fileList = dir.listFiles();
                if (fileList == null || fileList.length == 0) {
                } else {
                    for (File fi : fileList) {
                        String fileName = fi.getName();
                        if (fileName.contains(Constants.videoFilePrefix)) {
                            int fileVideoId = Integer.valueOf(fileName.split("\\.")[0].replaceAll("[^0-9]", ""));
                            int itemVideoId = Integer.valueOf(videoId);
                            if (fileVideoId == itemVideoId) {
                                String lastVideoPath = dir + File.separator + fileName;
                                // Each apply() uses its own editor, so these three keys are
                                // separate asynchronous commits to the same preferences file.
                                getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileKey, lastVideoPath).apply();
                                getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoTitleKey, videoItem.getTitle()).apply();
                                getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoIdsKey, videoItem.getVideoId()).apply();
                            }
                        } else {
                            // Every file in the directory whose name lacks videoFilePrefix is taken as
                            // the image. If there are several, the last one listed wins.
                            String lastVideoPath = dir + File.separator + fileName;
                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, lastVideoPath).apply();
                        }
                    }
                    // selectedPhotos is reset before GalleryActivity opens, so the gallery starts
                    // with an empty selection.
                    Constants.selectedPhotos = new ArrayList<>();
                    // Finishing right after startActivity takes this screen off the back stack, so
                    // going back from the gallery does not return here.
                    startActivity(new Intent(VideoPActivity.this, GalleryActivity.class));
                    finish();
                }
            } else {
                // createBusy stops a second tap from starting another download while one is in
                // flight. It is cleared on a failed or unsuccessful response, on a write error, on
                // cancel, and after a successful write.
                if (!createBusy) {
                    createBusy = true;
                    videoName = videoItem.getVideoId();
                    // The download URL is the base stored under videoTitleUrlKey plus the item's
                    // relative url; if no base is stored, the "" default leaves just the relative
                    // url.
                    String videoTitleUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + videoItem.getUrl();

                    // A PNG is fetched only when transImage is neither empty nor "0"; its URL is
                    // the Base64-decoded native string, then transImage, then ".png".
                    if (!videoItem.getTransImage().equalsIgnoreCase("") &&
                            !videoItem.getTransImage().equalsIgnoreCase("0")) {
                        String transSubUrl = new String(Base64.decode(
                                getstringnine_for_videopact(), Base64.DEFAULT));
                        String url = transSubUrl +
                                videoItem.getTransImage() + ".png";
                        // The PNG and the video are queued as separate requests; the PNG is
                        // written into the same primaryDir/<id> folder that the done branch later
                        // scans for its image.
                        downloadImage(url, videoItem.getVideoId());
                    }

                    downloadCreateVideo(videoTitleUrl, create_cp, videoName, videoItem.getTitle());

                }

            }

        } else {
            // Same download path as the missing-folder branch above, taken when progress is below
            // 100.
            if (!createBusy) {
                createBusy = true;
                videoName = videoItem.getVideoId();
                String videoTitleUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleUrlKey, "") + videoItem.getUrl();

                if (!videoItem.getTransImage().equalsIgnoreCase("") &&
                        !videoItem.getTransImage().equalsIgnoreCase("0")) {
                    String transSubUrl = new String(Base64.decode(
                            getstringnine_for_videopact(), Base64.DEFAULT));
                    String url = transSubUrl +
                            videoItem.getTransImage() + ".png";
                    downloadImage(url, videoItem.getVideoId());
                }
                downloadCreateVideo(videoTitleUrl, create_cp, videoName, videoItem.getTitle());

            }
        }

        // Runs after every create tap, whether or not a download was started.
        maybeShowAd();
    }




    /**
     * Share tap: at 100 it shares the existing <title>.<videoExtension> file, or downloads it
     * again if the file is gone; below 100 it downloads unless a share download is busy.
     */
    private void onShareClick(View view) {
        Constants.adsCounter++;
        getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

        if (share_cp.getProgress() == 100) {
            reportDownload(videoItem.getVideoId());
            String videoTitle = videoItem.getTitle();


            File[] fileslist = null;
            // Unlike onCreate, an empty listing still reaches the exists check; only a null
            // listing skips both sharing and downloading.
            fileslist = Constants.quaternaryDir.listFiles();
            if (fileslist == null) {
            } else {
                File file = new File(Constants.quaternaryDir + File.separator + videoItem.getTitle() + "." + Constants.videoExtension);
                if (file.exists()) {

                    for (File fi : fileslist) {
                        String fileName = fi.getName();
                        String baseName = fileName.split("\\.(?=[^.]*$)")[0];
                        // The first entry whose base name equals the title, ignoring case, is
                        // shared; the URI comes from FileProvider with
                        // Constants.fileProviderAuthority.
                        if (videoTitle.equalsIgnoreCase(baseName)) {
                            String path = Constants.quaternaryDir + File.separator + fileName;
                            File imageFileToShare = new File(path);
                            Uri newUri = FileProvider.getUriForFile(VideoPActivity.this, Constants.fileProviderAuthority, imageFileToShare);
                            Constants.shareVideo(VideoPActivity.this, newUri);
                            break;
                        }
                    }

                } else {
                    if (!shareBusy) {
                        shareBusy = true;
                        // The share URL is the base stored under videoOutUrlKey plus the item's
                        // originalUrl, not the url used by create.
                        String videoTitleUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + videoItem.getOriginalUrl();
                        downloadShareVideo(videoTitleUrl, share_cp, videoItem.getTitle(), videoItem.getVideoId());
                    }
                }

            }

        } else {
            if (!shareBusy) {
                shareBusy = true;
                String videoTitleUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoOutUrlKey, "") + videoItem.getOriginalUrl();
                downloadShareVideo(videoTitleUrl, share_cp, videoItem.getTitle(), videoItem.getVideoId());
            }
        }

        maybeShowAd();
    }

    /**
     * Provided by native-lib, which the static block loads when the class is initialised; its
     * result is read as Base64 text in onCreateClick.
     */
    public native String getstringnine_for_videopact();
    static { System.loadLibrary("native-lib"); }

    /**
     * The player is created even when videoUrl is null, so the PlayerView has a player attached;
     * only media preparation is skipped.
     */
    private void startPlayback() {

        createPlayer();

        if (videoUrl == null) {
            return;
        }

        prepareMedia(Uri.parse(videoUrl));
    }

    private void createPlayer() {
        // The null check lets later calls reuse the existing player; releasePlayer clears the
        // field, so a call after it would build a new one.
        if (player == null) {
            // Buffer settings are a 3000 ms minimum, a 5000 ms maximum, 1500 ms buffered before
            // playback starts and 1500 ms after a rebuffer; the allocator trims on reset and hands
            // out 16-byte allocations.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(
                    3000,
                    5000,
                    1500, 1500).build();
            DefaultBandwidthMeter bandwidthMeter =
                    new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
            videoFullScreenPlayer.setPlayer(player);
        }
    }

    private void prepareMedia(Uri uri) {
        // The data source gets its own bandwidth meter, separate from the player's, and a user
        // agent built from the app name.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        // Playback begins once enough is buffered; the listener registered next sends state
        // changes to onPlaybackStateChanged.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
    }

    private void releasePlayer() {
        if (player != null) {
            // Release frees the decoders and buffers; clearing the field stops pause and resume
            // from touching a released player.
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);

        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing keeps the prepared media and buffer, which are freed only when onDestroy
        // releases the player.
        pausePlayer();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets play-when-ready again once the activity comes back after being stopped.
        resumePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                return;
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                return;
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                return;
            case Player.STATE_ENDED:
                return;
            default:
                return;
        }
    }

    public final void B_() {
    }

    /**
     * Fetches the share video; a success hands the body to ShareVideoTask, and a failure or
     * non-success response clears shareBusy so the user can tap again.
     */
    private void downloadShareVideo(String videoTitleUrl, ProgressBar progressBar, String title, String videoId) {
        viewModel.downloadFile(videoTitleUrl)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit delivers this callback on the Android main thread, so the body
                        // is streamed inside the AsyncTask rather than here.
                        if (response.isSuccessful()) {

                            shareTask = new ShareVideoTask(response.body(), progressBar, title, videoId);
                            shareTask.execute();
                        } else {
                            shareBusy = false;
                        }
                    }

                    @Override
                    public final void onFailure(Call<ResponseBody> call, Throwable t) {
                        shareBusy = false;
                        call.cancel();
                    }
                });
    }

    /**
     * Reports a download for the id; the response is ignored, and a failure only cancels the call.
     */
    private void reportDownload(String videoId) {
        viewModel.addDownload(videoId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public final void onFailure(Call<Object> call, Throwable t) {
                        call.cancel();
                    }

                    @Override
                    public final void onResponse(Call<Object> call, Response<Object> response) {
                    }
                });
    }

    /**
     * Throws IOException unless the canonical path of file lies under baseDir. For example, with
     * base /a/b a file /a/b/../c resolves to /a/c and is rejected, while /a/b/x/y passes.
     */
    private static void checkInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator prevents a sibling such as /a/bc from passing as inside /a/b.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Path outside of " + basePath);
        }
    }

    /**
     * Writes the downloaded video into primaryDir/<id>/. On success it stores the paths in
     * preferences and opens GalleryActivity.
     */
    final class CreateVideoTask extends AsyncTask {
        /**
         * Body, bar and names captured when Retrofit's callback creates the task, then used on the
         * background thread.
         */
        ResponseBody body;
        ProgressBar progressBar;
        String videoId;
        String title;

        CreateVideoTask(ResponseBody body, ProgressBar progressBar, String videoId, String title) {
            this.body = body;
            this.progressBar = progressBar;
            this.videoId = videoId;
            this.title = title;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return download();
        }

        /**
         * Writes the file off the main thread; only a successful write triggers the UI follow-up,
         * and on failure writeVideoFile has already cleared createBusy.
         */
        private String download() {
            if (writeVideoFile(body, progressBar, videoId)) {
                VideoPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Cleared on the UI thread before the follow-up, so another create tap
                        // could start a new download.
                        createBusy = false;

                        reportDownload(videoId);

                        // Repeats the folder scan from onCreateClick's done branch so the video,
                        // title, id and image keys are stored right after the first download.
                        File dir = new File(Constants.primaryDir + File.separator + videoId);

                        if (dir.exists()) {
                            File[] fileList = dir.listFiles();
                            if (fileList == null || fileList.length == 0) {
                            } else {
                                for (File fi : fileList) {
                                    String fileName = fi.getName();
                                    if (fileName.contains(Constants.videoFilePrefix)) {
                                        int fileVideoId = Integer.valueOf(fileName.split("\\.")[0].replaceAll("[^0-9]", ""));
                                        int itemVideoId = Integer.valueOf(videoId);
                                        if (fileVideoId == itemVideoId) {
                                            String lastVideoPath = dir + File.separator + fileName;
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileKey, lastVideoPath).apply();
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoTitleKey, title).apply();
                                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoIdsKey, videoId).apply();
                                        }
                                    } else {
                                        String lastVideoPath = dir + File.separator + fileName;
                                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, lastVideoPath).apply();
                                    }
                                }
                            }
                        }
                        // selectedPhotos is reset before GalleryActivity opens, so the gallery
                        // starts with an empty selection.
                        Constants.selectedPhotos = new ArrayList<>();
                        startActivity(new Intent(VideoPActivity.this, GalleryActivity.class));
                        finish();
                    }
                });
            }
            return null;
        }

        /**
         * Streams body into primaryDir/<videoName>/<videoFilePrefix><videoName>.<videoExtension>
         * and updates progressBar per chunk; returns false and clears createBusy on any
         * IOException.
         */
        private boolean writeVideoFile(ResponseBody body, ProgressBar progressBar,
                                       String videoName) {
            try {

                // For id "42" the name is videoFilePrefix + "42." + videoExtension, the pattern
                // whose digits the folder scans compare with the id.
                String pathFile = Constants.videoFilePrefix + videoName + "." + Constants.videoExtension;
                InputStream inputStream = null;
                OutputStream outputStream = null;

                File dir = new File(Constants.primaryDir + File.separator + videoName);
                File primaryBase = new File(String.valueOf(Constants.primaryDir));
                // Both the folder and the final file are checked before anything is created, so an
                // id with path parts that leave primaryDir throws here and no folder is made.
                checkInsideDir(primaryBase, dir);
                checkInsideDir(primaryBase, new File(dir + File.separator + pathFile));
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File videoFile = new File(dir + File.separator + pathFile);
                // Any earlier file with this name is removed before the new stream is opened.
                if (videoFile.exists()) {
                    videoFile.delete();
                }


                try {
                    // Copies in 4096-byte chunks until read returns -1.
                    byte[] fileReader = new byte[4096];

                    long videoFileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(new File(dir + File.separator + pathFile));

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;
                        // Percentage of contentLength written so far, e.g. 8192 of 16384 bytes
                        // gives 8192*100/16384 = 50; the multiply is done in long before the cast.
                        final int percentage = (int) ((fileSizeDownloaded * 100) / videoFileSize);

                        // Each chunk posts its own runnable, because a ProgressBar must be updated
                        // on the main thread.
                        VideoPActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percentage);
                            }
                        });

                    }
                    outputStream.flush();
                    // If a close() in the finally block throws, that IOException replaces this
                    // return and the outer catch reports failure.
                    return true;
                } catch (IOException e) {
                    createBusy = false;
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                }
            } catch (IOException e) {
                // Catches the checkInsideDir rejection and close() failures from the inner
                // finally.
                createBusy = false;
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object obj) {
        }

        @Override
        protected final void onCancelled() {
            // A cancelled task clears the flag so create can be tapped again.
            createBusy = false;
            super.onCancelled();
        }
    }

    /**
     * Writes the transImage PNG into the item's folder; unlike the video tasks it touches no busy
     * flag and reports no progress.
     */
    final class PngDownloadTask extends AsyncTask {
        String pngName;
        ResponseBody body;

        public PngDownloadTask(ResponseBody body, String name) {
            this.body = body;
            this.pngName = name;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return download();
        }

        private String download() {

            if (writePng(body, pngName)) {
                VideoPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
            return null;
        }

        private boolean writePng(ResponseBody body, String videoName) {
            try {

                // For id "42" the file is imageFilePrefix + "42.png" inside primaryDir/42, next to
                // the create video.
                String pathFile = Constants.imageFilePrefix + videoName + ".png";
                InputStream inputStream = null;
                OutputStream outputStream = null;

                File dir = new File(Constants.primaryDir + File.separator + videoName);
                File primaryBase = new File(String.valueOf(Constants.primaryDir));
                // The same containment check as the video write, so an id with path parts that
                // leave primaryDir fails before a folder is created.
                checkInsideDir(primaryBase, dir);
                checkInsideDir(primaryBase, new File(dir + File.separator + pathFile));
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File imageFile = new File(dir + File.separator + pathFile);
                if (imageFile.exists()) {
                    imageFile.delete();
                }


                try {
                    byte[] fileReader = new byte[4096];

                    body.contentLength();

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(new File(dir + File.separator + pathFile));

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {

                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                }
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object obj) {
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * No busy flag guards this request, and a non-success response is dropped without a retry.
     */
    private void downloadImage(String url, String videoName) {
        viewModel.downloadFile(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            imageTask = new PngDownloadTask(response.body(), videoName);
                            imageTask.execute();
                        }
                    }

                    @Override
                    public final void onFailure(Call<ResponseBody> call, Throwable t) {
                        call.cancel();
                    }
                });
    }

    /**
     * Fetches the create video; a success starts CreateVideoTask, and a failure or non-success
     * response clears createBusy.
     */
    private void downloadCreateVideo(String videoTitleUrl, ProgressBar progressBar, String videoId, String title) {
        viewModel.downloadFile(videoTitleUrl)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            createTask = new CreateVideoTask(response.body(), progressBar, videoId, title);
                            createTask.execute();
                        } else {
                            createBusy = false;
                        }
                    }

                    @Override
                    public final void onFailure(Call<ResponseBody> call, Throwable t) {
                        createBusy = false;
                        call.cancel();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Writes the share video into quaternaryDir under the title, then shares it from the UI
     * thread; shareBusy is cleared on success, on write errors and on cancel.
     */
    final class ShareVideoTask extends AsyncTask {
        ResponseBody body;
        ProgressBar progressBar;
        String title;
        String videoId;

        public ShareVideoTask(ResponseBody body, ProgressBar progressBar, String title, String videoId) {
            this.body = body;
            this.progressBar = progressBar;
            this.title = title;
            this.videoId = videoId;

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return download();
        }

        private String download() {

            // After a successful write the UI-thread step clears the flag, reports the download,
            // finds the file by title and opens the share flow.
            if (writeShareFile(body, progressBar)) {
                VideoPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        shareBusy = false;
                        reportDownload(videoId);
                        String path = "";

                        File[] fileslist = null;
                        fileslist = Constants.quaternaryDir.listFiles();
                        if (fileslist == null || fileslist.length == 0) {
                        } else {
                            for (File fi : fileslist) {
                                String fileName = fi.getName();
                                // The part of each name before its last dot is compared with the
                                // title, ignoring case. The first match is the one shared.
                                String baseName = fileName.split("\\.(?=[^.]*$)")[0];
                                if (title.equalsIgnoreCase(baseName)) {
                                    path = Constants.quaternaryDir + File.separator + fileName;
                                    break;
                                }
                            }
                        }

                        File imageFileToShare = new File(path);
                        // A FileProvider content URI is built for the file, not a raw file path,
                        // using Constants.fileProviderAuthority.
                        Uri newUri = FileProvider.getUriForFile(VideoPActivity.this, Constants.fileProviderAuthority, imageFileToShare);
                        Constants.shareVideo(VideoPActivity.this, newUri);
                    }
                });
            }
            return null;
        }

        private boolean writeShareFile(ResponseBody body, ProgressBar progressBar) {
            try {

                // The file is named after the title plus the videoExtension extension, which is the
                // name onCreate and onShareClick look for.
                String pathFile = title + "." + Constants.videoExtension;
                InputStream inputStream = null;
                OutputStream outputStream = null;

                // A title with path parts that leave quaternaryDir makes checkInsideDir throw, so
                // the write fails and shareBusy is cleared.
                File videoFile = new File(Constants.quaternaryDir + File.separator + pathFile);
                checkInsideDir(Constants.quaternaryDir, videoFile);
                if (videoFile.exists()) {
                    videoFile.delete();
                }

                try {
                    byte[] fileReader = new byte[4096];

                    long videoFileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(new File(Constants.quaternaryDir + File.separator + pathFile));

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;
                        // Same progress formula as the create write: bytes written times 100
                        // divided by contentLength.
                        final int percentage = (int) ((fileSizeDownloaded * 100) / videoFileSize);

                        VideoPActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percentage);
                            }
                        });


                    }
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    shareBusy = false;
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                shareBusy = false;
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Object obj) {
        }

        @Override
        protected final void onCancelled() {
            // Clears the flag when the task is cancelled, so share can be tapped again.
            shareBusy = false;
            super.onCancelled();
        }
    }

    /**
     * Only if Constants.isAdDue accepts the stored interstitialCounterKey value is an ad step
     * taken; interstitialShowKey then picks it: 0 chooses at random, 1 calls initAds, 2 calls
     * loadInterstitialAd.
     */
    private void maybeShowAd() {
        if (Constants.isAdDue(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                // nextInt(2) returns 0 or 1, so x is 1 or 2, each about half the time.
                int x = new Random().nextInt(2) + 1;

                if (x == 1) {
                    Constants.initAds(this);

                } else if (x == 2) {

                    Constants.loadInterstitialAd(this);
                }
            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(this);

            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(this);
            }
        }
    }

    public final void A_() {
    }

    public final void y_() {
    }

    public final void z_() {
    }

    public final void e() {
    }
}
