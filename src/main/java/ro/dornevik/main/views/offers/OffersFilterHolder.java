/*
 * Controls a two-tab filter, active versus past offers, inside a view that already exists. The
 * constructor looks up both tab labels and their arrow images once. selectActive and selectPast
 * each restyle both tabs together: the chosen tab gets the primary background, the selected text
 * color and a tinted down arrow, and the other tab is reset. As a result exactly one tab looks
 * selected after either call.
 */
package ro.dornevik.main.views.offers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class OffersFilterHolder {
    private ICTextView pastFilter;
    private ICTextView activeFilter;
    private ImageView activeArrow;
    private ImageView pastArrow;

    public OffersFilterHolder(View wrapper) {
        pastFilter = (ICTextView) wrapper.findViewById(R.id.offers_filter_past);
        activeFilter = (ICTextView) wrapper.findViewById(R.id.offers_filter_active);
        activeArrow = (ImageView) wrapper.findViewById(R.id.offers_filter_active_arrow);
        pastArrow = (ImageView) wrapper.findViewById(R.id.offers_filter_past_arrow);
    }

    /**
     * Returns the tab view itself. This class attaches no click handling, so callers must invoke
     * selectActive or selectPast themselves.
     */
    public ICTextView getActiveFilter() {
        return activeFilter;
    }

    public ICTextView getPastFilter() {
        return pastFilter;
    }

    public void selectActive() {
        // All colors are read through activeFilter's resources; both tabs share the same
        // resources, so either view would serve.
        int selectedColor = activeFilter.getResources().getColor(R.color.secondary_color);
        int unselectedColor = activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int primaryColor = activeFilter.getResources().getColor(R.color.primary_color);
        activeFilter.setBackgroundColor(primaryColor);
        pastFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        activeFilter.setTextColor(selectedColor);
        pastFilter.setTextColor(unselectedColor);

        // The arrow is tinted with the same primary color as the selected tab's background, and
        // only the selected tab shows one.
        Drawable arrow = DrawableTinter.tint(R.drawable.upcoming_active_past_arrow_down, primaryColor);
        activeArrow.setImageDrawable(arrow);
        pastArrow.setImageDrawable(null);
    }

    /**
     * Mirror of selectActive with the roles of the two tabs and arrows swapped.
     */
    public void selectPast() {
        int selectedColor = activeFilter.getResources().getColor(R.color.secondary_color);
        int unselectedColor = activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int primaryColor = activeFilter.getResources().getColor(R.color.primary_color);
        pastFilter.setBackgroundColor(primaryColor);
        activeFilter.setBackgroundColor(activeFilter.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background));
        pastFilter.setTextColor(selectedColor);
        activeFilter.setTextColor(unselectedColor);

        Drawable arrow = DrawableTinter.tint(R.drawable.upcoming_active_past_arrow_down, primaryColor);
        activeArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(arrow);
    }
}
