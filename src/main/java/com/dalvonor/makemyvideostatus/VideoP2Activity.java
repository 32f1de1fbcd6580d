/*
 * Plays a related video, whose path and name come from preferences, and lets the user share it,
 * after which an interstitial ad may be shown. Playback uses one ExoPlayer that initPlayer builds
 * and preparePlayer loads; it is paused in onPause, resumed in onRestart and released in
 * onDestroy. Unlike VideoP1Activity, the content URI for sharing is built only when the share
 * control is tapped.
 */
package com.dalvonor.makemyvideostatus;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.Random;

import unnamed.BaseActivity;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoP2Activity extends BaseActivity implements Player.EventListener {
    /**
     * A ProgressBar used as the share control; here it only gets a click listener.
     */
    @BindView(R.id.share_cp)
    ProgressBar share_cp;

    @BindView(R.id.videoFullScreenPlayerRelated)
    PlayerView videoFullScreenPlayer;
    /**
     * Read from videoKey, then parsed into a Uri for playback and wrapped in a File for sharing.
     */
    String videoPath;
    SimpleExoPlayer player;
    @BindView(R.id.title_name)
    TextView_Bold title_name;
    @BindView(R.id.imageViewExit)
    ImageView imageViewExit;
    @BindView(R.id.spinnerVideoDetails)
    ProgressBar spinnerVideoDetails;
    Handler handler;
    Runnable pendingRunnable;    //- pending delayed callback


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_p2);
        ButterKnife.bind(this);

        new Constants.InternetCheckTask(this).execute();

        // Both reads fall back to Constants.emptyPlaceholder when the key has not been stored.
        String gotPath = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoKey, Constants.emptyPlaceholder);
        videoPath = gotPath;

        String gotTitle = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoNameKey, Constants.emptyPlaceholder);
        title_name.setText(gotTitle);
        //- for playback
        startPlayback();
        imageViewExit.setOnClickListener(this::closeScreen);
        share_cp.setOnClickListener(this::shareVideo);
    }

    private void closeScreen(View v) {
        this.finish();
    }

    /**
     * Builds the content URI on each tap; getUriForFile throws IllegalArgumentException for a path
     * outside the provider's configured roots. The ad step runs only after the share has been
     * handed to Constants.
     */
    private void shareVideo(View v) {
        File fileToShare = new File(videoPath);
        Uri uriToShare = FileProvider.getUriForFile(this, Constants.fileProviderAuthority, fileToShare);
        Constants.shareVideo(VideoP2Activity.this, uriToShare);

        showInterstitialAd();
    }

    private void startPlayback() {
        // The player is created even when there is no path; a bare file path parses to a
        // scheme-less Uri, which ExoPlayer reads as a local file.
        initPlayer();
        if (videoPath == null) {
            return;
        }
        Uri fileUri = Uri.parse(videoPath);
        preparePlayer(fileUri);
    }

    private void initPlayer() {
        if (player == null) {
            // The same buffering as VideoP1Activity: keep 3000 to 5000 ms, and start after 1500 ms
            // at first and after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(3000, 5000, 1500, 1500).build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            DefaultRenderersFactory factory = new DefaultRenderersFactory(this);
            //- single player
            player = new SimpleExoPlayer.Builder(this, factory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

            //- set player
            videoFullScreenPlayer.setPlayer(player);
        }
    }

    private void preparePlayer(Uri uris) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_namer)), bandwidthMeter);
        final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uris);
        //- play
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);  //- auto play after player ready
        // Registers this activity so onPlaybackStateChanged can drive the spinner.
        player.addListener(this);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field makes the pause and resume helpers skip the released instance.
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            // Keeps the position, so resumePlayer continues from where playback stopped.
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
        pausePlayer();
        //- stop handler
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when returning from the stopped state, such as coming back from the share
        // chooser.
        resumePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Playback state change listener method
     *
     * @param playbackState Playback state
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The spinner shows while buffering and hides once ready; other states leave it as it was.
        switch (playbackState) {
            case Player.STATE_READY:
                spinnerVideoDetails.setVisibility(View.GONE);
                break;
            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                // Do nothing
                break;
            case Player.STATE_IDLE:
                // Do nothing
                break;
        }
    }

    public void onTimelineUpdate() {

    }

    public void onTrackUpdate() {

    }

    public void onBuffering() {

    }

    public void onRenderedFirstFrame() {

    }

    public void onEnded() {

    }

    /**
     * The interstitialShowKey setting picks the route: 0 chooses at random, 1 calls
     * Constants.initAds, 2 calls Constants.loadInterstitialAd, and any other number shows nothing.
     */
    private void showInterstitialAd() {
        // An interval not stored yet, or 0, shows no ad.
        if (Constants.isAdDue(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            String ts = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "");
            if (Integer.valueOf(ts) == 0) {
                //- custom
                int gotRandom = new Random().nextInt(2) + 1;
                if (gotRandom == 1) {
                    Constants.initAds(VideoP2Activity.this);
                } else if (gotRandom == 2) {
                    Constants.loadInterstitialAd(VideoP2Activity.this);
                }
            } else {
                String tts = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "");
                if (Integer.valueOf(tts) == 1) {
                    Constants.initAds(VideoP2Activity.this);
                } else {
                    String tss = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "");
                    if (Integer.valueOf(tss) == 2) {
                        Constants.loadInterstitialAd(VideoP2Activity.this);
                    }
                }
            }
         }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
