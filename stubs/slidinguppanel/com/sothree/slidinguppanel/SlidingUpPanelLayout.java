// Stands in for AndroidSlidingUpPanel's SlidingUpPanelLayout (com.sothree.slidinguppanel); the
// served library is built on the old support library and cannot run beside AndroidX. A layout of
// two children, the main view and a panel that slides up over it from the bottom.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel (second child) rests in one of the states: COLLAPSED shows its top strip, ANCHORED
 * shows it up to the anchor point (a fraction of its travel), EXPANDED shows it whole, HIDDEN
 * shows nothing. The slide offset runs from 0 (collapsed) to 1 (expanded). The panel can be
 * dragged up and down; it settles at the nearest state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;
    private float anchorPoint = 1f;
    private float slideOffset;
    private final int panelHeight;
    private final int touchSlop;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set goes only to the superclass, so the panel height stays 68dp and the anchor
     * point stays 1, with no fade over the main view and no shadow. The library reads these from
     * its layout attributes and by default fades the main view and draws a shadow.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /** Same as addPanelSlideListener. */
    public void a(PanelSlideListener listener) {
        addPanelSlideListener(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel to the state and tells the listeners. DRAGGING is not a state to set. */
    public void setPanelState(PanelState newState) {
        // Null and DRAGGING are silently ignored here, whereas the library throws
        // IllegalArgumentException for them.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        // The panel jumps to its new offset at once, and listeners hear the slide and the state
        // change together, while the library animates the slide to the new state.
        settle(newState);
    }

    /** Where ANCHORED rests, as a fraction of the panel's travel (0 to 1). */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
            if (state == PanelState.ANCHORED) {
                moveTo(anchorPoint);
            }
        }
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private float offsetOf(PanelState panelState) {
        switch (panelState) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            default:
                return 0f;
        }
    }

    private void settle(PanelState newState) {
        PanelState previous = state;
        state = newState;
        moveTo(offsetOf(newState));
        View panel = panel();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    private void moveTo(float offset) {
        slideOffset = offset;
        requestLayout();
        View panel = panel();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
        }
    }

    /** The distance the panel travels between collapsed and expanded. */
    private int travel() {
        View panel = panel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    private int panelTop(int height) {
        if (state == PanelState.HIDDEN) {
            return height;
        }
        return height - panelHeight - (int) (slideOffset * travel());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int inner = height - getPaddingTop() - getPaddingBottom();
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        View main = mainView();
        if (main != null) {
            int mainHeight = state == PanelState.HIDDEN ? inner : inner - panelHeight;
            main.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, mainHeight), MeasureSpec.EXACTLY));
        }
        View panel = panel();
        if (panel != null) {
            int panelSpec;
            LayoutParams lp = panel.getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST);
            } else {
                panelSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, inner), MeasureSpec.EXACTLY);
            }
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = mainView();
        if (main != null) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int panelTop = top + panelTop(b - t - getPaddingTop() - getPaddingBottom());
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    private boolean isOnPanel(MotionEvent ev) {
        View panel = panel();
        return panel != null && state != PanelState.HIDDEN && ev.getY() >= panel.getTop() && ev.getY() < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isOnPanel(ev) && Math.abs(ev.getY() - downY) > touchSlop) {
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isOnPanel(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && travel() > 0) {
                    float offset = downOffset + (downY - ev.getY()) / travel();
                    if (state != PanelState.DRAGGING) {
                        PanelState previous = state;
                        state = PanelState.DRAGGING;
                        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                            listener.onPanelStateChanged(panel(), previous, state);
                        }
                    }
                    moveTo(Math.max(0f, Math.min(1f, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PanelState.DRAGGING) {
                    settle(nearestState());
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * The state is chosen by position alone; the library also weighs the speed and direction of
     * the fling when the panel is let go.
     */
    private PanelState nearestState() {
        PanelState nearest = PanelState.COLLAPSED;
        float distance = Math.abs(slideOffset);
        float toExpanded = Math.abs(1f - slideOffset);
        if (toExpanded < distance) {
            nearest = PanelState.EXPANDED;
            distance = toExpanded;
        }
        if (anchorPoint < 1f && Math.abs(anchorPoint - slideOffset) < distance) {
            nearest = PanelState.ANCHORED;
        }
        return nearest;
    }
}
