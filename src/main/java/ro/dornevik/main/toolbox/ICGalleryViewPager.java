/*
 * ViewPager that remembers whether touch interception has been disallowed. For multi-pointer
 * events it lifts that block while dispatching, so its own interception logic still runs. It
 * treats IllegalArgumentException and ArrayIndexOutOfBoundsException thrown by ViewPager's
 * intercept check as "not intercepting".
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ICGalleryViewPager extends ViewPager {
    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent, whether the request
     * came from a child or from dispatchTouchEvent below.
     */
    private boolean disallowIntercept = false;

    public ICGalleryViewPager(Context context) {
        super(context);
    }

    public ICGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Applies only when two or more pointers are down and a child has blocked interception.
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            // Restores the block after dispatch so the child's request still holds for later
            // events.
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false lets the event continue to the children, as if the pager had
            // declined to intercept.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        // The super call also passes the request up to parent views.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
