/*
 * Hosts the main screen: a tab bar over a three-page view pager and a navigation drawer. Drawer
 * items switch pages, open other screens, share text, send mail or compare the installed version
 * with a stored latest one. The screen also asks for the storage permissions and creates the app
 * directories. Page changes and drawer handlers raise Constants.adsCounter, persist it and call
 * showAdIfDue, which picks Constants.initAds or Constants.loadInterstitialAd from preference
 * values. The activity sits in Constants.mainActivity while alive.
 */
package com.dalvonor.makemyvideostatus;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.CustomTypefaceSpan;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.tabView)
    SpaceTabLayout tabLayout;
    @BindView(R.id.view_pager)
    NonSwipeableViewPager viewPager;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The two storage permissions; hasMissingPermissions and requestMissingPermissions walk this
     * same array.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind looks views up in the content view, so the layout has to be set first.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Static reference to the live activity, cleared again in onDestroy.
        Constants.mainActivity = this;
        // A new InternetCheckTask runs on every onCreate, including when the activity is
        // recreated.
        new Constants.InternetCheckTask(this).execute();
        // Runtime permissions exist from API 23, and below that this block is skipped. Here
        // directories are created at once only when both permissions are already held; otherwise
        // they are created in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasMissingPermissions()) {
                requestMissingPermissions();
            } else {
                Constants.createDirectories();
            }
        }

        setSupportActionBar(toolbar);

        // List order fixes the page indices used by the drawer handlers: 0 is FragmentMyCreation,
        // 1 FragmentHome and 2 FragmentTamplete.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentMyCreation());
        fragmentList.add(new FragmentHome());
        fragmentList.add(new FragmentTamplete());
        tabLayout.initialize(viewPager, getSupportFragmentManager(), fragmentList);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selected page raises the counter and persists it under adsCounterKey
                // before showAdIfDue runs.
                Constants.adsCounter++;
                getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
                showAdIfDue();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The built-in indicator is turned off and ic_menu is shown instead. With the indicator
        // off, the toggle no longer opens the drawer itself, so the toolbar navigation click
        // listener below does it.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        //noinspection deprecation
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(v -> onNavigationClick(v));
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);
        Menu m = navigationView.getMenu();
        Typeface font = Typeface.createFromAsset(getAssets(), "Quicksand_Regular.ttf");
        // Wraps each top-level menu title in a span with the Quicksand font loaded from assets.
        // Items inside submenus are not visited by this loop.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }

        Constants.showRatingPrompt(this);

        // Runs the about branch at start: it raises the counter, compares versions, closes the
        // drawer and calls showAdIfDue.
        MenuItem item = navigationView.getMenu().findItem(R.id.item_about);
        onNavigationItemSelected(item);
    }

    /**
     * Opens the drawer that holds navigationView; it is wired as the toolbar navigation click in
     * onCreate.
     */
    private void onNavigationClick(View v) {
        drawer.openDrawer(navigationView);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code that requestMissingPermissions uses. Directory creation is
        // attempted before the results are read, whether or not the permissions were granted.
        if (requestCode == 101) {
            //Makes Directories
            try {
                Constants.createDirectories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops at the first denied permission. A rationale dialog appears only when the
            // system allows one, so at most one dialog is shown per result, and a permission the
            // system no longer offers ends here silently.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.permission_message))
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> onPermissionRationaleOk(dialog, which))
                                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissPermissionDialog(dialog, which))
                                .create()
                                .show();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Asks again for whatever is still missing, which delivers a new result to
     * onRequestPermissionsResult.
     */
    private void onPermissionRationaleOk(DialogInterface dialog, int which) {
        requestMissingPermissions();
    }

    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns true as soon as one permission in the array is not granted.
     */
    private boolean hasMissingPermissions() {
        for (String permission : permissions)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        return false;
    }

    /**
     * Requests only the permissions not yet granted, under request code 101.
     */
    private void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(permission);

        String[] requestPermissions = missingPermissions.toArray(new String[missingPermissions.size()]);
        requestPermissions(requestPermissions, 101);
    }

    /**
     * Reads the rate and type strings from preferences. Type 0 picks 1 or 2 at random, since
     * nextInt(2) + 1 yields one of the two, each about half the time. Type 1 always calls initAds,
     * type 2 always calls loadInterstitialAd, and any other number does nothing.
     */
    public final void showAdIfDue() {
        String rate = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialCounterKey, "");
        // A rate not stored yet, or 0, shows no ad.
        if (Constants.isAdDue(rate)) {
            String type = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.interstitialShowKey, "");
            if (Integer.valueOf(type) == 0) {
                int min = 1;
                int max = 2;
                Random r = new Random();
                int adNetwork = r.nextInt(max - min + 1) + min;
                if (adNetwork == 1) {
                    Constants.initAds(MainActivity.this);
                } else if (adNetwork == 2) {
                    Constants.loadInterstitialAd(MainActivity.this);
                }
            } else if (Integer.valueOf(type) == 1) {
                Constants.initAds(MainActivity.this);
            } else if (Integer.valueOf(type) == 2) {
                Constants.loadInterstitialAd(MainActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation first; only the positive button finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.exit_confirm_message))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissExitDialog(dialog, which))
                .create()
                .show();
    }

    /**
     * Finishes this activity only; other activities on the task are left alone.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private static void dismissExitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static reference must not keep this destroyed screen in memory.
        if (Constants.mainActivity == this) {
            Constants.mainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Each known item raises the ad counter and saves it. After the branches the drawer closes and
     * showAdIfDue runs, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.item_freeapp) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // The title string and the value stored under htuKey are written as the video name and
            // video before VideoPActivity starts.
            Intent intent = new Intent(this, VideoPActivity.class);
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoNameKey, getString(R.string.title_activity_video_play)).apply();
            getSharedPreferences("_", MODE_PRIVATE).edit().putString(Constants.videoKey, getSharedPreferences("_", MODE_PRIVATE).getString(Constants.htuKey, "") ).apply();
            startActivity(intent);
        }
        if (id == R.id.item_myCreation) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // setCurrentItem fires onPageSelected when the page actually changes, so that listener
            // raises the counter and calls showAdIfDue once more.
            viewPager.setCurrentItem(0);
        }
        if (id == R.id.item_home) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            viewPager.setCurrentItem(1);
        }
        if (id == R.id.item_tutorial) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            viewPager.setCurrentItem(2);
        }
        if (id == R.id.share) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // Shares the text stored under appTextKey, or Constants.emptyPlaceholder if none is
            // stored.
            Constants.shareText(this, getSharedPreferences("_", MODE_PRIVATE).getString(Constants.appTextKey, Constants.emptyPlaceholder));
        }
        if (id == R.id.item_apps) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            Constants.buildDialog(getString(R.string.more_apps_content), getString(R.string.more_apps_dialog_title), this).show();

        }
        if (id == R.id.item_privacy_policy) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            Intent intent = new Intent(this, PpolicyActivity.class);
            startActivity(intent);
        }
        if (id == R.id.item_feedback) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // Mail goes only to the app named by Constants.gmailPackage, with an empty body.
            // Without that app, a toast is shown instead.
            if (Constants.isPackageInstalled(this, Constants.gmailPackage)) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.supportEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType(Constants.htmlMimeType);
                emailIntent.setPackage(Constants.gmailPackage);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            } else
                Toast.makeText(this, getString(R.string.no_gmail_app_message), Toast.LENGTH_SHORT).show();
        }
        if (id == R.id.item_report_error) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // Same mail as feedback, except the body is preset to error_report_content.
            if (Constants.isPackageInstalled(this, Constants.gmailPackage)) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.supportEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.error_report_content));
                emailIntent.setType(Constants.htmlMimeType);
                emailIntent.setPackage(Constants.gmailPackage);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            } else {
                Toast.makeText(this, getString(R.string.no_gmail_app_message), Toast.LENGTH_SHORT).show();
            }
        }
        if (id == R.id.item_about) {
            Constants.adsCounter++;
            getSharedPreferences("_", MODE_PRIVATE).edit().putInt(Constants.adsCounterKey, Constants.adsCounter).apply();
            // The stored latest version and the installed versionName are both parsed as floats.
            // Installed 1.2 against a stored 1.3 compares below zero and shows the update dialog;
            // an equal or higher version shows a toast.
            String versionE = getSharedPreferences("_", MODE_PRIVATE).getString(Constants.versionCodeKey, "");
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Float installedVersion = Float.parseFloat(pInfo.versionName);
            Float latestVersion = Float.parseFloat(versionE);
            int response = Float.compare(installedVersion, latestVersion);
            // A newer version on the store prompts for an update
            if (response < 0) {
                // Not cancelable, so the dialog closes only through one of its two buttons.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getString(R.string.dialog_content_rate))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> openPlayStore(dialog, which))
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissRateDialog(dialog, which))
                        .create()
                        .show();
            } else {
                Toast.makeText(this, getString(R.string.itsPlayStore), Toast.LENGTH_SHORT).show();
            }
        }

        drawer.closeDrawers();
        showAdIfDue();
        return true;
    }

    /**
     * The market URI opens the store app. If no activity handles it, ActivityNotFoundException
     * falls back to a web address built from playStoreUrlPrefix and the package name.
     */
    private void openPlayStore(DialogInterface dialog, int which) {
        dialog.dismiss();
        final String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.playStoreUrlPrefix + packageName)));
        }
    }

    private static void dismissRateDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
