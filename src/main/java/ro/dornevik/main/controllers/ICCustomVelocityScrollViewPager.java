/*
 * A ViewPager whose page scrolls always take 700 ms. The constructor uses reflection to swap
 * ViewPager's private mScroller for a scroller that ignores the requested duration. If the swap
 * fails, the exception is printed and the default scroller stays in place.
 */
package ro.dornevik.main.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ICCustomVelocityScrollViewPager extends ViewPager {

    public ICCustomVelocityScrollViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);

        postInitViewPager();
    }

    private void postInitViewPager() {

        try {
            Class<?> viewpager = ViewPager.class;
            final Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context) {

            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {

            // Keeps the requested start and distance but replaces the duration with 700 ms, using
            // the decelerating interpolator set in the constructor.
            super.startScroll(startX, startY, dx, dy, 700 /* sliding/scroll time */);

        }
    }
}
