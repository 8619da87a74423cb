/*
 * Builds the header of an event group list: an agenda title and a two-way Past/Upcoming switch.
 * The constructor inflates the layout and caches the title, both switch buttons and the arrow
 * under each button. selectPast and selectUpcoming repaint the pair so that one button shows as
 * active and only that button carries a tinted down arrow. Click handling is left to callers
 * through the button getters, and setHasEventDetails changes only the top padding.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventGroupUpcomingPastView extends LinearLayout {

    /**
     * Kept so that setHasEventDetails can read the display metrics.
     */
    private Context context;
    private ICTextView agendaName;
    private ICTextView pastButton;
    private ICTextView upcomingButton;
    private ImageView pastArrow;
    private ImageView upcomingArrow;

    public EVEventGroupUpcomingPastView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.fragment_event_group_upcoming_past, this);

        agendaName = (ICTextView) findViewById(R.id.agenda_name);

        pastButton = (ICTextView) findViewById(R.id.event_group_filter_past);
        upcomingButton = (ICTextView) findViewById(R.id.event_group_filter_upcoming);

        pastArrow = (ImageView) findViewById(R.id.event_group_filter_past_arrow);
        upcomingArrow = (ImageView) findViewById(R.id.event_group_filter_upcoming_arrow);
    }

    /**
     * The active Past button gets primary_color as its background and secondary_color as its text;
     * Upcoming gets the unselected background and unselected text colours.
     */
    public void selectPast() {
        int selectedBackground = getResources().getColor(R.color.secondary_color);
        int unselectedBackground = getResources().getColor(R.color.ev_event_upcoming_past_unselected_background);
        int selectedText = getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int unselectedText = getResources().getColor(R.color.primary_color);

        pastButton.setBackgroundColor(unselectedText);
        upcomingButton.setBackgroundColor(unselectedBackground);
        pastButton.setTextColor(selectedBackground);
        upcomingButton.setTextColor(selectedText);

        // The arrow is tinted primary_color, the same colour as the active button's background.
        // Setting the other arrow to null leaves only one arrow showing.
        Drawable arrowDrawable = DrawableTinter.getTintedDrawable(R.drawable.upcoming_active_past_arrow_down, unselectedText);

        upcomingArrow.setImageDrawable(null);
        pastArrow.setImageDrawable(arrowDrawable);
    }

    /**
     * Mirror of selectPast, with the two buttons and the two arrows swapped.
     */
    public void selectUpcoming() {
        int selectedBackground = getResources().getColor(R.color.secondary_color);
        int unselectedBackground = getResources().getColor(R.color.ev_event_upcoming_past_unselected_background);
        int selectedText = getResources().getColor(R.color.ev_event_upcoming_past_unselected_text);
        int unselectedText = getResources().getColor(R.color.primary_color);

        upcomingButton.setBackgroundColor(unselectedText);
        pastButton.setBackgroundColor(unselectedBackground);
        upcomingButton.setTextColor(selectedBackground);
        pastButton.setTextColor(selectedText);

        Drawable arrowDrawable = DrawableTinter.getTintedDrawable(R.drawable.upcoming_active_past_arrow_down, unselectedText);

        upcomingArrow.setImageDrawable(arrowDrawable);
        pastArrow.setImageDrawable(null);
    }

    public ICTextView getAgendaName() {
        return agendaName;
    }

    public ICTextView getButtonPast() {
        return pastButton;
    }

    public ICTextView getButtonUpcoming() {
        return upcomingButton;
    }

    public void setHasEventDetails(boolean hasEventDetails) {
        // Converts 10 dp to pixels for the screen density; for example, at density 2.0 this gives
        // 20 px. The cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        // Only the top padding depends on the flag; left and right are always 10 dp, and bottom is
        // always 0.
        if (hasEventDetails) {
            setPadding(padding, padding, padding, 0);
        } else {
            setPadding(padding, 0, padding, 0);
        }
    }
}
