package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;

import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FragmentTampleteTest {
    @Test
    public void theTemplatesTabShowsTheVideosThisDevicePosted() throws Exception {
        AppHost.backend().postedIds.put(AppHost.ANDROID_ID, new ArrayList<>(Arrays.asList("103", "107")));
        SplashActivity splash = AppHost.startSplash();
        splash.start.performClick();
        MainActivity main = AppHost.next(splash, MainActivity.class);
        FragmentTamplete tab = AppHost.tab(main, FragmentTamplete.class);
        AppHost.untilRows(tab.mRecyclerView, 2);
        // the rows come in the reverse of the backend's order
        assertEquals(Arrays.asList("Rainy Love", "Best Day"), AppHost.rows(tab.mRecyclerView));
        assertEquals(View.GONE, tab.nodata.getVisibility());

        // pull to refresh loads them again
        tab.onRefresh();
        AppHost.untilRows(tab.mRecyclerView, 2);
        assertEquals(Arrays.asList("Rainy Love", "Best Day"), AppHost.rows(tab.mRecyclerView));
    }
}
