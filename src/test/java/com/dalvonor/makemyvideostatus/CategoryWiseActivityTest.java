package com.dalvonor.makemyvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryWiseActivityTest {
    @Test
    public void showsTheCategorysVideosPageByPageUnderItsName() throws Exception {
        AppHost.startSplash();
        // category 1 holds all 23 videos of the backend: pages of 10, 10 and 3
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryWiseActivity.class)
                .putExtra(Constants.idKey, "1").putExtra(Constants.nameKey, "Home");
        CategoryWiseActivity screen = Robolectric.buildActivity(CategoryWiseActivity.class, intent).setup().get();
        RecyclerView list = screen.mRecyclerView;
        assertEquals("Home", screen.titles.getText().toString());
        AppHost.untilRows(list, 11); // page 0 and the loading footer
        AppHost.scrollTo(list, 10);
        AppHost.untilRows(list, 21);
        AppHost.scrollTo(list, 20);
        AppHost.untilRows(list, 23); // the short last page ends the paging
        List<String> rows = AppHost.rows(list);
        assertEquals("Sunrise", rows.get(0));
        assertEquals("Cake Smash", rows.get(11));
        assertEquals("Sweet Memories", rows.get(22));

        // pull to refresh starts again from page 0; back closes the screen
        screen.onRefresh();
        AppHost.untilRows(list, 11);
        assertEquals("Sunrise", AppHost.rows(list).get(0));
        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }
}
