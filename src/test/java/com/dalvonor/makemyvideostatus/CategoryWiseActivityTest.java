package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.ViewModelStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CategoryWiseActivityTest {
    /** Category 1, which holds all 23 videos of the backend: pages of 10, 10 and 3. */
    static CategoryWiseActivity openHomeCategory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryWiseActivity.class)
                .putExtra(Constants.idKey, "1").putExtra(Constants.nameKey, "Home");
        return Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCategorysVideosPageByPageUnderItsName() throws Exception {
        AppHost.startSplash();
        CategoryWiseActivity screen = openHomeCategory();
        RecyclerView list = screen.mRecyclerView;
        assertEquals("Home", screen.titles.getText().toString());
        AppHost.untilRows(list, 13); // page 0, two ad rows and the loading footer
        AppHost.scrollTo(list, 12);
        AppHost.untilRows(list, 25);
        AppHost.scrollTo(list, 24);
        AppHost.untilRows(list, 28); // the short last page ends the paging
        List<String> rows = AppHost.rows(list);
        assertEquals("Sunrise", rows.get(0));
        assertEquals("Cake Smash", rows.get(13));
        assertEquals("Sweet Memories", rows.get(27));

        // pull to refresh starts again from page 0; back closes the screen
        screen.onRefresh();
        AppHost.untilRows(list, 13);
        assertEquals("Sunrise", AppHost.rows(list).get(0));
        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefreshRightAfterAPageArrivesShowsOnlyTheNewFirstPage() throws Exception {
        AppHost.startSplash();
        CategoryWiseActivity screen = openHomeCategory();
        RecyclerView list = screen.mRecyclerView;
        AppHost.untilRows(list, 13);
        AppHost.scrollTo(list, 12);
        // page 1 has arrived, and the list gets it two seconds later
        AppHost.until("page 1", () -> ((List<?>) RowActionsTest.field(screen, "allItems")).size() == 20);
        screen.onRefresh();
        AppHost.untilRows(list, 13);
        AppHost.idleFor(2500);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Road Trip", AppHost.rows(list).get(11));
    }

    @Test
    public void aListTheServerRefusesShowsTheNoDataImage() throws Exception {
        AppHost.startSplash();
        // the server answers the list with an error status
        ViewModelStoreProvider.retrofit = ViewModelStoreProvider.retrofit.newBuilder().baseUrl(AppHost.backend().baseUrl() + "gone/").build();
        CategoryWiseActivity screen = openHomeCategory();
        AppHost.until("the no-data image", () -> screen.nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.pbar.getVisibility());
    }

    @Test
    public void aTitleWithADotIsSharedUnderItsFileName() throws Exception {
        AppHost.startSplash();
        CategoryWiseActivity screen = openHomeCategory();
        AppHost.untilRows(screen.mRecyclerView, 13);
        // "Happy B.Day" is the eighth video, after the ad row at position 5
        RowActionsTest.assertSharesTheDottedTitle(screen, () -> RowActionsTest.row(screen.mRecyclerView, 8).share_cp);
    }
}
