/*
 * Uses reflection to replace the pager's private scroller with one that ignores the requested
 * duration, so each scroll started through that scroller runs for SCROLL_DURATION_MS.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * A ViewPager whose page changes scroll slower than the default.
 */
public class SlowViewPager extends ViewPager {

    private static final int SCROLL_DURATION_MS = 600;

    public SlowViewPager(Context context) {
        super(context);
        slowDown(context);
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slowDown(context);
    }

    private void slowDown(Context context) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // If the field is missing or cannot be set, the exception is only logged and the pager
            // keeps its default scroll speed.
            scroller.set(this, new FixedDurationScroller(context));
        } catch (Exception e) {
            Timber.w(e, "Could not slow down the pager");
        }
    }

    private static class FixedDurationScroller extends Scroller {
        FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration argument is replaced, so short and long page changes alike take 600 ms.
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION_MS);
        }
    }
}
