/*
 * Checks when EndlessScrollListener asks for the next page, by faking the layout manager's counts
 * and counting the onLoadMore calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.LinearLayoutManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    /**
     * Kept across the calls of one test, so each assertion checks that the running total is still
     * 1.
     */
    private int loads;

    /** A list of total rows of which visible are shown from first on, scrolled once. */
    private void scroll(int total, int first, int visible, boolean loading, boolean lastPage) {
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override public int getChildCount() { return visible; }
            @Override public int getItemCount() { return total; }
            @Override public int findFirstVisibleItemPosition() { return first; }
        };
        // dy 10 is a downward scroll, and the RecyclerView argument is null.
        new EndlessScrollListener(manager) {
            @Override public boolean isLastPage() { return lastPage; }
            @Override public boolean isLoading() { return loading; }
            @Override protected void onLoadMore() { loads++; }
        }.onScrolled(null, 0, 10);
    }

    @Test
    public void loadsMoreOnlyAtTheEndWhenIdleAndMorePagesRemain() {
        // First row 15 plus 5 visible reaches row 20 of 20, the end. First row 10 plus 5 stops at
        // 15 and loads nothing.
        scroll(20, 15, 5, false, false);
        assertEquals("the end of a full list loads the next page", 1, loads);
        scroll(20, 10, 5, false, false);
        assertEquals("not at the end yet", 1, loads);
        scroll(20, 15, 5, true, false);
        assertEquals("no second load while one runs", 1, loads);
        scroll(20, 15, 5, false, true);
        assertEquals("nothing after the last page", 1, loads);
        // Here 3 plus 5 reaches the end of the 8 rows, yet no page is asked for.
        scroll(8, 3, 5, false, false);
        assertEquals("a list shorter than a page never pages", 1, loads);
    }
}
