/*
 * Drives the search screen under Robolectric against the backend stub, which keeps the videos
 * whose titles contain the query, ignoring case, and pages them 10 at a time from page 0. The
 * tests cover paging and refresh, retrying after the backend goes away, sharing a dotted title,
 * and an empty result.
 */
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

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Opens SearchActivity with the query in the "s" extra after startSplash, which leaves the
     * device registered and the settings stored, as SplashActivityTest checks.
     */
    static SearchActivity search(String query) throws Exception {
        AppHost.startSplash();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("s", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheMatchingVideosPageByPageUnderTheQuery() throws Exception {
        // 18 of the backend's 23 titles hold an "e": a page of 10, then one of 8
        SearchActivity screen = search("e");
        RecyclerView list = screen.mRecyclerView;
        assertEquals("e", screen.titles.getText().toString());
        // 13 and then 22 rows count the empty-text ad rows as well as the 10 and then 18 videos.
        // The second page is expected only after the list reaches its last row, 12.
        AppHost.untilRows(list, 13);
        AppHost.scrollTo(list, 12);
        AppHost.untilRows(list, 22);
        List<String> rows = AppHost.rows(list);
        assertEquals("Sunrise", rows.get(0));
        assertEquals("Sweet Memories", rows.get(21));
        for (String row : rows) {
            assertTrue(row, row.isEmpty() || row.toLowerCase().contains("e")); // "" is an ad row
        }

        // pull to refresh starts again from page 0; back closes the screen
        screen.onRefresh();
        AppHost.untilRows(list, 13);
        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedPageOrDownloadCanBeTriedAgain() throws Exception {
        SearchActivity screen = search("e");
        RecyclerView list = screen.mRecyclerView;
        AppHost.untilRows(list, 13);
        // With the backend gone, the create and share taps and the page request at row 12 all
        // fail. The wait shows that each failure clears its own busy flag.
        AppHost.stopBackend();
        RowActionsTest.row(list, 0).create_cp.performClick();
        RowActionsTest.row(list, 0).share_cp.performClick();
        AppHost.scrollTo(list, 12);
        AppHost.until("the refused requests", () -> !RowActionsTest.flag(screen, "downloading")
                && !RowActionsTest.flag(screen, "sharing") && !RowActionsTest.flag(screen, "loading"));

        AppHost.backend();
        // The list already sits at row 12, so it is scrolled away and back. That gives a fresh
        // scroll at the end, which asks for page 1 again now that the backend is back.
        AppHost.scrollTo(list, 0);
        AppHost.scrollTo(list, 12);
        AppHost.untilRows(list, 22);
        RowActionsTest.row(list, 0).share_cp.performClick();
        assertEquals(Intent.ACTION_CHOOSER, RowActionsTest.started(screen).getAction());
        RowActionsTest.row(list, 0).create_cp.performClick();
        assertEquals(GalleryActivity.class.getName(), RowActionsTest.started(screen).getComponent().getClassName());
    }

    @Test
    public void aTitleWithADotIsSharedUnderItsFileName() throws Exception {
        // The stub lowercases both title and query, so "b.day" matches Happy B.Day.
        SearchActivity screen = search("b.day");
        AppHost.untilRows(screen.mRecyclerView, 1);
        RowActionsTest.assertSharesTheDottedTitle(screen, () -> RowActionsTest.row(screen.mRecyclerView, 0).share_cp);
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoDataImage() throws Exception {
        SearchActivity screen = search("zzz");
        AppHost.until("the no-data image", () -> screen.nodata.getVisibility() == View.VISIBLE);
        // Two seconds pass after the image shows, so the spinner and the empty adapter are checked
        // after any later work, not just at that moment.
        AppHost.idleFor(2000);
        assertEquals(View.GONE, screen.pbar.getVisibility());
        assertEquals(0, screen.mRecyclerView.getAdapter().getItemCount());
    }
}
