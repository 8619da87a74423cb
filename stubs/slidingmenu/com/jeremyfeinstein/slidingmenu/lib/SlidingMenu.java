// Stands in for the SlidingMenu library's SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib),
// which no registry serves: a left menu lying behind the content, shown by sliding the content
// to the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Holds two children: the behind view (the menu, at the left) and the content above it. The
 * content is moved right by the menu width while the menu shows.
 */
public class SlidingMenu extends ViewGroup {

    /** Called when the menu opens. */
    public interface f_2 {
        void a();
    }

    /** Called when the menu has closed. */
    public interface e_2 {
        void a();
    }

    /**
     * The menu always lies at the left here; the library can also place it at the right or on both
     * sides.
     */
    private View behind;
    private View content;
    private boolean slidingEnabled = true;
    private int behindOffset;
    private int behindWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float behindScrollScale;
    private float fadeDegree;
    private f_2 openListener;
    private e_2 closedListener;

    private boolean menuShowing;
    /** Current left edge of the content, 0 when closed and the menu width when open. */
    private float contentX;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private float downContentX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        fadePaint.setColor(0xFF000000);
        setWillNotDraw(false);
    }

    public void setMenu(View view) {
        if (behind != null) {
            removeView(behind);
        }
        behind = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyContentX();
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyContentX();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Shows the menu. */
    public void showMenu() {
        setMenuShowing(true);
    }

    /** Shows the content (closes the menu). */
    public void c() {
        setMenuShowing(false);
    }

    /** Toggles between the menu and the content. */
    public void d() {
        setMenuShowing(!menuShowing);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = 0;
        requestLayout();
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
        applyContentX();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setOnOpenListener(f_2 listener) {
        openListener = listener;
    }

    public void setOnClosedListener(e_2 listener) {
        closedListener = listener;
    }

    /** Menu width: the fixed width when one is set, else the full width less the offset. */
    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        if (behindWidth > 0) {
            return Math.min(behindWidth, width);
        }
        return Math.max(0, width - behindOffset);
    }

    /**
     * Opening and closing jump straight to the end position with no animation, whereas the
     * library's showMenu and showContent slide there smoothly by default.
     */
    private void setMenuShowing(boolean show) {
        boolean changed = show != menuShowing;
        menuShowing = show;
        contentX = show ? menuWidth() : 0;
        applyContentX();
        if (changed) {
            if (show && openListener != null) {
                openListener.a();
            } else if (!show && closedListener != null) {
                closedListener.a();
            }
        }
    }

    private void applyContentX() {
        if (content != null) {
            content.setTranslationX(contentX);
        }
        if (behind != null) {
            behind.setTranslationX(-(menuWidth() - contentX) * behindScrollScale);
            behind.setVisibility(contentX > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = menuWidth();
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (behind != null) {
            behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
        }
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
        }
        if (menuShowing) {
            contentX = menuWidth();
        }
        applyContentX();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        int menuWidth = menuWidth();
        if (child == behind && fadeDegree > 0 && menuWidth > 0 && contentX > 0) {
            // The menu darkens as it is covered: fully faded by fadeDegree when closed.
            float closedFraction = 1f - contentX / menuWidth;
            fadePaint.setAlpha((int) (255 * fadeDegree * closedFraction));
            canvas.drawRect(0, 0, contentX, getHeight(), fadePaint);
        } else if (child == content && shadowDrawable != null && shadowWidth > 0) {
            int left = (int) contentX;
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downContentX = contentX;
                dragging = false;
                // While the menu shows, a touch on the content belongs to the menu (it closes it).
                return menuShowing && downX >= contentX;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                boolean fromEdge = menuShowing || downX <= edgeSize;
                if (fromEdge && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    contentX = Math.max(0, Math.min(menuWidth(), downContentX + dx));
                    applyContentX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // On release the menu opens or closes by whether the content passed half the
                    // menu width, ignoring how fast it was flung, whereas the library also counts
                    // a fast fling.
                    setMenuShowing(contentX > menuWidth() / 2f);
                } else if (menuShowing) {
                    c();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                setMenuShowing(menuShowing);
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
