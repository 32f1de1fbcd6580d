/*
 * Tests for the templates tab, which lists the videos the backend records as posted under this
 * device's Android id. Each test seeds the backend's postedIds for AppHost.ANDROID_ID or breaks
 * the backend before opening the tab, then checks the rows, the refresh, row actions after failed
 * downloads, and the no-data image. openTab waits for a given row count, which may be 0 when the
 * list is refused.
 */
package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;

import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ViewModelStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FragmentTampleteTest {
    /** The main screen's templates tab once it shows the given number of rows. */
    private static FragmentTamplete openTab(SplashActivity splash, int rows) throws Exception {
        splash.start.performClick();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        FragmentTamplete tab = AppHost.tab(main, FragmentTamplete.class);
        AppHost.untilRows(tab.mRecyclerView, rows);
        return tab;
    }

    @Test
    public void theTemplatesTabShowsTheVideosThisDevicePosted() throws Exception {
        // The ids are seeded before the splash starts, so the tab's first request already sees
        // them.
        AppHost.backend().postedIds.put(AppHost.ANDROID_ID, new ArrayList<>(Arrays.asList("103", "107")));
        FragmentTamplete tab = openTab(AppHost.startSplash(), 2);
        // the rows come in the reverse of the backend's order
        assertEquals(Arrays.asList("Rainy Love", "Best Day"), AppHost.rows(tab.mRecyclerView));
        assertEquals(View.GONE, tab.nodata.getVisibility());

        // pull to refresh loads them again
        tab.onRefresh();
        AppHost.untilRows(tab.mRecyclerView, 2);
        assertEquals(Arrays.asList("Rainy Love", "Best Day"), AppHost.rows(tab.mRecyclerView));
    }

    @Test
    public void aFailedDownloadFreesTheRowAndATitleWithADotIsShared() throws Exception {
        AppHost.backend().postedIds.put(AppHost.ANDROID_ID, new ArrayList<>(Arrays.asList("103", "108")));
        FragmentTamplete tab = openTab(AppHost.startSplash(), 2);
        // With the backend stopped, the create and share taps below both start downloads that
        // fail.
        AppHost.stopBackend();
        RowActionsTest.row(tab.mRecyclerView, 0).create_cp.performClick();
        RowActionsTest.row(tab.mRecyclerView, 0).share_cp.performClick();
        // galleryBusy and shareBusy are private flags read by reflection; both must clear after a
        // failure, or the row's buttons would stay blocked.
        AppHost.until("the refused downloads", () -> !RowActionsTest.flag(tab, "galleryBusy") && !RowActionsTest.flag(tab, "shareBusy"));

        AppHost.backend();
        // With the backend back, the same row's share and create work again.
        RowActionsTest.assertSharesTheDottedTitle(tab.getActivity(), () -> RowActionsTest.row(tab.mRecyclerView, 0).share_cp);
        RowActionsTest.row(tab.mRecyclerView, 0).create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), RowActionsTest.started(tab.getActivity()).getComponent().getClassName());
    }

    @Test
    public void aRefusedOrFailedListShowsTheNoDataImageAndStopsTheRefresh() throws Exception {
        SplashActivity splash = AppHost.startSplash();
        // the server answers every list with an error status
        ViewModelStoreProvider.retrofit = ViewModelStoreProvider.retrofit.newBuilder().baseUrl(AppHost.backend().baseUrl() + "gone/").build();
        // A refused list leaves zero rows, so openTab waits for none.
        FragmentTamplete tab = openTab(splash, 0);
        AppHost.until("the no-data image", () -> tab.nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.pbar.getVisibility());

        tab.swipeRefresh.setRefreshing(true);
        // The spinner must stop both when the server answers with an error status and, below, when
        // no server answers at all.
        tab.onRefresh();
        AppHost.until("the refresh spinner stopped", () -> !tab.swipeRefresh.isRefreshing());
        AppHost.stopBackend();
        tab.swipeRefresh.setRefreshing(true);
        tab.onRefresh();
        AppHost.until("the refresh spinner stopped", () -> !tab.swipeRefresh.isRefreshing());
    }
}
