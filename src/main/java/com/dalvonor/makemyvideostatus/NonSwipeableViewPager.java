package com.dalvonor.makemyvideostatus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that ignores touch and animates page changes over a fixed 350 ms.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        overrideScroller();
    }

    // Swaps the pager's private scroller for one with a fixed scroll duration.
    private void overrideScroller() {
        // This relies on ViewPager having a private field named mScroller. If the lookup or set
        // fails, the error is printed and the default scroller stays.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public final void startScroll(int x, int y, int dx, int dy, int duration) {
            // The requested duration is ignored.
            super.startScroll(x, y, dx, dy, 350);
        }
    }

    // Swiping is disabled; pages change only from code.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here as well leaves touches unconsumed by the pager.
        return false;
    }

}
