/*
 * Turns the photos in Constants.selectedPhotos into a slideshow video laid over a template video.
 * A start dialog offers two routes: render at once with a logo watermark, or show a rewarded ad
 * and start rendering 5 seconds later without the logo. RenderTask copies the photos into a
 * working folder under secondaryDir and writes every frame as a numbered JPEG into tertiaryDir: a
 * zoom on each slide, then a masked blend into the next slide except after the last. It then runs
 * ffmpeg to key out black in the template and lay it over the frame sequence, taking the
 * template's audio and length. cleanupAndExit and the discard choice on back press stop the work
 * by deleting both working folders, which the render loops check before every frame, and by
 * pushing slideIndex past slideCount. The shared preferences file "_" supplies ad ids, the
 * template and overlay paths and the title, and it receives the output path.
 */
package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ffmpeg.ExecuteResponseHandler;
import ffmpeg.FfmpegExecutor;
import ffmpeg.LoadResponseHandler;
import ffmpeg.FfmpegBusyException;
import ffmpeg.FfmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import androidx.core.content.ContextCompat;
import unnamed.ViewModelStoreProvider;
import unnamed.ApiViewModel;
import unnamed.BitmapHelper;
import unnamed.FrameDatabase;
import unnamed.BitmapLoader;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseActivity;

public class DeleteImageActivity extends BaseActivity {

    /**
     * Shows a percentage in two phases. While frames are written, renderedFrames divided by ratioR
     * is clamped to minPercent..maxPercent. While ffmpeg runs, the value comes from the encoder's
     * time= output against the template duration.
     */
    @BindView(R.id.mTvProgress)
    TextView_Bold mTvProgress;
    /**
     * Starts empty; showNativeAd adds the rendered native ad view to it once onAdLoaded fires.
     */
    @BindView(R.id.fb_ad_container)
    NativeAdLayout nativeAdContainer;
    @BindView(R.id.tv_title)
    TextView_Regular tv_title;

    /**
     * Used only after a successful ffmpeg run, to post the stored video ids.
     */
    private ApiViewModel viewModel;

    /**
     * A new RenderTask is created and executed by each route out of the start dialog; cleanup code
     * only reaches it through this field.
     */
    private RenderTask renderTask;
    /**
     * slideCount is the number of selected photos. slideIndex is the slide loop counter, and
     * cleanup sets it to size + 2 so the loop condition slideIndex < slideCount fails at its next
     * check. currentSlideIndex and nextSlideIndex start at 0 and 1 and wrap back to 0 when they
     * reach slideCount, so the last slide pairs with the first.
     */
    private int slideCount, slideIndex, nextSlideIndex = 1, currentSlideIndex;
    private FrameDatabase dbHelper;
    private String overlayPath;
    private Dialog loadingDialog;
    /**
     * imagePaths is rebuilt by each renderVideo run from the copied photos. frameNames holds the
     * mask set names filled in onCreate.
     */
    private ArrayList<String> imagePaths, frameNames;
    private FfmpegExecutor ffmpegRunner;
    /**
     * ratio starts again at Constants.heightRatio with every type 0 slide.
     */
    private double heightRatio = 0.0, ratio = 1.0;
    /**
     * 0 or 1 with equal chance for the first slide. Each slide then hands over its randomly chosen
     * nextTransitionType, so every slide picks the zoom direction for the one after it.
     */
    private int transitionType = new Random().nextInt(2);
    /**
     * nextFrame is the next slide composed at frame size. blendedFrame is a per-frame temporary.
     * overlayImage stays null unless a stored overlay path decodes. logoBitmap is the watermark
     * drawn top right on the no-ad route.
     */
    private Bitmap nextFrame, blendedFrame, overlayImage = null, logoBitmap;
    /**
     * Every frame written is 720 by 1280. renderedFrames counts frames across all slides and
     * blends and also numbers the frame files, so the files form one unbroken sequence.
     */
    private int frameWidth = 720, frameHeight = 1280, renderedFrames = 0;
    /**
     * The template video given to ffmpeg as its second input; this is where the audio and the
     * duration come from.
     */
    private File inputVideo;
    /**
     * Assigned at the start of renderVideo, so it is null until rendering begins; the cleanup
     * paths guard their use of it with try/catch.
     */
    private File outputFile;
    /**
     * Indeterminate and not cancelable; only the rewarded ad listener dismisses it, on load, on
     * load failure or on leaving the app.
     */
    private ProgressDialog progressDialog;
    private RewardedVideoAd rewardedAd;
    private NativeAd nativeAd;
    /**
     * 0 before any ad plays, 1 once the rewarded video starts, 2 once the reward is granted.
     * Closing the ad with any value other than 2 tears the screen down.
     */
    int adState = 0;

    /**
     * Does no rendering itself. It prepares the window, views, ffmpeg binary, mask names, database
     * and watermark, then shows the start dialog; nothing renders until one of the dialog's two
     * buttons is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call and the flags come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_progress_bar);

        // Binding must follow setContentView, because the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        // Started without waiting; onCreate goes on at once.
        new Constants.InternetCheckTask(DeleteImageActivity.this).execute();

        // The counter is raised in memory and written to preferences straight away, so the next
        // launch starts from the raised value.
        Constants.adsCounter++;

        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();

        viewModel = ViewModelStoreProvider.of(this).get(ApiViewModel.class);

        // The runner is also stopped from cleanupAndExit, the back-press discard and the error
        // dialog, so it must be set before any of those can run.
        ffmpegRunner = FfmpegExecutor.getInstance(this);
        // Loading is asynchronous; only failures report back, through showErrorDialog.
        setupFfmpeg();

        frameNames = new ArrayList<>();
        // 18 names, maskNamePrefix followed by 1 to 18. One is picked at random per slide to choose
        // the mask set for the blend.
        for (int i = 1; i < 19; i++) {
            // The suffix runs 1 to 18 (the loop stops before 19). The names are later passed to
            // FrameDatabase.getFrames to fetch a mask set.
            String name = Constants.maskNamePrefix + i;
            frameNames.add(name);
        }

        // Queried once per slide for the rows of one randomly chosen mask set.
        dbHelper = new FrameDatabase(getApplicationContext());

        Bitmap waterMark = loadWatermark(getApplicationContext());
        // Width and height are passed unchanged, so the scale factors are 1 and logoBitmap keeps
        // the asset's pixel size. It is drawn at x = frame width - logo width, which puts it in
        // the top right corner.
        logoBitmap = scaleBitmap(waterMark, waterMark.getWidth(), waterMark.getHeight());

        try {
            // The render loops write a frame only while this folder and tertiaryDir both exist, so
            // it has to be present before rendering starts.
            if (!Constants.secondaryDir.exists()) {
                Constants.secondaryDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showStartDialog();
    }

    /**
     * The caller keeps a reference in progressDialog so the ad listener can dismiss it later; the
     * user cannot cancel it.
     */
    private void showAdProgress(Activity context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Demo Clip Studio");
        progressDialog.setMessage("Ad showing...");// Setting Message
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show(); // Display Progress Dialog
    }

    /**
     * Fetches the rewarded ad unit id from preferences, falling back to emptyPlaceholder, and
     * shows the ad from the loaded callback. Rendering does not wait for it: showAdThenRender
     * starts the task after its own 5 second delay whatever happens here.
     */
    private void loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);

        SharedPreferences sh = getSharedPreferences("_", Context.MODE_PRIVATE);
        String rewardedAdId = sh.getString(Constants.admobRewardAdId, Constants.emptyPlaceholder);
        rewardedAd.loadAd(rewardedAdId, new AdRequest.Builder().build());
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The progress dialog is dismissed before show so it does not stay over the ad.
                progressDialog.dismiss();
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                // Marks that playback began; onRewarded may raise this to 2 later.
                adState = 1;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Only a granted reward sets adState to 2. Closing early calls cleanupAndExit,
                // which deletes the working folders and so also stops the render already started
                // by the delayed handler.
                if (adState != 2) {
                    cleanupAndExit();
                }
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Checked by onRewardedVideoAdClosed; with 2 the close leaves rendering running.
                adState = 2;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app only dismisses the progress dialog; rendering is unaffected.
                progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A failed load only dismisses the dialog. The delayed handler in showAdThenRender
                // still starts rendering without the watermark.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Runs when ffmpeg fails or the rewarded ad closes without a reward. The working folders are
     * deleted first, so any running frame loop skips its remaining frames and the ffmpeg stage,
     * which checks tertiaryDir, is not reached. Each later step sits in its own try/catch so one
     * failure does not stop the rest, and the activity is finished at the end.
     */
    public final void cleanupAndExit() {
        deleteRecursive(Constants.secondaryDir);
        deleteRecursive(Constants.tertiaryDir);
        try {
            // size + 2 is past slideCount, so the render task's slide loop ends at its next
            // condition check.
            slideIndex = Constants.selectedPhotos.size() + 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ffmpegRunner != null) {
                ffmpegRunner.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (renderTask != null) {
                renderTask.onCancelled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // outputFile is assigned only once renderVideo starts; before that this line throws
            // and the catch lets cleanup go on.
            if (outputFile.exists()) {
                outputFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rewardedAd != null) {
                rewardedAd.destroy(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both keys are reset to emptyPlaceholder, so a later renderVideo finds no template or
        // overlay path left over from this run.
        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, Constants.emptyPlaceholder).apply();
        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();

        finish();
    }

    @Override
    public void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Also destroyed in cleanupAndExit; this covers any other way the activity ends.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Builds the native ad from the id stored in preferences. Only onAdLoaded acts; errors are
     * ignored and the container simply stays empty.
     */
    private void loadNativeAd() {
        SharedPreferences sh = getSharedPreferences("_", Context.MODE_PRIVATE);
        String fbNativeAd = sh.getString(Constants.fbNativeAdId, Constants.emptyPlaceholder);
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, fbNativeAd);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showNativeAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Called from onAdLoaded. The rendered view fills the container's width at a fixed 800 pixels
     * of height.
     */
    public final void showNativeAd() {
        // Add the Ad view into the ad container.
        View adView = NativeAdView.render(this, nativeAd);
        nativeAdContainer.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 800));
    }

    /**
     * Builds the choice shown before rendering. It is not cancelable, so leaving it needs one of
     * its two buttons or the back key. It is sized from the display: for example, 1080 by 1920
     * pixels gives 1080 × 0.9 = 972 by 1920 × 0.55 = 1056.
     */
    private void showStartDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_rendering);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (width * 0.9f);
        layoutParams.height = (int) (height * 0.55f);
        loadingDialog.getWindow().setAttributes(layoutParams);

        ImageView watchAdButton = loadingDialog.findViewById(R.id.img_play);
        ImageView renderNowButton = loadingDialog.findViewById(R.id.iv_hide);
        // iv_hide starts rendering at once with the watermark; img_play goes through the rewarded
        // ad and renders without it.
        renderNowButton.setOnClickListener(view -> startRendering(view));
        watchAdButton.setOnClickListener(view -> showAdThenRender(view));

        loadingDialog.show();
    }

    /**
     * The no-ad route: the dialog closes, the native ad loads, and the watermark flag is set
     * before the task starts, because the frame writers read it for every frame.
     */
    private void startRendering(View view) {
        loadingDialog.cancel();
        loadNativeAd();
        Constants.showWatermark = true;
        renderTask = new RenderTask();
        renderTask.execute();
    }

    /**
     * Shows the ad progress dialog, starts loading the rewarded ad, and after 5000 ms starts
     * rendering with the watermark off. adState is not consulted, so the delay runs whether or not
     * the ad loaded; only a close without reward stops the work, through cleanupAndExit.
     */
    private void showAdThenRender(View view) {
        showAdProgress(DeleteImageActivity.this);
        loadRewardedAd();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNativeAd();
                loadingDialog.cancel();
                Constants.showWatermark = false;
                renderTask = new RenderTask();
                renderTask.execute();
            }
        }, 5000);
    }

    /**
     * Crops a margin from the bitmap and scales the result to frame size. x and y start at one
     * margin and the width and height lose three, so the right and bottom keep twice the margin of
     * the left and top. For example, with a hypothetical rate of 0.01 on a 720 by 1280 frame,
     * padding is 7 and padding2 is 12, giving a 699 by 1244 region from (7,12). Mode 0 uses
     * sampleRateOne and mode 1 uses sampleRateTwo; any other mode returns null.
     */
    public final Bitmap cropBitmap(int mode, Bitmap b1) {
        Bitmap bitmap = null;
        if (mode == 0) {
            double temp = Constants.sampleRateOne * b1.getWidth();
            int padding = (int) temp;
            temp = Constants.sampleRateOne * b1.getHeight();
            int padding2 = (int) temp;
            Bitmap croppedBitmap = Bitmap.createBitmap(b1, padding, padding2, b1.getWidth() - (padding * 3), b1.getHeight() - (padding2 * 3), null, true);
            bitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);
        } else if (mode == 1) {
            double temp = Constants.sampleRateTwo * b1.getWidth();
            int padding = (int) temp;
            temp = Constants.sampleRateTwo * b1.getHeight();
            int padding2 = (int) temp;
            Bitmap croppedBitmap = Bitmap.createBitmap(b1, padding, padding2, b1.getWidth() - (padding * 3), b1.getHeight() - (padding2 * 3), null, true);
            bitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);
        }
        System.gc();
        return bitmap;
    }

    /**
     * Returns the crop that the zoom loop for the same option reaches after j frames. Option 0's
     * expression reduces to j × widthRatio, which is what the type 0 loop's heightRatio - ratio
     * reaches after j steps. Option 1 gives heightRatio - maxThreshold - j × widthRatio, which
     * equals the type 1 loop's heightRatio - offset after j steps. Both are then divided by
     * minThreshold. RenderTask passes singleImageDuration, so the blend starts from the last zoom
     * frame.
     */
    public final Bitmap zoomBitmap(int option, int j, Bitmap b1) {
        Bitmap bitmap = null;
        if (option == 0) {
            double candidate = Constants.heightRatio - (Constants.heightRatio - (j * Constants.widthRatio));
            double temp = candidate / Constants.minThreshold;
            int padding = (int) (b1.getWidth() * temp);
            int padding2 = (int) (b1.getHeight() * temp);
            Bitmap croppedBitmap = Bitmap.createBitmap(b1, padding, padding2, b1.getWidth() - (padding * 3), b1.getHeight() - (padding2 * 3), null, true);
            bitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);
        } else if (option == 1) {
            double candidate = Constants.heightRatio - (Constants.maxThreshold + (j * Constants.widthRatio));
            double temp = candidate / Constants.minThreshold;
            int padding = (int) (b1.getWidth() * temp);
            int padding2 = (int) (b1.getHeight() * temp);
            Bitmap croppedBitmap = Bitmap.createBitmap(b1, padding, padding2, b1.getWidth() - (padding * 3), b1.getHeight() - (padding2 * 3), null, true);
            bitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);
        }
        System.gc();
        return bitmap;
    }

    /**
     * Starts ffmpeg asynchronously; totalDuration is the template length in seconds, used only to
     * turn progress times into a percentage. On success the working folders are removed, the
     * stored ids are posted, the template keys are cleared and the result screen opens. On failure
     * everything is torn down through cleanupAndExit.
     */
    public final void runFfmpeg(String[] arguments, int totalDuration) {
        try {
            ffmpegRunner.execute(arguments, new ExecuteResponseHandler() {
                @Override
                public void onSuccess() {
                    // The frames and copied photos are no longer needed once the encoder has
                    // written outputFile.
                    deleteRecursive(Constants.secondaryDir);
                    deleteRecursive(Constants.tertiaryDir);

                    SharedPreferences sharedPreferences = getSharedPreferences("_", Context.MODE_PRIVATE);
                    String ids = sharedPreferences.getString(Constants.videoIdsKey, Constants.emptyPlaceholder);
                    sendVideoInfo(ids);

                    getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, Constants.emptyPlaceholder).apply();
                    getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();

                    // finish runs after startActivity so the result screen replaces this one; the
                    // random ad is then shown over it.
                    Intent intent = new Intent(DeleteImageActivity.this, VideoP1Activity.class);
                    startActivity(intent);
                    finish();
                    showRandomAd();
                }

                @Override
                public void onFailure() {
                    cleanupAndExit();
                }

                @Override
                public void onProgress(String message) {
                    // The lookbehind matches the digits, colons and dots right after "time=".
                    // Lines without them (no time, or "time=N/A") give null and are ignored.
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]+");
                    String time = new Scanner(message).findWithinHorizon(pattern, 0);
                    if (time != null) {
                        String[] completeTime = time.split(":");
                        // Hours, minutes and seconds are summed into seconds. For example,
                        // "00:00:12.50" gives 0 × 3600 + 0 × 60 + 12.5 = 12.5, and with a 25
                        // second template Math.round(0.5 × 100) shows 50%.
                        float secondsDone = (Integer.parseInt(completeTime[0]) * 60 * 60) + (Integer.parseInt(completeTime[1]) * 60) + (Float.parseFloat(completeTime[2]));
                        // A duration of 0 skips the percentage entirely rather than dividing by
                        // it.
                        if (totalDuration != 0) {
                            int progress = Math.round((secondsDone / totalDuration) * 100);
                            // The encoder can report times a little past the -t limit, so the
                            // value is capped at 100.
                            if (progress > 100) {
                                progress = 100;
                            }
                            mTvProgress.setText(progress + "%");
                        }
                    }
                }
            });
        } catch (FfmpegBusyException e) {
            // A busy runner is only logged; the screen stays on its last progress text.
            e.printStackTrace();
        }
    }

    public final void showRandomAd() {
        int whichAd;
        // An ad is shown on every Nth creation of this screen, where N is the value stored under
        // interstitialCounterKey; an N not stored yet, or 0, shows none. Both settings are read as
        // strings and parsed. interstitialShowKey 0 picks one of the two ads at
        // random, 1 always calls initAds, and 2 always calls loadInterstitialAd. Any other value
        // shows nothing.
        if (Constants.isAdDue(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, ""))) {
            if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 0) {
                Random rand = new Random();
                // nextInt(2) gives 0 or 1, so whichAd is 1 or 2 with equal chance and exactly one
                // of the two ad calls runs.
                whichAd = 1 + rand.nextInt(2);
                if (whichAd == 1) {
                    Constants.initAds(DeleteImageActivity.this);
                } else if (whichAd == 2) {
                    Constants.loadInterstitialAd(DeleteImageActivity.this);
                }
            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 1) {
                Constants.initAds(DeleteImageActivity.this);
            } else if (Integer.valueOf(getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "")) == 2) {
                Constants.loadInterstitialAd(DeleteImageActivity.this);
            }
        }
    }

    /**
     * Posts the stored ids together with the stored android id. The response body is ignored; a
     * failure only cancels the call.
     */
    private void sendVideoInfo(String ids) {
        String androidId = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.androidIdKey, Constants.emptyPlaceholder);
        viewModel.postVideoIds(ids, androidId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> apiCall, Response<Object> apiResponse) {
            }

            @Override
            public void onFailure(Call<Object> apiCall, Throwable t) {
                apiCall.cancel();
            }
        });
    }

    /**
     * Deletes depth first: children before their folder, since a folder must be empty to be
     * deleted. It stops at the first child that fails and returns false, leaving the rest in
     * place. A path that does not exist is not a directory and returns false from delete.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Scales by newWidth / width and newHeight / height through a Matrix. For example, 200 by 100
     * to 100 by 50 uses factors 0.5 and 0.5. Passing the bitmap's own size gives factor 1.
     */
    private static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        Matrix m = new Matrix();
        m.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, m, false);
    }

    /**
     * Reads logo/wmark.png from the app assets; the stream is closed by try-with-resources. An
     * IOException gives null, and so does data that BitmapFactory cannot decode.
     */
    private static Bitmap loadWatermark(Context context) {
        AssetManager assets = context.getAssets();
        try (InputStream open = assets.open("logo/wmark.png")) {
            return BitmapFactory.decodeStream(open);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Both failure paths, an asynchronous load failure and a device the library does not support,
     * show the same error dialog.
     */
    private void setupFfmpeg() {
        try {
            ffmpegRunner.loadBinary(new LoadResponseHandler() {
                @Override
                public void onFailure() {
                    showErrorDialog();
                }
            });
        } catch (FfmpegNotSupportedException e) {
            showErrorDialog();
        }
    }

    /**
     * Not cancelable; its only button stops the runner and leaves the activity open.
     */
    public final void showErrorDialog() {
        new AlertDialog.Builder(DeleteImageActivity.this).setIcon(R.drawable.ic_warning_black_24dp).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_message_text)).setCancelable(false).setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ffmpegRunner != null) {
                    ffmpegRunner.stop();
                }
            }
        }).create().show();
    }

    /**
     * All the work runs in doInBackground on a worker thread; views are touched only through
     * runOnUiThread. onPostExecute is empty, so completion is handled by runFfmpeg's callbacks and
     * not here.
     */
    final class RenderTask extends AsyncTask {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return renderVideo();
        }

        @Override
        protected void onPostExecute(Object o) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs the whole job in order: name the output, copy the photos, prepare tertiaryDir,
         * resolve the overlay, render every slide's zoom and blend frames, then hand the frame
         * sequence and the template to ffmpeg. The title text changes at the start and again
         * before encoding. It returns null in every case.
         */
        private Void renderVideo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_title.setText(getString(R.string.rendering_scenes));
                }
            });

            long timeMs = System.currentTimeMillis();
            // Output name is the current millis, "_", the stored title, ".", then videoExtension. The
            // millis prefix keeps names distinct between runs with the same title.
            outputFile = new File(Constants.quinaryDir, timeMs + "_" + getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoTitleKey, Constants.emptyPlaceholder) + "." + Constants.videoExtension);

            File dir = null;
            try {
                // dir is the folder for copied photos, inside secondaryDir.
                dir = new File(Constants.secondaryDir, Constants.photosFolderName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Empties the folder so files from an earlier run cannot add to the count taken
                // below. Only direct entries are deleted; a non-empty subfolder would stay.
                clearDirectory(dir);
            }

            for (int i = 0; i < Constants.selectedPhotos.size(); i++) {
                try {
                    // Copies are named by frameNameFormat with the 0-based index. A failed copy is
                    // logged and the loop goes on.
                    copyFile(new File(Constants.selectedPhotos.get(i)), new File(dir, String.format(Constants.frameNameFormat, i)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            File[] allFiles = new File[0];
            try {
                // The listing is only used as a count. Paths are rebuilt from frameNameFormat and the
                // index, so their order follows selectedPhotos, and they are added only when more
                // than one file is present.
                allFiles = dir.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }

            imagePaths = new ArrayList<>();

            // With one photo or none this list stays empty. With N copies it holds the names for
            // indexes 0..N-1 in selectedPhotos order.
            if (allFiles != null && allFiles.length > 1) {
                for (int i = 0; i < allFiles.length; i++) {
                    imagePaths.add(new File(dir, String.format(Constants.frameNameFormat, i)).getAbsolutePath());
                }
            }

            // The slide count comes from selectedPhotos, not from the files that were copied.
            slideCount = Constants.selectedPhotos.size();

            try {
                if (Constants.tertiaryDir.exists()) {
                    // File.delete removes only an empty folder. If old frames remain, the folder
                    // stays and each frame is deleted before being rewritten below.
                    Constants.tertiaryDir.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Must exist before the slide loop, whose frame writes only happen while it is
                // present.
                if (!Constants.tertiaryDir.exists()) {
                    Constants.tertiaryDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // emptyPlaceholder means no overlay. A path whose file is missing or does not decode
            // is reset in preferences and in overlayPath, so the frame writers skip the overlay
            // instead of drawing a null bitmap.
            overlayPath = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoFileImageKey, Constants.emptyPlaceholder);
            if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                File imgFile = new File(overlayPath);
                if (imgFile.exists()) {
                    try {
                        overlayImage = BitmapFactory.decodeFile(overlayPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();
                    }

                    // Also catches the exception path above, which clears the stored key but
                    // leaves overlayPath set while overlayImage stays null.
                    if(overlayImage == null) {
                        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();
                        overlayPath = Constants.emptyPlaceholder;
                    }
                } else {
                    getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();
                    overlayPath = Constants.emptyPlaceholder;
                }
            }

            // Each pass composes the current and the next slide, picks a mask set and a transition
            // for the next slide, writes singleImageDuration zoom frames, and, unless this is the
            // last slide, writes 9 blend frames.
            for (slideIndex = 0; slideIndex < slideCount; slideIndex++) {
                // Deleting either folder (cleanupAndExit, back-press discard) makes a whole slide
                // skip, and the same check guards every single frame.
                if (Constants.secondaryDir.exists() && Constants.tertiaryDir.exists()) {
                    Bitmap myBitmap = null;
                    // Index trace for 3 slides: pass 0 uses 0 and 1, pass 1 uses 1 and 2, and pass
                    // 2 wraps next from 3 to 0, pairing the last slide with the first.
                    currentSlideIndex = currentSlideIndex == slideCount ? 0 : currentSlideIndex;
                    nextSlideIndex = nextSlideIndex == slideCount ? 0 : nextSlideIndex;

                    try {
                        myBitmap = BitmapLoader.load(imagePaths.get(currentSlideIndex));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    assert myBitmap != null;
                    // The photo is passed through BitmapHelper to fit the 720 by 1280 frame, then
                    // scaled again to exactly that size for frame1; the intermediate bitmaps are
                    // recycled once frame1 exists.
                    Bitmap scaledBitmap = BitmapHelper.fitToFrame(myBitmap, frameWidth, frameHeight);
                    Bitmap combinedBitmap = BitmapHelper.composeFrame(myBitmap, scaledBitmap, frameWidth, frameHeight, DeleteImageActivity.this);
                    final Bitmap frame1 = Bitmap.createScaledBitmap(combinedBitmap, frameWidth, frameHeight, false);
                    scaledBitmap.recycle();
                    myBitmap.recycle();
                    combinedBitmap = null;
                    System.gc();

                    try {
                        myBitmap = BitmapLoader.load(imagePaths.get(nextSlideIndex));
                    } catch (IOException e) {
                        e.printStackTrace();
                        myBitmap = null;
                    }

                    assert myBitmap != null;
                    // The next slide goes through the same steps into nextFrame, which feeds the
                    // crop and the masked blend.
                    scaledBitmap = BitmapHelper.fitToFrame(myBitmap, frameWidth, frameHeight);
                    combinedBitmap = BitmapHelper.composeFrame(myBitmap, scaledBitmap, frameWidth, frameHeight, DeleteImageActivity.this);
                    nextFrame = Bitmap.createScaledBitmap(combinedBitmap, frameWidth, frameHeight, false);
                    scaledBitmap.recycle();
                    myBitmap.recycle();
                    combinedBitmap = null;

                    // currentSlideIndex wraps here; nextSlideIndex wraps at the top of the next
                    // pass, which gives the same result before either is used.
                    currentSlideIndex += 1;
                    nextSlideIndex += 1;
                    if (currentSlideIndex == slideCount) {
                        currentSlideIndex = 0;
                    }

                    System.gc();

                    Random random = new Random();
                    // One mask set, chosen at random per slide. The cursor starts at the first
                    // row, and each blend frame reads the current row and then moves to the next.
                    Cursor cursor = dbHelper.getFrames(frameNames.get(random.nextInt(frameNames.size())));
                    cursor.moveToFirst();
                    random = new Random();
                    // Decides the crop mode for the next slide in the blend and becomes
                    // transitionType at the end of this pass.
                    int nextTransitionType = random.nextInt(2);
                    // Frames per slide for the still zoom, leaving 9 frames for the blend into the
                    // next slide (blendDuration below). This uses integer division. For example,
                    // with totalFrames of 250 and 5 slides, 250 / 5 - 9 = 41 zoom frames plus 9
                    // blend frames, which is 50 frames or 5 seconds at the 10 fps passed to
                    // ffmpeg. The last slide has no blend, so it gets only its zoom frames.
                    int singleImageDuration = Constants.totalFrames / slideCount - 9;

                    Bitmap transition1, transition2;
                    // transition1 is the next slide cropped for the blend; transition2 is the
                    // current slide at the zoom its last zoom frame reaches.
                    transition1 = cropBitmap(nextTransitionType, nextFrame);
                    transition2 = zoomBitmap(transitionType, singleImageDuration, frame1);

                    if (transitionType == 0) {
                        // zoom ratio for this transition starts fresh for every slide, as
                        // zoomBitmap's end-of-zoom crop assumes
                        ratio = Constants.heightRatio;
                        // After k frames the margin fraction is k × widthRatio / minThreshold,
                        // growing by one step per frame. For example, if a step gave a fraction of
                        // 0.01, then on 720 by 1280 padding is 7 and padding2 is 12, and the 699
                        // by 1244 region from (7,12) is scaled back to frame size.
                        for (int i = 0; i < singleImageDuration; i++) {
                            if (Constants.secondaryDir.exists() && Constants.tertiaryDir.exists()) {
                                // Incremented before the file name is built, so the first frame of
                                // a run is numbered 1 and numbering carries straight on from slide
                                // to slide and through the blends.
                                renderedFrames += 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads renderedFrames when it runs, so it may show a
                                        // later count than the frame just written. The value is
                                        // clamped into minPercent..maxPercent.
                                        int percentage = (int) (renderedFrames / Constants.ratioR);
                                        if (percentage > Constants.maxPercent) {
                                            percentage = Constants.maxPercent;
                                        }
                                        if (percentage < Constants.minPercent) {
                                            percentage = Constants.minPercent;
                                        }
                                        mTvProgress.setText(percentage + "%");
                                    }
                                });
                                File fileFrame = new File(Constants.tertiaryDir, String.format(Constants.frameNameFormat, renderedFrames));
                                // Each frame, heightRatio - ratio grows by widthRatio and the crop
                                // margin moves by that step.
                                ratio -= Constants.widthRatio;
                                double temp = Constants.heightRatio - ratio;
                                // Stores the current margin fraction in the heightRatio field;
                                // only this loop uses the value.
                                heightRatio = temp / Constants.minThreshold;
                                int padding = (int) (frame1.getWidth() * heightRatio);
                                int padding2 = (int) (frame1.getHeight() * heightRatio);

                                Bitmap croppedBitmap = Bitmap.createBitmap(frame1, padding, padding2, frame1.getWidth() - (padding * 3), frame1.getHeight() - (padding2 * 3), null, true);
                                Bitmap scaledCroppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);

                                // A file left from an earlier run with the same number is removed
                                // before the new JPEG is written.
                                if (fileFrame.exists()) {
                                    fileFrame.delete();
                                }

                                // showWatermark is true when rendering started from the button that
                                // skips the rewarded ad, and then logoBitmap is drawn top right.
                                // After the ad route it is false and no logo is drawn. The overlay
                                // image, when set, is drawn in both cases.
                                if (!Constants.showWatermark) {
                                    // Ad route with an overlay: the frame and then the overlay are
                                    // drawn onto a new ARGB bitmap at (density, density), and the
                                    // result is saved as JPEG at quality 100.
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        Bitmap bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay.recycle();
                                        bmOverlay = null;
                                    } else {
                                        // Ad route without an overlay: the scaled crop is written
                                        // as is.
                                        FileOutputStream f = null;
                                        try {
                                            f = new FileOutputStream(fileFrame);
                                            scaledCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
                                            f.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Watermark route. With an overlay, frame and overlay are
                                    // composed first, then that result and the logo go onto a
                                    // second bitmap; without one, the logo is drawn straight over
                                    // the frame. The logo's x is the frame width minus the logo
                                    // width.
                                    Bitmap bmOverlay = null;
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        final Bitmap bmOverlay2 = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
                                        canvas = new Canvas(bmOverlay2);
                                        canvas.drawBitmap(bmOverlay, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, bmOverlay.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay2.recycle();
                                    } else {
                                        bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, scaledCroppedBitmap.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // bmOverlay is assigned in both branches above, so it can be
                                    // recycled here either way.
                                    bmOverlay.recycle();
                                    bmOverlay = null;
                                }
                                // Recycled each frame so memory stays flat however many frames a
                                // slide has.
                                scaledCroppedBitmap.recycle();
                                scaledCroppedBitmap = null;
                            }
                        }

                        System.gc();
                    } else if (transitionType == 1) {
                        // zoom offset for this transition starts fresh for every slide
                        double offset = Constants.maxThreshold;
                        // Mirrors the type 0 loop, but the numerator is heightRatio - maxThreshold
                        // - k × widthRatio after k frames, so the margin moves the opposite way
                        // from type 0.
                        for (int i = 0; i < singleImageDuration; i++) {
                            if (Constants.secondaryDir.exists() && Constants.tertiaryDir.exists()) {
                                renderedFrames += 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The same clamped percentage as the type 0 loop, read
                                        // from renderedFrames when the runnable runs.
                                        int percentage = (int) (renderedFrames / Constants.ratioR);
                                        if (percentage > Constants.maxPercent) {
                                            percentage = Constants.maxPercent;
                                        }
                                        if (percentage < Constants.minPercent) {
                                            percentage = Constants.minPercent;
                                        }
                                        mTvProgress.setText(percentage + "%");
                                    }
                                });

                                File fileFrame = new File(Constants.tertiaryDir, String.format(Constants.frameNameFormat, renderedFrames));
                                // offset is local, so each type 1 slide starts again from
                                // maxThreshold.
                                offset += Constants.widthRatio;
                                double temp = Constants.heightRatio - offset;
                                double zoom = temp / Constants.minThreshold;
                                int padding = (int) (frame1.getWidth() * zoom);
                                int padding2 = (int) (frame1.getHeight() * zoom);
                                Bitmap croppedBitmap = Bitmap.createBitmap(frame1, padding, padding2, frame1.getWidth() - (padding * 3), frame1.getHeight() - (padding2 * 3), null, true);
                                Bitmap scaledCroppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, frameWidth, frameHeight, false);
                                if (fileFrame.exists()) {
                                    fileFrame.delete();
                                }

                                // Writes frames by the same four cases as the type 0 loop: with or
                                // without the watermark, and with or without an overlay.
                                if (!Constants.showWatermark) {
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        Bitmap bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay.recycle();
                                        bmOverlay = null;
                                    } else {
                                        FileOutputStream f = null;
                                        try {
                                            f = new FileOutputStream(fileFrame);
                                            scaledCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
                                            f.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Bitmap bmOverlay = null;
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        final Bitmap bmOverlay2 = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
                                        canvas = new Canvas(bmOverlay2);
                                        canvas.drawBitmap(bmOverlay, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, bmOverlay.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay2.recycle();
                                    } else {
                                        bmOverlay = Bitmap.createBitmap(scaledCroppedBitmap.getWidth(), scaledCroppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(scaledCroppedBitmap, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, scaledCroppedBitmap.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    bmOverlay.recycle();
                                    bmOverlay = null;
                                }

                                scaledCroppedBitmap.recycle();
                                scaledCroppedBitmap = null;
                            }
                        }
                        System.gc();
                    }

                    // The blend runs between consecutive slides only. For example, 5 slides of 41
                    // zoom frames give 5 × 41 + 4 × 9 = 241 frames.
                    if (slideIndex != slideCount - 1) {
                        // Falls back to the uncropped next slide if the crop gave no bitmap.
                        if (transition1 == null) {
                            transition1 = nextFrame;
                        }
                        // Nine blend frames per transition, the 9 that singleImageDuration leaves
                        // free; the mask set needs at least this many rows.
                        final int blendDuration = 9;
                        for (int i = 0; i < blendDuration; i++) {
                            if (Constants.secondaryDir.exists() && Constants.tertiaryDir.exists()) {
                                // Decodes the mask stored in the "images" column of the current
                                // cursor row. Each blend frame uses the next row, so the 9 frames
                                // step through the set in order.
                                Bitmap mask = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("images")), 0, cursor.getBlob(cursor.getColumnIndex("images")).length);
                                Bitmap resultBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas maskCanvas = new Canvas(resultBitmap);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                // With DST_IN, the next slide already on the canvas keeps its
                                // pixels only where the mask is opaque; elsewhere resultBitmap
                                // stays transparent.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                maskCanvas.drawBitmap(transition1, Constants.density, Constants.density, null);
                                maskCanvas.drawBitmap(mask, Constants.density, Constants.density, paint);
                                paint.setXfermode(null);

                                // The current slide at its end zoom, or frame1 if that is missing,
                                // is passed to BitmapHelper.blendFrames together with the masked
                                // next slide.
                                if (transition2 != null) {
                                    blendedFrame = BitmapHelper.blendFrames(transition2, resultBitmap);
                                } else {
                                    blendedFrame = BitmapHelper.blendFrames(frame1, resultBitmap);
                                }

                                // Blend frames continue the same numbering as the zoom frames, so
                                // ffmpeg sees one sequence.
                                renderedFrames += 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int percentage = (int) (renderedFrames / Constants.ratioR);
                                        if (percentage > Constants.maxPercent) {
                                            percentage = Constants.maxPercent;
                                        }
                                        if (percentage < Constants.minPercent) {
                                            percentage = Constants.minPercent;
                                        }
                                        mTvProgress.setText(percentage + "%");
                                    }
                                });

                                final File fileFrame = new File(Constants.tertiaryDir, String.format(Constants.frameNameFormat, renderedFrames));
                                if (fileFrame.exists()) {
                                    try {
                                        fileFrame.delete();
                                    } catch (Exception e) {
                                    }
                                }

                                // Written by the same four cases as the zoom frames, using
                                // blendedFrame as the base.
                                if (!Constants.showWatermark) {
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        Bitmap bmOverlay = Bitmap.createBitmap(blendedFrame.getWidth(), blendedFrame.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(blendedFrame, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        FileOutputStream fOut = null;
                                        try {
                                            fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (final IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay.recycle();
                                        bmOverlay = null;
                                    } else {
                                        FileOutputStream f = null;
                                        try {
                                            f = new FileOutputStream(fileFrame);
                                            blendedFrame.compress(Bitmap.CompressFormat.JPEG, 100, f);
                                            f.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Bitmap bmOverlay = null;
                                    if (!overlayPath.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                                        bmOverlay = Bitmap.createBitmap(blendedFrame.getWidth(), blendedFrame.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(blendedFrame, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(overlayImage, Constants.density, Constants.density, null);
                                        final Bitmap bmOverlay2 = Bitmap.createBitmap(bmOverlay.getWidth(), bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);
                                        canvas = new Canvas(bmOverlay2);
                                        canvas.drawBitmap(bmOverlay, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, bmOverlay.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        canvas = null;
                                        bmOverlay2.recycle();
                                    } else {
                                        bmOverlay = Bitmap.createBitmap(blendedFrame.getWidth(), blendedFrame.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmOverlay);
                                        canvas.drawBitmap(blendedFrame, Constants.density, Constants.density, null);
                                        canvas.drawBitmap(logoBitmap, blendedFrame.getWidth() - logoBitmap.getWidth(), Constants.density, null);
                                        try {
                                            FileOutputStream fOut = new FileOutputStream(fileFrame);
                                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                            fOut.close();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    bmOverlay.recycle();
                                    bmOverlay = null;
                                }
                                // Moves to the next mask row for the next blend frame.
                                cursor.moveToNext();

                                resultBitmap.recycle();
                                resultBitmap = null;
                                blendedFrame.recycle();
                                blendedFrame = null;
                                mask.recycle();
                                mask = null;
                            }
                        }
                    }
                    // The cursor is closed for every slide, including the last, which reads no
                    // rows.
                    cursor.close();
                    System.gc();
                    // The next slide zooms in the direction that this slide's crop was chosen for.
                    transitionType = nextTransitionType;
                }
            }

            try {
                // Deleted by cleanup or back-press discard, this folder's absence skips encoding
                // entirely.
                if (Constants.tertiaryDir.exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setText(getString(R.string.rendering_video));
                        }
                    });

                    System.gc();
                    // frameNameFormat is given to ffmpeg as a filename pattern inside tertiaryDir,
                    // matching the names the frame loops wrote.
                    String inputframes = Constants.tertiaryDir.getAbsolutePath() + "/" + Constants.frameNameFormat;
                    String path = null;
                    // The output path is saved before encoding starts.
                    getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.mainVideoKey, outputFile.getAbsolutePath()).apply();

                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    String templatePath = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.videoFileKey, Constants.emptyPlaceholder);
                    File file = null;

                    // Used when the template's duration cannot be read. A readable 25400 ms is
                    // truncated by toSeconds to 25.
                    int durationSeconds = 25;

                    // Paths containing pendingLabel are renamed with pendingLabel replaced by
                    // videoExtension, the same suffix used in the output name. From here on the new
                    // path is used whether or not the rename happened.
                    if (templatePath.contains(Constants.pendingLabel)) {
                        file = new File(templatePath);
                        String newPath = templatePath.replace(Constants.pendingLabel, Constants.videoExtension);
                        File newTemplateFile = new File(newPath);
                        if (file.exists()) {
                            file.renameTo(newTemplateFile);
                        }
                        // The new path is used from here on whether or not the rename happened.
                        inputVideo = new File(newPath);
                        try {
                            metaRetriever.setDataSource(newPath);
                            long millis = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        inputVideo = new File(templatePath);
                        try {
                            metaRetriever.setDataSource(templatePath);
                            long millis = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    // Releases the retriever in both branches once the duration has been read.
                    metaRetriever.release();
                    path = Uri.fromFile(inputVideo).toString();
                    // Input 0 is the frame sequence at 10 fps and input 1 is the template.
                    // colorkey makes the template's near-black pixels transparent before
                    // overlaying it on the frames. Video comes from the filter and audio from the
                    // template, and -t cuts the output to the template's length in whole seconds.
                    // -y overwrites outputFile.
                    runFfmpeg(new String[]{"-y",
                            "-framerate", "10", "-i", inputframes,
                            "-i", path,
                            "-filter_complex", "[1:v]colorkey=black:0.5:0.5[colorOverlay];[0:v][colorOverlay]overlay[output]",
                            "-map", "[output]", "-map", "1:a",
                            "-t", String.valueOf(durationSeconds),
                            "-c:v", "libx264", "-crf", "30",
                            "-preset", "superfast",
                            outputFile.getAbsolutePath()}, durationSeconds);
                }
            } catch (final Exception e) {
                // Any error while preparing or starting the encoder is only logged; no dialog is
                // shown and the screen stays as it is.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Asks for confirmation. Discard runs the same teardown as cleanupAndExit except that the
     * rewarded ad is left to onDestroy; the negative button closes the dialog and rendering goes
     * on.
     */
    @Override
    public void onBackPressed() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(getString(R.string.unsaved_changes)).setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deleted first, so the running render loops stop writing and skip the encoding
                // stage.
                deleteRecursive(Constants.secondaryDir);
                deleteRecursive(Constants.tertiaryDir);

                try {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Moves slideIndex past slideCount so the slide loop ends at its next check.
                slideIndex = Constants.selectedPhotos.size() + 2;

                try {
                    if (ffmpegRunner != null) {
                        ffmpegRunner.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (renderTask != null) {
                        renderTask.onCancelled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileKey, Constants.emptyPlaceholder).apply();
                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString(Constants.videoFileImageKey, Constants.emptyPlaceholder).apply();

                finish();
            }
        }).setNegativeButton(getString(R.string.no), (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * Only closes the dialog; the activity and any running render are left alone.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. dst is created or truncated. The nested
     * finally blocks close the output before the input, and close both even when a read or write
     * throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes each entry directly inside the folder and ignores each result; subfolders that still
     * hold files remain.
     */
    public static void clearDirectory(File directory) {
        for (File file : directory.listFiles()) {
            file.delete();
        }
    }
}
