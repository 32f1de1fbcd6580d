/*
 * Tests the main screen as it is reached from the splash: the rating prompt shown at a given
 * launch count, the three tabs, each drawer item's action, the pager's scroll time, when
 * interstitial ads fall due, the version check in About, feedback with and without Gmail, and the
 * exit confirmation. The helpers read and change the "_" preferences file, tap drawer items
 * through the menu, run the drawer's slide step by step because Robolectric draws no frames, and
 * pick out the screen's own AlertDialogs from the dialogs shown.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import unnamed.CustomTypefaceSpan;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The main screen as the user reaches it: splash, settings loaded, Start. */
    private static MainActivity open() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        splash.start.performClick();
        return AppHost.next(splash, MainActivity.class);
    }

    private static SharedPreferences prefs(Context context) {
        // The "_" preferences file holds the settings these tests read and change, such as the ad
        // and version values.
        return context.getSharedPreferences("_", Context.MODE_PRIVATE);
    }

    /** Taps a drawer item the way NavigationView does, and lets the main looper run. */
    private static void tap(MainActivity main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        AppHost.idleFor(500);
    }

    /** Robolectric draws no frames, so the drawer's slide is run here as drawing would run it. */
    private static void settle(MainActivity main) {
        // Forty 20 ms steps give the slide 800 ms of looper time to finish.
        for (int i = 0; i < 40; i++) {
            main.drawer.computeScroll();
            AppHost.idleFor(20);
        }
    }

    /** The last dialog of the screen's own (the offline check adds a platform one at any time). */
    private static AlertDialog latestDialog() {
        AlertDialog last = null;
        // Only AlertDialogs are kept, so a platform dialog shown at any time is skipped; the last
        // one shown wins.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) last = (AlertDialog) dialog;
        }
        return last;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idleFor(100);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theMainScreenShowsItsTabsAndEachDrawerItemDoesItsAction() throws Exception {
        // the third launch: the rating prompt shows at start
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit().putInt("launches", 2).commit();
        // With 2 launches stored beforehand, this start is the third.
        MainActivity main = open();
        AppHost.idleFor(500);
        assertEquals(main.getString(R.string.string_review_message), message(latestDialog()));
        String tabs = AppHost.visibleText(main.tabLayout);
        // Each tab's title ends with a newline in the visible text.
        assertEquals("My Creations\nHome\nTemplates\n", tabs);
        assertEquals(3, main.viewPager.getAdapter().getCount());

        Menu menu = main.navigationView.getMenu();
        CharSequence title = menu.findItem(R.id.item_home).getTitle();
        // The drawer item's title must carry exactly one custom typeface span.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length);

        ImageButton navigation = null;
        // The toolbar's navigation icon is found as its ImageButton child.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) navigation = (ImageButton) main.toolbar.getChildAt(i);
        }
        navigation.performClick();
        settle(main);
        assertTrue("the navigation icon opens the drawer", main.drawer.isDrawerOpen(GravityCompat.START));

        tap(main, R.id.item_myCreation);
        settle(main);
        // My creations is page 0, Templates (the tutorial item) is page 2 and Home is page 1.
        assertEquals(0, main.viewPager.getCurrentItem());
        assertFalse("an item closes the drawer", main.drawer.isDrawerOpen(GravityCompat.START));
        tap(main, R.id.item_tutorial);
        assertEquals(2, main.viewPager.getCurrentItem());
        // mScroller is a private ViewPager field, read by reflection to check that the pager
        // scrolls in 350 ms.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertEquals("the pager's fixed scroll", 350, ((Scroller) scroller.get(main.viewPager)).getDuration());
        tap(main, R.id.item_home);
        assertEquals(1, main.viewPager.getCurrentItem());

        tap(main, R.id.item_freeapp);
        assertEquals(VideoPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Before the player starts, the free-app item copies the how-to video value into the video
        // key.
        assertEquals(prefs(main).getString(Constants.htuKey, null), prefs(main).getString(Constants.videoKey, null));

        tap(main, R.id.share);
        // The share item starts a chooser whose wrapped intent carries the app text from
        // preferences.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(prefs(main).getString(Constants.appTextKey, null), share.getStringExtra(Intent.EXTRA_TEXT));

        tap(main, R.id.item_apps);
        assertEquals(main.getString(R.string.more_apps_content), message(latestDialog()));
        latestDialog().dismiss();

        tap(main, R.id.item_privacy_policy);
        assertEquals(PpolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fake Gmail package is installed so the feedback and error-report items can address
        // their mail to it.
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = Constants.gmailPackage;
        shadowOf(main.getPackageManager()).installPackage(gmail);
        tap(main, R.id.item_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.gmailPackage, mail.getPackage());
        assertEquals(Constants.supportEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(main, R.id.item_report_error);
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The error report uses the same mail path, with the report text as its body.
        assertEquals(main.getString(R.string.error_report_content), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAdFallsDueAtMultiplesOfTheRate() throws Exception {
        MainActivity main = open();
        // The counter and the cached ad are reset so the count starts from 0 in this test.
        Constants.adsCounter = 0;
        Constants.admobInterstitialAd = null;
        tap(main, R.id.item_privacy_policy);
        tap(main, R.id.item_privacy_policy);
        assertNull(Constants.admobInterstitialAd);
        tap(main, R.id.item_privacy_policy);
        // The third tap brings the count to 3, when the AdMob interstitial is loaded.
        assertNotNull("Interstitial_Show 1: AdMob at 3", Constants.admobInterstitialAd);
        // The count is also written to preferences.
        assertEquals(3, prefs(main).getInt(Constants.adsCounterKey, 0));

        // The value "2" makes the Facebook interstitial the one shown.
        prefs(main).edit().putString(Constants.interstitialShowKey, "2").commit();
        Constants.interstitialAd = null;
        main.viewPager.setCurrentItem(0);
        // Page changes to 0 and then 2 bring the count to 4 and 5, so no ad is due.
        main.viewPager.setCurrentItem(2);
        AppHost.idleFor(500);
        assertNull(Constants.interstitialAd);
        main.viewPager.setCurrentItem(1);
        AppHost.idleFor(500);
        // The change to page 1 brings the count to 6, the next multiple of three, and loads the
        // Facebook ad.
        assertNotNull("Interstitial_Show 2: Facebook at 6, counted by page changes", Constants.interstitialAd);
    }

    @Test
    public void aboutComparesVersionCodeWithTheInstalledVersion() throws Exception {
        MainActivity main = open();
        AppHost.idleFor(500);
        // At start the stored version equals the installed one, so only the store toast shows.
        assertEquals("equal at start", main.getString(R.string.itsPlayStore), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An older stored version shows the same toast.
        prefs(main).edit().putString(Constants.versionCodeKey, "0.9").commit();
        tap(main, R.id.item_about);
        assertEquals("older", main.getString(R.string.itsPlayStore), ShadowToast.getTextOfLatestToast());

        prefs(main).edit().putString(Constants.versionCodeKey, "1.1").commit();
        tap(main, R.id.item_about);
        // A newer stored version shows the update dialog instead.
        AlertDialog update = latestDialog();
        assertEquals(main.getString(R.string.dialog_content_rate), message(update));
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackWithoutGmailShowsTheToast() throws Exception {
        MainActivity main = open();
        // Starts from an empty queue, so a null afterwards proves that feedback started nothing.
        shadowOf(main).clearNextStartedActivities();
        tap(main, R.id.item_feedback);
        assertEquals(main.getString(R.string.no_gmail_app_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backThenOkFinishes() throws Exception {
        MainActivity main = open();
        main.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals(main.getString(R.string.exit_confirm_message), message(exit));
        // The negative button keeps the screen open; only the positive one finishes it.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
