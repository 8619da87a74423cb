/*
 * Builds a plain day cell of the events calendar bar, with day-of-month and day-of-week labels and
 * an optional second click listener that runs after the regular one.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVEventsCalendarItemUnselectedView extends RelativeLayout {

    private ICTextView dayOfMonth;
    private ICTextView dayOfWeek;
    private OnClickListener secondaryClickListener;

    public EVEventsCalendarItemUnselectedView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.fragment_events_calendar_item_unselected_view, this);

        dayOfMonth = (ICTextView) findViewById(R.id.day_of_month);
        dayOfWeek = (ICTextView) findViewById(R.id.day_of_week);
    }

    public ICTextView getDayOfMonth() {
        return dayOfMonth;
    }

    public ICTextView getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * View.performClick returns true only when an OnClickListener was set and called. So the
     * secondary listener runs only after a regular click handler has run, and a cell without one
     * never triggers it. EVEventsCalendarView attaches those handlers only after its first
     * measured pre-draw.
     */
    @Override
    public boolean performClick() {
        boolean result = super.performClick();

        if (result) {
            if (secondaryClickListener != null) {
                secondaryClickListener.onClick(this);
            }
        }

        return result;
    }

    /**
     * Replaces any earlier secondary listener; passing null turns it off.
     */
    public void setSecondaryClickListener(OnClickListener listener) {
        this.secondaryClickListener = listener;
    }
}
