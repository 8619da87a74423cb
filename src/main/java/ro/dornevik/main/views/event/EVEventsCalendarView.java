/*
 * Builds a horizontal calendar bar of a fixed number of equal-width day cells, with a separate
 * highlight tile that slides over the chosen cell. The constructor puts the cells in a weighted
 * LinearLayout and then waits in a pre-draw callback until the first cell has a width. At that
 * point it creates the tile at that width, attaches a click handler to each cell and reports slot
 * 0 to the listener. The SelectionListener decides whether a click is accepted and fills in the
 * tile; an accepted click animates the tile's left margin to the clicked slot, and resetSelection
 * returns the selection to slot 0.
 */
package ro.dornevik.main.views.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

public class EVEventsCalendarView extends RelativeLayout {

    /**
     * Called with the tile, the requested slot index and whether the move will be animated.
     * Returning false cancels the slide; the result is ignored for the initial call and for
     * resetSelection.
     */
    public interface SelectionListener {
        boolean onItemSelectionRequested(EVEventsCalendarItemSelectedView selectedView, int newPosition, boolean animate);
    }

    /**
     * Holds the cells in left-to-right order; a cell's index is the slot position used to compute
     * the tile's margin.
     */
    private ArrayList<EVEventsCalendarItemUnselectedView> itemViews = new ArrayList<>();
    private EVEventsCalendarItemSelectedView selectedItem;
    /**
     * Stays 0 until the pre-draw callback records the measured cell width.
     */
    private int itemWidth = 0;
    private LinearLayout itemsContainer;
    private SelectionListener selectionListener;

    @SuppressLint("ResourceType")
    public EVEventsCalendarView(Context context, SelectionListener selectionListener) {
        super(context);

        this.selectionListener = selectionListener;

        int left = context.getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_padding_left);
        int top = 0;
        int right = context.getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_padding_right);
        int bottom = 0;
        setPadding(left, top, right, bottom);
        setBackgroundColor(Color.parseColor("#44474F"));

        itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);

        int itemCount = context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_items_per_page);
        // The weight sum equals the cell count, and each cell has weight 1 and width 0, so the
        // row's width is split evenly; for example, 7 cells in 840 px get 120 px each.
        itemsContainer.setWeightSum(itemCount);

        for (int count = 0; count < itemCount; count++) {
            EVEventsCalendarItemUnselectedView unselectedView = new EVEventsCalendarItemUnselectedView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            itemsContainer.addView(unselectedView, layoutParams);
            itemViews.add(unselectedView);
        }

        addView(itemsContainer);

        // Cell widths are 0 until layout has run, so this callback checks before each frame until
        // a width appears.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                boolean continueDrawing = true;

                // wait for a view to be measured so we can get it's width - and then draw the rest
                View firstItemView = itemsContainer.getChildAt(0);
                int width = firstItemView.getWidth();

                // While the width is 0, the listener stays registered and drawing goes on, so the
                // check repeats on the next frame. Once the width is positive, the listener
                // removes itself, so this setup runs only once.
                if (width > 0) {
                    itemWidth = width;
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    // The null check ensures there is only ever one tile.
                    if (selectedItem == null) {
                        selectedItem = new EVEventsCalendarItemSelectedView(getContext(), width);
                        int height = getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_height);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                        // RelativeLayout converts these plain params into
                        // RelativeLayout.LayoutParams when the view is added; the casts below
                        // depend on that.
                        addView(selectedItem, layoutParams);
                    }

                    RelativeLayout.LayoutParams selectedItemTopMarginLayoutParam = (RelativeLayout.LayoutParams) selectedItem.getLayoutParams();
                    // Puts the tile at slot 0 to start.
                    selectedItemTopMarginLayoutParam.leftMargin = 0;

                    for (int i = 0; i < itemViews.size(); i++) {
                        // Copied into a final local so that each click handler captures its own
                        // slot index.
                        final int position = i;
                        EVEventsCalendarItemUnselectedView itemUnselectedView = itemViews.get(i);

                        itemUnselectedView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                boolean forward = selectionListener.onItemSelectionRequested(selectedItem, position, true);

                                if (forward) {
                                    // The target margin is the slot index times the cell width;
                                    // for example, slot 3 with 120 px cells gives 360 px.
                                    final int targetLeftMargin = position * itemWidth;
                                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) selectedItem.getLayoutParams();
                                    // The start margin is read at click time, so a click during a
                                    // slide starts from wherever the tile currently is.
                                    final int initialLeftMargin = relativeLayoutParams.leftMargin;

                                    Animation animation = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            RelativeLayout.LayoutParams selectedItemTopMarginLayoutParam = (RelativeLayout.LayoutParams) selectedItem.getLayoutParams();
                                            // Moves the margin from start to target as
                                            // interpolatedTime goes from 0 to 1; going from 0 to
                                            // 360 px, a value of 0.5 gives 180 px. setLayoutParams
                                            // requests a new layout each frame so the tile
                                            // actually moves.
                                            selectedItemTopMarginLayoutParam.leftMargin = initialLeftMargin + (int) ((targetLeftMargin - initialLeftMargin) * interpolatedTime);
                                            selectedItem.setLayoutParams(selectedItemTopMarginLayoutParam);
                                        }
                                    };

                                    animation.setDuration(350);
                                    selectedItem.startAnimation(animation);
                                }
                            }
                        });
                    }

                    // Reports the initial selection of slot 0 without animation; the return value
                    // is ignored.
                    selectionListener.onItemSelectionRequested(selectedItem, 0, false);
                }

                // Always returns true, so the current frame is drawn whether or not the setup ran.
                return continueDrawing;
            }
        });

    }

    /**
     * Returns the live list rather than a copy, so callers can fill in the labels of each cell or
     * attach secondary listeners.
     */
    public ArrayList<EVEventsCalendarItemUnselectedView> getItemViews() {
        return itemViews;
    }

    /**
     * Does nothing until the tile exists, that is, until the first measured pre-draw has run. The
     * margin is reset on the tile's current params object, and the next click animation reads it
     * as its starting point.
     */
    public void resetSelection() {
        if ((selectionListener != null) && (selectedItem != null)) {
            selectionListener.onItemSelectionRequested(selectedItem, 0, false);
            RelativeLayout.LayoutParams selectedItemTopMarginLayoutParam = (RelativeLayout.LayoutParams) selectedItem.getLayoutParams();
            selectedItemTopMarginLayoutParam.leftMargin = 0;
        }
    }
}
