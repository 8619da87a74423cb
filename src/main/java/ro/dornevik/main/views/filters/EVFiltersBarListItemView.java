/*
 * Inflates the filters bar item layout into this row, then styles its text view as a bordered
 * label in the primary colour over the filter popup's page background, with fixed padding and the
 * active text colour.
 */
package ro.dornevik.main.views.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * One active filter in the filters bar, shown as a bordered label. The adapter sets the text
 * through getLabel.
 */
public class EVFiltersBarListItemView extends LinearLayout {

    private ICTextView label;

    public EVFiltersBarListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to this layout, so findViewById
        // below finds them here.
        inflater.inflate(R.layout.filters_bar_list_item, this);

        // The cast expects the layout's text view to be an ICTextView.
        label = (ICTextView) findViewById(R.id.text);
        ViewUtils.setBackgroundCompat(label,
                DrawableFactory.createRectLayer(getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_border),
                        getResources().getColor(R.color.primary_color),
                        getResources().getColor(R.color.ev_filter_popup_page_background)));
        // Padding is set after the background, since a new background can replace it.
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_left_right);
        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.ec_places_filter_apply_padding_top_bottom);
        label.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        label.setTextColor(getResources().getColor(R.color.ev_filters_edit_filters_button_active_text));
    }

    /**
     * The same view on every call, styled once in the constructor.
     */
    public ICTextView getLabel() {
        return label;
    }
}
