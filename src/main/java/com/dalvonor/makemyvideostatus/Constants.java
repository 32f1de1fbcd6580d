/*
 * Holds the values the app's screens share: preference key names, package names, sizes, static
 * activity and ad references, and a set of helpers. Every preference read here goes to the private
 * file named "_", so the key strings only work against that file. Directory names come from the
 * native library loaded in the static block and are decoded from Base64 by createDirectories. The
 * remaining helpers start work and return at once. Connection checks and interstitials finish in
 * callbacks, which show a dialog or the ad themselves, and the share methods hand an intent to
 * another app.
 */
package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import unnamed.ConsentManager;

public class Constants {
    static {
        // Runs on the first use of Constants. If the library cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError, and every later use of Constants fails
        // with NoClassDefFoundError.
        System.loadLibrary("native-lib");
    }


    /**
     * Native methods from that library; each result is Base64 text that createDirectories decodes
     * into one directory name.
     */
    static native String getstringfour();

    static native String getstringfive();

    static native String getstringsix();

    static native String getstringseven();

    static native String getstringeight();


    static String enabledValue = "1";

    static String disabledValue = "0";

    static String okCode = "200";

    static int totalFrames = 250;

    public static int rowHeight = 325;

    public static int cardWidth = 340;

    public static int maxWidth = 1080;

    static String tokenKey = "token";

    static String emptyPlaceholder = "empty";

    static String androidIdKey = "and_id";

    static String appTextKey = "app_text";

    static String idKey = "ID";

    static String nameKey = "NAME";

    static String privacyUrlKey = "String_PL", videoNameKey = "vid_name",
            videoKey = "vid",
            valueKey = "value",
            videoTitleKey = "vidtitle",
            urlKeyDefault = "URL_KEY_DEFAULT",
            mainVideoKey = "mainv",
            videoFileKey = "vidf",
            videoFileImageKey = "vidf_image",
            videoIdsKey = "vid_idss";

    static String playStoreUrlPrefix = "https://play.google.com/store/apps/details?id=";

    static String gmailPackage = "com.google.android.gm";

    static String supportEmail = "support@mail.example";

    static String htmlMimeType = "text/html";

    /**
     * Intent constants copied into fields so the share helpers below can use short names; the
     * later strings are package names and the preference keys under which ad unit IDs and counters
     * are stored.
     */
    static String sendAction = Intent.ACTION_SEND,
            subjectExtra = Intent.EXTRA_SUBJECT,
            streamExtra = Intent.EXTRA_STREAM,
            textExtra = Intent.EXTRA_TEXT,
            videoMimeType = "video/*",
            instagramPackage = "com.instagram.android",
            facebookPackage = "com.facebook.katana",
            whatsappPackage = "com.whatsapp",
            fileProviderAuthority = "com.dalvonor.makemyvideostatus.fileprovider",
            fbNativeAdId = "fb_native",
            fbRewardedAdId = "fb_rewardedvideo",
            fbInterstitialAdId = "fb_interstitial",
            fbNativeBannerAdId = "Fb_native_banner",
            fbBannerAdId = "Fb_Banner",
            admobAppId = "Admob_App_id",
            admobRewardAdId = "Admob_Reward",
            admobInterstitialAdId = "admob_interstitial",
            admobBannerAdId = "Admob_Banner",
            fbNativeCounterKey = "Fb_Native_Counter",
            interstitialCounterKey = "FB_Google_Interstitial_Counter",
            interstitialShowKey = "Interstitial_Show";


    static MainActivity mainActivity;

    static GalleryActivity galleryActivity;

    static SplashActivity splashActivity;

    static PhotosActivity photosActivity;

    static String htuKey = "htu";

    public static String backUrlKey = "String_B_U";

    public static String urlKey = "String_U";

    public static String pageKey = "String_P";

    static String pageUrlKey = "String_P_U";

    static String videoImageUrlKey = "String_V_I_U";

    static String videoOutUrlKey = "String_V_O_U";

    static String videoTitleUrlKey = "String_V_T_U";

    static String versionCodeKey = "Version_Code";

    static String keyPartOneKey = "SO";

    static String keyPartTwoKey = "ST";

    static String baseUrlKey = "STH";

    static String pendingLabel = "", videoExtension = "";
    /**
     * A single list shared by every caller, so items added by one screen stay visible to the
     * others until removed.
     */
    public static ArrayList<String> selectedPhotos = new ArrayList<>();
    static String shareUrlKey = "ShareUrl";
    /**
     * Set by createDirectories and null until it has run.
     */
    static File primaryDir, secondaryDir, tertiaryDir, quaternaryDir, quinaryDir;
    static boolean showWatermark = false;
    /**
     * Count of user actions that can lead to an ad; CreationAdapter increments it and stores it
     * under adsCounterKey, and isAdDue tests it.
     */
    static int adsCounter = 0;
    static String adsCounterKey = "adscounter";

    /**
     * Builds five directories directly under the external storage root. Each is named by decoding
     * one native string with Base64.DEFAULT and turning the bytes into a String with the platform
     * default charset. mkdirs also creates missing parents and reports failure by returning false,
     * not by throwing. Each catch therefore only sees runtime exceptions such as
     * SecurityException, and a failure in one directory does not stop the next.
     */
    static void createDirectories() {
        primaryDir = new File(Environment.getExternalStorageDirectory(),
                new String(Base64.decode(Constants.getstringfour(), Base64.DEFAULT)));
        try {
            primaryDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        secondaryDir = new File(Environment.getExternalStorageDirectory(),
                new String(Base64.decode(Constants.getstringfive(), Base64.DEFAULT)));
        try {
            secondaryDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        tertiaryDir = new File(Environment.getExternalStorageDirectory(),
                new String(Base64.decode(Constants.getstringsix(), Base64.DEFAULT)));
        try {
            tertiaryDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        quaternaryDir = new File(Environment.getExternalStorageDirectory(),
                new String(Base64.decode(Constants.getstringseven(), Base64.DEFAULT)));
        try {
            quaternaryDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        quinaryDir = new File(Environment.getExternalStorageDirectory(),
                new String(Base64.decode(Constants.getstringeight(), Base64.DEFAULT)));
        try {
            quinaryDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks connectivity off the main thread and afterwards, on the main thread, shows the
     * blocking error dialog when the check failed; start it with execute(). The task holds the
     * activity it was given until it finishes.
     */
    static final class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {

        Activity activity;

        InternetCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread, so the blocking network call does not stall the UI.
            return checkInternet();
        }

        @Override
        protected void onPostExecute(Boolean isOnline) {
            onConnectionChecked(isOnline);
        }


        /**
         * Treats the device as online only when the request ends with exactly HTTP 200. Any other
         * code, or an IOException such as a connect timeout after 10,000 ms, gives false. The
         * timeout covers connecting only, not reading the response.
         */
        private static Boolean checkInternet() {
            boolean status = false;
            try {
                URL url = new URL("https://google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(10000);
                urlc.connect();
                status = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                urlc.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return status;
        }

        /**
         * Does nothing when online. When offline, the dialog's button finishes the activity.
         */
        private void onConnectionChecked(Boolean isOnline) {
            if (!isOnline) {
                showErrorDialog(activity);
            }
        }
    }

    /**
     * Shared by every loadInterstitialAd call, and each call replaces it. Its listener reads this
     * field, not its Ad argument, so callbacks act on the ad assigned last.
     */
    static InterstitialAd interstitialAd;


    static String imageFilePrefix, photosFolderName, maskNamePrefix = "", videoFilePrefix = "",
            frameNameFormat = "";
    static double widthRatio, heightRatio, minThreshold, maxThreshold,
            sampleRateOne, sampleRateTwo, ratioR;
    static int maxPercent = 100, minPercent = 0;
    static float density;
    static com.google.android.gms.ads.InterstitialAd admobInterstitialAd;

    /**
     * True when adsCounter is a multiple of the stored interval text, so "3" is due at counts 3, 6
     * and 9. An interval not stored yet ("") or "0" never is.
     */
    static boolean isAdDue(String interval) {
        // parseInt throws NumberFormatException for text that is not a whole number. The isEmpty
        // and zero checks run first, so "" and "0" never reach the modulo. While adsCounter is
        // still 0, any nonzero interval counts as due.
        return !interval.isEmpty() && Integer.parseInt(interval) != 0 && adsCounter % Integer.parseInt(interval) == 0;
    }

    /**
     * The stored Fb_Native_Counter: every nonzero multiple of it is a list's ad row. Not stored yet
     * or "0" gives Integer.MAX_VALUE, so a list has no ad rows.
     */
    static int nativeAdInterval(Context context) {
        String counter = context.getSharedPreferences("_", Context.MODE_PRIVATE).getString(fbNativeCounterKey, "");
        // Non-numeric stored text makes parseInt throw here. A stored "3" returns 3, so
        // CreationAdapter puts ad rows at positions 3, 6 and so on.
        return counter.isEmpty() || Integer.parseInt(counter) == 0 ? Integer.MAX_VALUE : Integer.parseInt(counter);
    }

    /**
     * Creates a fresh AdMob interstitial for the unit ID stored under admobInterstitialAdId, or
     * emptyPlaceholder when none is stored. It replaces the shared field and starts loading;
     * loadAdRequest shows the ad as soon as it loads.
     */
    static void initAds(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("_", Context.MODE_PRIVATE);
        String adId = pref.getString(admobInterstitialAdId, emptyPlaceholder);
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitialAd.setAdUnitId(adId);
        loadAdRequest();
    }

    /**
     * Shows the review dialog only when ConsentManager reports that consent is required and its
     * status equals 3. Any other status, or a manager that does not require it, returns without
     * showing anything. Both values are read before the first check.
     */
    static void showRatingPrompt(Activity activity) {
        boolean isRequired = ConsentManager.getInstance(activity).isRequired();
        int status = ConsentManager.getInstance(activity).getStatus();

        if (!isRequired) return;

        if (status != 3) {
            return;
        }

        androidx.appcompat.app.AlertDialog dialog = buildDialog(activity.getString(R.string.string_review_message),
                activity.getString(R.string.string_review), activity);
        dialog.show();
    }

    /**
     * Builds a two-button dialog without showing it. The positive button opens this app's store
     * page and then calls accept on ConsentManager; the negative button dismisses the dialog and
     * calls decline. Both buttons pass the application context to getInstance.
     */
    static androidx.appcompat.app.AlertDialog buildDialog(String message, String title,
                                     Activity activity) {
        return new androidx.appcompat.app.AlertDialog
                .Builder(activity)
                .setPositiveButton(
                        activity.getString(R.string.string_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If startActivity throws because nothing can open the URL, accept
                                // is not reached.
                                openPlayStorePage(activity);
                                ConsentManager.getInstance(activity.getApplicationContext()).accept();
                            }
                        })
                .setNegativeButton(
                        activity.getString(R.string.string_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ConsentManager.getInstance(activity.getApplicationContext()).decline();
                            }
                        })
                .setTitle(title)
                .setMessage(message)
                .create();
    }

    /**
     * Builds the details URL from this app's package, e.g. the prefix followed by
     * "com.dalvonor.makemyvideostatus". startActivity throws if no app can handle the URL.
     */
    static void openPlayStorePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(playStoreUrlPrefix + activity.getPackageName())));
    }

    /**
     * Creates a com.facebook.ads interstitial from the unit ID stored under fbInterstitialAdId, or
     * emptyPlaceholder, and loads it. The listener shows the ad as soon as it has loaded, so it
     * appears without any further call. Dismissal or an error destroys the shared instance.
     */
    static void loadInterstitialAd(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("_", Context.MODE_PRIVATE);
        String adId = pref.getString(fbInterstitialAdId, emptyPlaceholder);
        interstitialAd = new InterstitialAd(activity, adId);
        class InterstitialListener implements InterstitialAdListener {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows only a loaded ad that the SDK has not marked invalidated. Otherwise the ad
                // stays unshown and is not destroyed.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        }
        interstitialAd.setAdListener(new InterstitialListener());
        interstitialAd.loadAd();
    }

    /**
     * Starts the AdMob request on the shared admobInterstitialAd, so initAds must have created it
     * first. The listener shows the ad on load and ignores load failures.
     */
    private static void loadAdRequest() {
        AdRequest request = new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(request);
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (admobInterstitialAd.isLoaded()){
                    admobInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
    }

    /**
     * Builds a dialog that a back press or an outside touch cannot dismiss. Its only button
     * dismisses it and finishes the activity, so a failed connection check ends the screen.
     */
    static void showErrorDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(activity.getString(R.string.connectiontitle));
        alertDialog.setMessage(activity.getString(R.string.connectionmessage));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });

        // show throws, for instance WindowManager.BadTokenException, when the activity's window is
        // no longer valid, such as when the activity finished before the check returned; the
        // exception is only logged.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser for any app that accepts ACTION_SEND with a video type. It passes
     * the URI as EXTRA_STREAM and the text stored under appTextKey, or emptyPlaceholder when none
     * is stored. The read-permission flag lets the chosen app open a content URI.
     */
    static void shareVideo(Activity activity, Uri path) {
        Intent intent = new Intent(sendAction);
        intent.setType(videoMimeType);
        intent.putExtra(subjectExtra, activity.getString(R.string.app_name));
        intent.putExtra(streamExtra, path);
        intent.putExtra(textExtra, activity.getSharedPreferences("_",
                Context.MODE_PRIVATE).getString(appTextKey, emptyPlaceholder));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Choose one..."));
    }

    /**
     * Sends str as plain text, with the app name as the subject.
     */
    static void shareText(Activity activity, String str) {
        Intent share = new Intent(sendAction);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, str);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Choose one..."));
    }


    /**
     * setPackage limits delivery to that one package; when it is not installed, a toast is shown
     * instead. startActivity throws ActivityNotFoundException if the installed package has no
     * activity that accepts ACTION_SEND for video.
     */
    static void shareToInstagram(Activity activity, Uri path) {
        if (isPackageInstalled(activity, instagramPackage)) {
            Intent shareIntent = new Intent(sendAction);
            shareIntent.setPackage(instagramPackage);
            shareIntent.setType(videoMimeType);
            shareIntent.putExtra(subjectExtra, activity.getString(R.string.app_name));
            shareIntent.putExtra(textExtra, activity.getSharedPreferences("_",
                    Context.MODE_PRIVATE).getString(appTextKey, emptyPlaceholder));
            shareIntent.putExtra(streamExtra, path);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_instagram), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queries every activity that handles ACTION_SEND for video, keeps those whose package name
     * contains facebookPackage, and builds one explicit intent per match. With no match, nothing
     * is started and no toast appears, because the toast only covers an uninstalled package.
     */
    static void shareToFacebook(Activity activity, Uri path) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if (isPackageInstalled(activity, facebookPackage)) {
            PackageManager packageManager = activity.getPackageManager();
            Intent share = new Intent(sendAction);
            share.setType(videoMimeType);
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains(facebookPackage)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(sendAction);
                    intent.setType(videoMimeType);
                    intent.putExtra(textExtra, activity.getSharedPreferences("_",
                            Context.MODE_PRIVATE).getString(appTextKey, emptyPlaceholder));
                    intent.putExtra(subjectExtra, activity.getString(R.string.app_name));
                    intent.putExtra(streamExtra, path);
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
            // One chooser for all collected Facebook targets
            if (!targetedShareIntents.isEmpty()) {
                // remove(0) takes the first intent out so it is not offered twice. For example,
                // two matches give a chooser with one as its main intent and the other as its only
                // initial extra.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivity(chooserIntent);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_facebook), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as shareToInstagram, for whatsappPackage, using the Intent constants directly
     * rather than the aliases.
     */
    static void shareToWhatsapp(Activity activity, Uri path) {
        if (isPackageInstalled(activity, whatsappPackage)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(whatsappPackage);
            shareIntent.setType(videoMimeType);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getSharedPreferences("_",
                    Context.MODE_PRIVATE).getString(appTextKey, emptyPlaceholder));
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws PackageManager.NameNotFoundException for a package the PackageManager
     * cannot see; any exception is logged and reported as false.
     */
    static boolean isPackageInstalled(Context context, String checkingPackageName) {
        try {
            context.getPackageManager().getPackageInfo(checkingPackageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
