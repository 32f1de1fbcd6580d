// Stand-in for the SpaceTabLayout tab bar (the library is not served here): a row of text tabs,
// one per page, that sets the pager's adapter, switches pages on a tap and highlights the tab of
// the page shown.
package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemListAdapter;

public class SpaceTabLayout extends LinearLayout {
    /** Tab labels in page order (MainActivity adds creations, home, templates). */
    private static final String[] TITLES = {"My Creations", "Home", "Templates"};

    private final List<TextView> tabs = new ArrayList<>();

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Serves the fragments through the pager and opens on the middle page (home).
     */
    public void initialize(ViewPager viewPager, FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        viewPager.setAdapter(new ItemListAdapter(fragmentManager, new ArrayList<Fragment>(fragments)));
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < fragments.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(i < TITLES.length ? TITLES[i] : "Tab " + (i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        viewPager.setCurrentItem(fragments.size() / 2, false);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == position;
            tab.setTextColor(selected ? Color.WHITE : Color.argb(170, 255, 255, 255));
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(selected);
        }
    }
}
