/*
 * Runs the launch screen: it saves the device id, decodes configuration from native methods into
 * the "_" preferences and static Constants fields, then gets a Firebase instance ID token and
 * registers the device through a Retrofit API whose response is stored as more preferences. Moving
 * to MainActivity depends on two flags, isDataLoaded and isStartClicked, and whichever becomes
 * true second triggers it. Storage permissions are requested with code 101, and the result handler
 * creates the app directories. The order of steps matters: loadConfig must write the key parts and
 * base URL before createApiService reads them.
 */
package com.dalvonor.makemyvideostatus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import unnamed.ConsentManager;
import unnamed.ViewModelStoreProvider;
import unnamed.ApiViewModel;
import unnamed.AndroidSetting;
import unnamed.BaseActivity;
import retrofit2.converter.gson.GsonConverterFactory;
import androidx.appcompat.app.AlertDialog;
import okhttp3.OkHttpClient;
import com.google.firebase.iid.InstanceIdResult;
import okhttp3.Interceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import unnamed.SettingsResponse;
import com.google.android.gms.tasks.Task;
import okhttp3.HttpUrl;
import unnamed.UrlUtils;

public class SplashActivity extends BaseActivity {
    static {
        // The library has to be loaded before any getstring method runs; the static initializer
        // does this before onCreate calls loadConfig.
        System.loadLibrary("native-lib");
    }

    /**
     * Static, so the API built by the latest registerDevice call outlives this activity instance;
     * each registration replaces it.
     */
    private static ApiViewModel apiService;
    @BindView(R.id.start)
    ImageView start;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.rateus)
    ImageView rateus;
    @BindView(R.id.privacypolicy)
    TextView_Bold privacypolicy;
    @BindView(R.id.version)
    TextView_Regular version;
    /**
     * Both permissions are checked as a pair: hasMissingPermissions is true if either one is
     * missing, and requestMissingPermissions asks only for those still missing.
     */
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both flags are set on the main thread, by the register callback and by onStartClick, and
     * navigation needs both.
     */
    boolean isDataLoaded = false;
    boolean isStartClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        ConsentManager.getInstance(getApplicationContext()).start();

        // Published through a static field so other code can reach this activity instance.
        Constants.splashActivity = this;

        //- 1 - get android id and save
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Saved before loadConfig runs, because fetchInstanceId reads this value back as the device
        // id.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.androidIdKey, androidId).apply();

        //- 2 - check internet
        new Constants.InternetCheckTask(this).execute();
        //- 3 - load config
        loadConfig();
        //- 4 - load ad couter 
        loadAdCounter();

        //- 5 - notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The app name string doubles as the channel id, so changing that resource creates a
            // new channel instead of updating this one.
            String channelId = getString(R.string.app_name);
            String description = getString(R.string.desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.no_ads),    importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Android reads this array as alternating off and on durations in milliseconds, so it
            // starts with a 100 ms wait before the first 200 ms buzz.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Creating a channel whose id already exists only updates its name and description, so
            // repeating this on every launch does not add channels.
            notificationManager.createNotificationChannel(mChannel);
        }

        start.setOnClickListener(this::onStartClick);
        privacypolicy.setOnClickListener(this::onPrivacyPolicyClick);

        try {
            // Reads the installed package's versionName, e.g. 1.4 shows as "Version 1.4"; if the
            // lookup fails it is only logged and the label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            this.version.setText(String.format("Version %s", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //- ask for permission 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasMissingPermissions()) {
                requestMissingPermissions();
            } else {
                //- create directories
                Constants.createDirectories();
            }
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the decoded app text that loadConfig stored, or
                // Constants.emptyPlaceholder if that key is absent.
                String appText = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.appTextKey, Constants.emptyPlaceholder);
                Constants.shareText(SplashActivity.this, appText);
            }
        });

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = Constants.buildDialog(getString(R.string.rateus_desc), getString(R.string.rateus), SplashActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Runs from a real tap and also from performClick in the register callback. Example: a tap
     * before the response only sets isStartClicked; when the last setting is stored, performClick
     * re-enters here with isDataLoaded true and opens MainActivity.
     */
    private void onStartClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasMissingPermissions()) {
                requestMissingPermissions();
            } else {
                //- remember the click so it is repeated once the remote settings are loaded
                isStartClicked = true;
                if (isDataLoaded) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing takes the splash off the back stack, so back from MainActivity
                    // does not return here.
                    finish();
                }
            }
        }
    }

    private void onPrivacyPolicyClick(View v) {
        Intent intent = new Intent(SplashActivity.this, PpolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the id saved in onCreate into the completion callback. The listener runs later, so
     * registration happens after loadConfig returns. If requesting the token throws, the exception
     * is only logged and no registration is started.
     */
    private void fetchInstanceId() {
        String androidId = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.androidIdKey, Constants.emptyPlaceholder);
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> onTokenReceived(androidId, task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration goes ahead whether or not the token arrives; a failed task sends an empty
     * token. An id equal to the placeholder is sent as an empty string instead. Vendor and version
     * are empty strings in every call made from here.
     */
    private void onTokenReceived(String androidId, Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            if (androidId.equalsIgnoreCase(Constants.emptyPlaceholder)) {
                registerDevice("", "", "", "");
            } else {
                registerDevice("", androidId, "", "");
            }
            return;
        }

        // Get new Instance ID token
        String token = task.getResult().getToken();
        //- save token
        getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.tokenKey, token).apply();

        if (androidId.equalsIgnoreCase(Constants.emptyPlaceholder)) {
            registerDevice(token, "", "", "");
        } else {
            registerDevice(token, androidId, "", "");
        }
    }

    //- create api service
    private Retrofit createApiService() {
        String keyPartOne = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.keyPartOneKey, Constants.emptyPlaceholder);
        String keyPartTwo = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.keyPartTwoKey, Constants.emptyPlaceholder);
        // Computed once, outside the interceptor, so every request carries the same value without
        // reading preferences again.
        final String encodedString = UrlUtils.encodeParams(keyPartOne, keyPartTwo);

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder().addQueryParameter(getString(R.string.app_slug), encodedString).build();

                // header replaces any existing header of that name instead of adding a second one.
                request = request.newBuilder().url(url).header(getString(R.string.content_type), getString(R.string.type_options)).build();
                return chain.proceed(request);
            }
        };
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names, instead
        // of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();

        // Base URL decoded in loadConfig and stored under baseUrlKey.
        String baseUrl = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.baseUrlKey, Constants.emptyPlaceholder);
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create(gson)).build();
    }


    //- register
    public final void registerDevice(String token, String androidId, String vendor, String version) {
        Retrofit retrofit = createApiService();
        ViewModelStoreProvider.retrofit = retrofit;
        apiService = retrofit.create(ApiViewModel.class);

        apiService.register(token, 0, androidId, vendor, version).enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, retrofit2.Response<SettingsResponse> response) {
                // A null body, such as on an HTTP error status, or a status code other than
                // Constants.okCode stores nothing and leaves isDataLoaded false.
                if (response.body() != null) {
                    if (response.body().getStatusCode().equalsIgnoreCase(Constants.okCode)) {
                        AndroidSetting[] apiArr = response.body().getAndroidSettings();

                        for (int i = 0; i < apiArr.length; i++) {
                            String key = apiArr[i].getType();
                            String value = apiArr[i].getValue();

                            // Each setting is stored under its type as the key, so a server value
                            // can overwrite a key that loadConfig wrote. apply updates memory at
                            // once, so later reads in this process see the value before the disk
                            // write finishes.
                            getSharedPreferences("_", MODE_PRIVATE).edit().putString(key, value).apply();

                            // isDataLoaded is set only at the last index, after every earlier
                            // setting is stored, so an empty array leaves it false. Example: with
                            // 3 settings it is set when i is 2.
                            if (i == apiArr.length - 1) {
                                isDataLoaded = true;
                                // isFinishing skips responses that arrive after the splash is
                                // closing. performClick runs onStartClick again, and this time it
                                // sees both flags set.
                                if (isStartClicked && !isFinishing()) {
                                    start.performClick();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                // There is no retry, so settings stay unloaded for this run: the connection
                // dialog tells the user, and its OK closes the splash.
                call.cancel();
                Constants.showErrorDialog(SplashActivity.this);
            }
        });
    }

    /**
     * Each native getter returns Base64 text, which is decoded with the platform charset. Four
     * values go to preferences for createApiService and the share button; the rest go to static
     * Constants fields. A NumberFormatException in any parse skips all later assignments and also
     * fetchInstanceId, so no registration happens.
     */
    private void loadConfig() {
        try {
            //- app text
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.appTextKey, new String(Base64.decode(getstring12(), Base64.DEFAULT))).apply();
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.keyPartOneKey, new String(Base64.decode(getstringone(), Base64.DEFAULT))).apply();
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.keyPartTwoKey, new String(Base64.decode(getstringtwo(), Base64.DEFAULT))).apply();
            //- baseUrlH
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.baseUrlKey, new String(Base64.decode(getstringthree(), Base64.DEFAULT))).apply();

            //---- become static
            Constants.pendingLabel = new String(Base64.decode(getstring1(), Base64.DEFAULT));
            Constants.videoExtension = new String(Base64.decode(getstring2(), Base64.DEFAULT));
            Constants.frameNameFormat = new String(Base64.decode(getstring3(), Base64.DEFAULT));
            Constants.maskNamePrefix = new String(Base64.decode(getstring4(), Base64.DEFAULT));
            Constants.widthRatio = Double.parseDouble(new String(Base64.decode(getstring5(), Base64.DEFAULT)));
            Constants.heightRatio = Double.parseDouble(new String(Base64.decode(getstring6(), Base64.DEFAULT)));
            Constants.minThreshold = Double.parseDouble(new String(Base64.decode(getstring7(), Base64.DEFAULT)));
            Constants.maxThreshold = Double.parseDouble(new String(Base64.decode(getstring8(), Base64.DEFAULT)));
            Constants.sampleRateOne = Double.parseDouble(new String(Base64.decode(getstring9(), Base64.DEFAULT)));
            Constants.sampleRateTwo = Double.parseDouble(new String(Base64.decode(getstring10(), Base64.DEFAULT)));
            Constants.ratioR = Double.parseDouble(new String(Base64.decode(getstring11(), Base64.DEFAULT)));
            Constants.photosFolderName = new String(Base64.decode(getstring13(), Base64.DEFAULT));
            Constants.density = Float.parseFloat(new String(Base64.decode(getstring14(), Base64.DEFAULT)));
            Constants.videoFilePrefix = new String(Base64.decode(getstring15(), Base64.DEFAULT));
            Constants.imageFilePrefix = new String(Base64.decode(getstring16(), Base64.DEFAULT));

            //- go to fetch firebase instanceId --> later the settings from remote api
            fetchInstanceId();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //- ad counter -- restored from preferences, used to decide when to show interstitial ads
    private void loadAdCounter() {
        int gotInt = getSharedPreferences("_", MODE_PRIVATE).getInt(Constants.adsCounterKey, 0);
        if (gotInt == 0) {
            Constants.adsCounter = 0;
        } else {
            Constants.adsCounter = gotInt;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            //create all required files
            try {
                Constants.createDirectories();
            } catch (Exception e){
                e.printStackTrace();
            }

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.rationale))
                                .setPositiveButton(getString(R.string.retry), this::onRetryPermission)
                                .setNegativeButton(getString(R.string.close), SplashActivity::onRationaleCancel)
                                .create().show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Requests only the permissions still missing, which may be fewer than at first.
     */
    private void onRetryPermission(DialogInterface dialog, int which) {
        requestMissingPermissions();
    }

    /**
     * Closing leaves the permissions missing, so later start taps request them again.
     */
    private static void onRationaleCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns true at the first permission not granted, and false only when both are held.
     */
    private boolean hasMissingPermissions() {
        for (String permission : storagePermissions) {
            int permState = checkSelfPermission(permission);
            if (permState != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : storagePermissions) {
            int permState = checkSelfPermission(permission);
            if (permState != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        // Example: if only WRITE_EXTERNAL_STORAGE is missing, the request array has just that one
        // entry.
        String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
        requestPermissions(permissions, 101);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * These getters are implemented in native-lib, and each one's Base64 result is decoded in
     * loadConfig.
     */
    public native String getstringone();

    public native String getstringtwo();

    public native String getstringthree();

    public native String getstring1();

    public native String getstring2();

    public native String getstring3();

    public native String getstring4();

    public native String getstring5();

    public native String getstring6();

    public native String getstring7();

    public native String getstring8();

    public native String getstring9();

    public native String getstring10();

    public native String getstring11();

    public native String getstring12();

    public native String getstring13();

    public native String getstring14();

    public native String getstring15();

    public native String getstring16();

}
