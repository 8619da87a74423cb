/*
 * Shows a list as rows of two items each, with special rows for an empty list. The constructor
 * pads an odd-length list with a null, so entries 2k and 2k+1 form row k. getItemViewType picks
 * one of four row kinds. getView inflates simple layouts for the placeholder, loading and
 * no-more-items rows, and hands ordinary rows to the addevent EventGroupAdapter's bindView along
 * with the whole list. The list is held by reference, so the padding null also lands in the
 * caller's list.
 */
package ro.dornevik.main.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EventGroupAdapter extends BaseAdapter {

    private static final int EVENT_GROUP_ITEM_VIEW = 0;
    private static final int NO_MORE_ITEM_FOUND_VIEW = 1;
    private static final int EMPTY_PLACEHOLDER_VIEW = 2;
    private static final int RESET_CALLBACK_RUNNING_VIEW = 3;

    /**
     * Flat list read two entries per row; a null first entry at index 0 selects the no-more-items
     * row.
     */
    private ArrayList<Object> items;
    private Context context;
    /**
     * Chooses the row for a null or empty list: the placeholder layout when true, the loading row
     * when false. It is unboxed in getItemViewType, so it must not be null when the list is empty.
     */
    private Boolean showEmptyPlaceholder;
    /**
     * Builds and binds ordinary pair rows; created once from the activity and its application
     * context.
     */
    private ro.dornevik.main.controllers.addevent.EventGroupAdapter itemFactory;

    public EventGroupAdapter(Activity fragment, ArrayList<Object> items, Boolean showEmptyPlaceholder) {
        this.items = items;
        this.context = fragment.getApplicationContext();
        this.showEmptyPlaceholder = showEmptyPlaceholder;
        this.itemFactory = new ro.dornevik.main.controllers.addevent.EventGroupAdapter(fragment, this.context);

        int size = 0;
        if (this.items != null) {
            size = this.items.size();
        }

        // items are shown in pairs, so an odd list is padded with a null entry
        if (this.items != null
                && (size > 1 || (size == 1 && this.items.get(0) != null))
                && size % 2 != 0) {
            // A list holding only a single null is left unpadded, so it stays one no-more-items
            // row. For example, size 3 becomes 4 (two rows), and a single real item becomes [item,
            // null].
            this.items.add(null);
        }
    }

    @Override
    public int getCount() {
        // A null or empty list still yields one row, which getItemViewType turns into the
        // placeholder or loading row.
        if (this.items == null || this.items.size() == 0) {
            return 1;
        }
        int size = this.items.size();
        // Rounds up: 4 entries give 2 rows, while an odd size such as an unpadded [null] gives (1
        // + 1) / 2 = 1.
        return size % 2 == 0 ? size / 2 : (size + 1) / 2;
    }

    @Override
    public Object getItem(int pos) {
        if (this.items == null) return null;
        // Returns the first entry of row pos, at index pos * 2. It is only valid on a non-empty
        // list, which getItemViewType checks before calling it.
        return this.items.get(pos * 2);
    }

    @Override
    public long getItemId(int pos) {
        if (this.items == null) return 0;
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        if (this.items == null || this.items.size() == 0) {
            if (this.showEmptyPlaceholder) return EMPTY_PLACEHOLDER_VIEW;
            return RESET_CALLBACK_RUNNING_VIEW;
        }
        // Only row 0 with a null first entry becomes the no-more-items row; any other row is bound
        // as an ordinary pair.
        return (getItem(pos) == null && pos == 0) ? NO_MORE_ITEM_FOUND_VIEW : EVENT_GROUP_ITEM_VIEW;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four type constants 0 to 3, since the list view recycles views only
        // within one type.
        return 4;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        int viewType = getItemViewType(pos);
        switch (viewType) {
            case EMPTY_PLACEHOLDER_VIEW: {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.fragment_event_group_empty_placeholder_list_item, null);
                }
                break;
            }

            case RESET_CALLBACK_RUNNING_VIEW: {

                // The bordered background and the spinner tint are set only on first inflate;
                // recycled views of this type keep them.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    view = inflater.inflate(R.layout.fragment_event_group_list_loading, null);

                    RelativeLayout backgroundLayout = (RelativeLayout)view.findViewById(R.id.background);
                    ViewUtils.setBackgroundCompat(backgroundLayout, DrawableFactory.getLeftRightBottomBorderDrawable(
                            view.getResources().getColor(R.color.ev_events_item_bg),
                            view.getResources().getColor(R.color.ev_events_item_border))
                    );

                    int color = context.getResources().getColor(R.color.primary_color);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);
                    // SRC_ATOP paints the primary colour over the spinner's own pixels, keeping
                    // its shape but changing its colour.
                    progressBar.getIndeterminateDrawable()
                            .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                break;
            }

            case NO_MORE_ITEM_FOUND_VIEW: {

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.fragment_event_group_no_item_found_list_item, parent, false);
                    ICTextView header = (ICTextView)view.findViewById(com.facebook.R.id.text);
                    ViewUtils.setBackgroundCompat(header, DrawableFactory.getLeftRightBottomBorderDrawable(
                            view.getResources().getColor(R.color.ev_events_item_bg),
                            view.getResources().getColor(R.color.ev_events_item_border))
                    );
                }
                break;
            }

            default: {
                // True only for the final row (for example row 1 of a 4-entry list), so bindView
                // knows it is binding the last pair.
                boolean lastIteration = pos == getCount() - 1;
                return itemFactory.bindView(view, pos, lastIteration, items);
            }
        }

        return view;
    }
}
