/*
 * Plays the main video, whose path and title come from preferences, offers four share buttons for
 * it and shows a banner ad. onCreate turns the path into a FileProvider content URI for sharing
 * and plays the raw path through one ExoPlayer that initPlayer creates and preparePlayer loads.
 * The player is paused in onPause, resumed in onRestart and released in onDestroy together with
 * the banner. The activity listens to its own player so the spinner follows buffering.
 */
package com.dalvonor.makemyvideostatus;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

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

public class VideoP1Activity extends BaseActivity implements Player.EventListener {
    @BindView(R.id.fb)
    ImageView fb;
    @BindView(R.id.whstapp)
    ImageView whstapp;
    @BindView(R.id.insta)
    ImageView insta;
    @BindView(R.id.more)
    ImageView more;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.titles)
    TextView_Bold titles;
    /**
     * A raw file path: it is parsed into a Uri for playback, while the share buttons use the
     * content URI.
     */
    String videoPath;
    @BindView(R.id.videoFullScreenPlayer)
    PlayerView videoFullScreenPlayer;
    /**
     * Null until initPlayer runs and again after releasePlayer, which is why the pause, resume and
     * release helpers check for null.
     */
    SimpleExoPlayer player;
    @BindView(R.id.spinnerVideoDetails)
    ProgressBar spinnerVideoDetails;
    /**
     * Kept as a field so onDestroy can destroy the ad view.
     */
    private AdView bannerAd;

    //- Handler
    Handler handler;
    Runnable pendingRunnable;    //- pending delayed callback

    @BindView(R.id.banner_container)
    LinearLayout banner_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_p1);
        ButterKnife.bind(this);

        new Constants.InternetCheckTask(this).execute();

        //- bannerAd
        loadBannerAd();

        // video title
        String gotTitle = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleKey, Constants.emptyPlaceholder);
        // Shows the placeholder text if no title has been stored.
        titles.setText(gotTitle);
        // for video playback
        String gotPath = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.mainVideoKey, Constants.emptyPlaceholder);
        videoPath = gotPath;
        File fileToShare = new File(gotPath);
        // getUriForFile throws IllegalArgumentException when the file is outside the paths
        // configured for that authority, which would end onCreate before playback starts.
        Uri path = FileProvider.getUriForFile(this, Constants.fileProviderAuthority, fileToShare);

        //- for playback
        startPlayback();
        //- click events
        whstapp.setOnClickListener(view -> shareToWhatsapp(path, view));
        fb.setOnClickListener(view -> shareToFacebook(path, view));
        insta.setOnClickListener(view -> shareToInstagram(path, view));
        more.setOnClickListener(view -> shareMore(path, view));
        back.setOnClickListener(this::closeScreen);
    }

    //- share function
    private void shareToWhatsapp(Uri pendingUri, View view) {
        Constants.shareToWhatsapp(this, pendingUri);
    }

    private void shareToFacebook(Uri pendingUri, View view) {
        Constants.shareToFacebook(this, pendingUri);
    }

    private void shareToInstagram(Uri pendingUri, View view) {
        Constants.shareToInstagram(this, pendingUri);
    }

    private void shareMore(Uri pendingUri, View view) {
        Constants.shareVideo(this, pendingUri);
    }

    private void closeScreen(View v) {
        this.finish();
    }

    private void startPlayback() {
        // The player is created before the null check, so it exists even without a path. A bare
        // path parses to a Uri with no scheme, which ExoPlayer's default data source reads as a
        // local file.
        initPlayer();
        if (videoPath == null) {
            return;
        }
        Uri fileUri = Uri.parse(videoPath);
        preparePlayer(fileUri);
    }

    private void initPlayer() {
        if (player == null) {
            // Buffer values in ms: keep between 3000 and 5000 buffered, and start after 1500 both
            // at first and after a rebuffer. The allocator trims memory on reset and hands out
            // 16-byte segments.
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
        // The user agent is built from the app_namer string; a progressive source plays a single
        // file without adaptive streaming.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_namer)), bandwidthMeter);
        final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uris);
        //- play
        player.prepare(mediaSource);
        // Starts playback by itself as soon as enough is buffered, with no separate play call
        // needed.
        player.setPlayWhenReady(true);  //- auto play after player ready
        // Registering the activity as a listener is what routes onPlaybackStateChanged to the
        // spinner.
        player.addListener(this);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Set to null so the helpers skip the released instance and a later initPlayer would
            // build a new one.
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            // Pausing through playWhenReady keeps the loaded media and position, so resumePlayer
            // continues from the same spot.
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
        // onRestart runs only when the activity returns from the stopped state, so a pause without
        // a stop leaves playback paused.
        resumePlayer();
    }

    /**
     * Playback state change listener method
     *
     * @param playbackState Playback state
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The spinner shows while buffering and hides once ready; ended and idle leave it as it
        // was.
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

    @Override
    public void onDestroy() {
        // The banner is destroyed and the player released before super.onDestroy runs.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        releasePlayer();
        // Call the superclass so that any necessary cleanup is performed.
        super.onDestroy();
    }

    private void loadBannerAd() {
        // The ad unit id is read from preferences, falling back to the placeholder, and a 90 dp
        // tall banner is added to the container before loading.
        String gotId = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.fbBannerAdId, Constants.emptyPlaceholder);
        bannerAd = new AdView(this, gotId, AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        // load ad
        bannerAd.loadAd();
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
}
