/*
 * Robolectric tests that drive the home tab the way a user reaches it (splash, Start, main screen)
 * against the test backend. They check the category strip, the paged video list with its ad and
 * footer rows, category and search navigation, the relative-time formatter, and what the screen
 * shows when the backend refuses or stops. openHome is the shared way in and waits for both the
 * categories and the first page. drain and scrollToEnd let a test look only at activities started
 * after a given point and reach the footer row that triggers paging.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import unnamed.ViewModelStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    /** Starts the app as a user does and returns the home tab once its first page is shown. */
    static FragmentHome openHome() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        splash.start.performClick();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        FragmentHome shown = AppHost.tab(main, FragmentHome.class);
        // The category adapter is set only when the categories have arrived, so a non-null adapter
        // marks that load as finished.
        AppHost.until("the categories", () -> shown.rc_category.getAdapter() != null);
        // 13 rows is page 0's ten videos, ad rows at positions 5 and 10, and the loading footer at
        // 12.
        AppHost.untilRows(shown.mRecyclerView, 13);
        return shown;
    }

    /** Empties the list of activities the screen has started so far. */
    static void drain(MainActivity main) {
        // Each getNextStartedActivity call removes one recorded intent and returns null once none
        // are left, so the empty loop body is enough to clear the queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** Scrolls the list to its last row and returns that row's holder. */
    static RecyclerView.ViewHolder scrollToEnd(FragmentHome home) {
        // The last index is read before scrolling, so the holder returned is for the row that was
        // last when the call began, even if a new page lands during the idle.
        int last = home.mRecyclerView.getAdapter().getItemCount() - 1;
        // A very large offset simply scrolls as far as the list allows.
        home.mRecyclerView.scrollBy(0, 100000);
        AppHost.idleFor(100);
        // This returns null if that row is not laid out.
        return home.mRecyclerView.findViewHolderForAdapterPosition(last);
    }

    @Test
    public void homeShowsTheCategoriesAndPagesThroughTheVideos() throws Exception {
        FragmentHome home = openHome();
        MainActivity main = (MainActivity) home.getActivity();
        String text = AppHost.visibleText(home.getView());
        // The category names lead the visible text, in the strip's order.
        assertTrue(text, text.startsWith("Home\nLove\nBirthday\nFestival"));
        assertTrue(text, text.contains("Sunrise"));
        assertEquals(5, home.rc_category.getAdapter().getItemCount());
        // the footer row shows while more pages may follow; reaching it loads page 1, and the short page 2 ends the paging
        assertTrue(scrollToEnd(home) instanceof HomeDataAdapter.FooterHolder);
        // 25 rows is 20 videos, ad rows at 5, 10, 15 and 20, and the footer.
        AppHost.untilRows(home.mRecyclerView, 25);
        scrollToEnd(home);
        // With 23 videos there are ad rows at 5, 10, 15, 20 and 25, giving 28 rows and no footer.
        AppHost.untilRows(home.mRecyclerView, 28);
        assertTrue("no footer after the short page", scrollToEnd(home) instanceof HomeDataAdapter.ViewHolder);

        // the home entry opens nothing; another category opens its screen with its id and name
        drain(main);
        // Position 0 is the Home entry, which must start no activity.
        home.rc_category.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 2 is Birthday, the third name in the strip.
        home.rc_category.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryWiseActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("3", category.getStringExtra(Constants.idKey));
        assertEquals("Birthday", category.getStringExtra(Constants.nameKey));

        // the search menu opens the search screen with the query; update with an equal version says up to date
        Menu menu = main.toolbar.getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("sun", true);
        // Submitting the query in the SearchView starts the search screen, with the query in the
        // "s" extra.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("sun", search.getStringExtra("s"));
        // The stored version matches the installed one, so the update action only shows the
        // up-to-date toast.
        menu.performIdentifierAction(R.id.action_update, 0);
        assertEquals(main.getString(R.string.uptodate), ShadowToast.getTextOfLatestToast());

        // pull to refresh starts again from page 0 and reloads the categories
        RecyclerView.Adapter<?> categories = home.rc_category.getAdapter();
        home.onRefresh();
        AppHost.untilRows(home.mRecyclerView, 13);
        // The comparison is by identity, so only a new adapter object counts as the categories
        // being loaded again.
        AppHost.until("the categories again", () -> home.rc_category.getAdapter() != categories);
        assertTrue(AppHost.visibleText(home.getView()).contains("Sunrise"));
    }

    @Test
    public void formatTimeAgoRanges() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        long minute = 60000L, day = 24 * 60 * minute;
        // The exact seconds count is left unchecked because the clock keeps running between now
        // and the call.
        assertTrue(HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 20000))).endsWith(" Seconds Ago"));
        assertEquals("5 Minutes Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 5 * minute - 5000))));
        assertEquals("3 Hours Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 180 * minute - 5000))));
        assertEquals("6 Days Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 6 * day - 5000))));
        // Counts are rounded down: 30 days reads as 4 weeks, 45 days as 1 month and 400 days as 1
        // year; 6 days is still shown in days.
        assertEquals("4 Week Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 30 * day))));
        assertEquals("1 Months Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 45 * day))));
        assertEquals("1 Years Ago", HomeDataAdapter.formatTimeAgo(format.format(new Date(now - 400 * day))));
        // A string that does not parse in this date format gives an empty result.
        assertEquals("", HomeDataAdapter.formatTimeAgo("yesterday"));
    }

    @Test
    public void adRowsTakeEveryFifthPositionButNotTheFooterNorAVideo() throws Exception {
        FragmentHome home = openHome();
        RecyclerView.Adapter<?> adapter = home.mRecyclerView.getAdapter();
        String types = "";
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each row's view type is added as one digit, so the whole layout can be checked with
            // a single string.
            types += adapter.getItemViewType(position);
        }
        // Fb_Native_Counter is 5: 1 = video, 2 = ad, 0 = the loading footer
        assertEquals("1111121111210", types);
        assertEquals(Arrays.asList("Sunrise", "Together", "Best Day", "Party Time", "Diwali Lights", "", "Old Friends",
                "Rainy Love", "Happy B.Day", "New Year", "", "Road Trip", ""), AppHost.rows(home.mRecyclerView));

        // a tap on a row past an ad row acts on that row's video
        MainActivity main = (MainActivity) home.getActivity();
        drain(main);
        // Position 6 is the first row after the ad row at 5, and its tap stores "Old Friends", the
        // sixth video, so the row position is mapped past the ad row to the right video.
        RowActionsTest.row(home, 6).video.performClick();
        assertEquals("Old Friends", main.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.videoNameKey, null));
    }

    @Test
    public void aFailedPageOrRefreshLetsTheUserTryAgain() throws Exception {
        FragmentHome home = openHome();
        // With the backend stopped, reaching the footer makes the page 1 request fail.
        AppHost.stopBackend();
        scrollToEnd(home);
        // The fragment's private loading flag is read by reflection; it must clear after the
        // failure, or paging would stay blocked.
        AppHost.until("the refused page", () -> !RowActionsTest.flag(home, "loading"));
        AppHost.backend();
        // Scrolling up and back to the end brings the footer in again, which asks for page 1 once
        // more.
        home.mRecyclerView.scrollBy(0, -300);
        scrollToEnd(home);
        AppHost.untilRows(home.mRecyclerView, 25);
        // Position 12, which held the footer, now shows Forever, the eleventh video and the first
        // of page 1.
        assertEquals("Forever", AppHost.rows(home.mRecyclerView).get(12));

        AppHost.stopBackend();
        // onRefresh is called directly rather than through a swipe, so the spinner is turned on by
        // hand to check that a failed refresh turns it off.
        home.swipeRefresh.setRefreshing(true);
        home.onRefresh();
        AppHost.until("the refresh spinner stopped", () -> !home.swipeRefresh.isRefreshing());
    }

    @Test
    public void aListTheServerRefusesShowsTheNoDataImage() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // the server answers every list with an error status
        ViewModelStoreProvider.retrofit = ViewModelStoreProvider.retrofit.newBuilder().baseUrl(AppHost.backend().baseUrl() + "gone/").build();
        // The backend's base URL has already been replaced, so the screen's first requests get
        // error answers.
        splash.start.performClick();
        FragmentHome home = AppHost.tab(AppHost.next(splash, MainActivity.class), FragmentHome.class);
        AppHost.until("the no-data image", () -> home.nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.pbar.getVisibility());
        // A refused list leaves the category adapter unset as well.
        assertEquals(null, home.rc_category.getAdapter());
    }

    @Test
    public void aDisabledFeedShowsTheNoDataImage() throws Exception {
        FragmentHome home = openHome();
        // The backend's videosDisabled flag makes its feed report no videos.
        AppHost.backend().videosDisabled = true;
        try {
            home.onRefresh();
            AppHost.until("the no-data image", () -> home.nodata.getVisibility() == View.VISIBLE);
            // Waits two seconds so a late-delivered page would show up in the count below.
            AppHost.idleFor(2000);
            assertEquals(0, home.mRecyclerView.getAdapter().getItemCount());
            assertEquals(View.GONE, home.pbar.getVisibility());
        } finally {
            // The flag is cleared in finally so a failed assertion does not leave the feed
            // disabled.
            AppHost.backend().videosDisabled = false;
        }
    }
}
