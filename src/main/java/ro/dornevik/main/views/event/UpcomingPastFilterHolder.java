/*
 * Holds the Past/Upcoming filter controls of an already inflated layout and switches which of the
 * two looks active. It finds both buttons and their arrows under a root view. Like
 * EVEventGroupUpcomingPastView, it recolours the pair and moves a single tinted down arrow to the
 * active side. Callers attach click handlers through the getters and then call selectPast or
 * selectUpcoming.
 */
package ro.dornevik.main.views.event;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class UpcomingPastFilterHolder {

    private ICTextView pastButton;
    private ICTextView upcomingButton;
    private ImageView pastArrow;
    private ImageView upcomingArrow;

    /**
     * rootView must contain these ids; each view is looked up once and kept.
     */
    public UpcomingPastFilterHolder(View rootView) {
        pastButton = (ICTextView) rootView.findViewById(R.id.event_filter_past);
        upcomingButton = (ICTextView) rootView.findViewById(R.id.event_filter_upcoming);

        pastArrow = (ImageView) rootView.findViewById(R.id.event_filter_past_arrow);
        upcomingArrow = (ImageView) rootView.findViewById(R.id.event_filter_upcoming_arrow);
    }

    public ICTextView getPastButton() {
        return pastButton;
    }

    public ICTextView getUpcomingButton() {
        return upcomingButton;
    }

    /**
     * Colours come from upcomingButton's resources because there is no Context field. The active
     * Past button gets a primary_color background and secondary_color text; Upcoming gets the
     * unselected background and unselected text colours.
     */
    public void selectPast() {
        int selectedButton = upcomingButton.getResources().getColor(R.color.secondary_color);
        int unselectedButton = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background);
        int selectedText = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int unselectedText = upcomingButton.getResources().getColor(R.color.primary_color);
        pastButton.setBackgroundColor(unselectedText);
        upcomingButton.setBackgroundColor(unselectedButton);
        pastButton.setTextColor(selectedButton);
        upcomingButton.setTextColor(selectedText);

        // The arrow is tinted primary_color, and the other arrow is cleared, so only one arrow
        // holds an image at a time.
        Drawable arrowDrawable = DrawableTinter.getTintedDrawable(R.drawable.upcoming_active_past_arrow_down, unselectedText);

        upcomingArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(arrowDrawable);
    }

    /**
     * Same as selectPast, with the two buttons and the two arrows swapped.
     */
    public void selectUpcoming() {
        int selectedButton = upcomingButton.getResources().getColor(R.color.secondary_color);
        int unselectedButton = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_background);
        int selectedText = upcomingButton.getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int unselectedText = upcomingButton.getResources().getColor(R.color.primary_color);
        upcomingButton.setBackgroundColor(unselectedText);
        pastButton.setBackgroundColor(unselectedButton);
        upcomingButton.setTextColor(selectedButton);
        pastButton.setTextColor(selectedText);

        Drawable arrowDrawable = DrawableTinter.getTintedDrawable(R.drawable.upcoming_active_past_arrow_down, unselectedText);

        upcomingArrow.setImageDrawable(arrowDrawable);
        pastArrow.setImageDrawable(null);
    }
}
