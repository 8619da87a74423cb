/*
 * Renders one row of a place's schedule popup. The constructor inflates
 * place_schedule_popup_list_item and caches its two text views. bind writes one BusinessHours
 * entry into them: its label becomes the day name and its hour ranges become the schedule text.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.BusinessHours;
import ro.dornevik.main.model.HourRange;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceSchedulePopupListItem extends RelativeLayout {

    private ICTextView daySchedule;
    private ICTextView dayName;

    /**
     * Constructor
     *
     * @param context - current activity context
     */
    public EVPlaceSchedulePopupListItem(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.place_schedule_popup_list_item, this);

        daySchedule = (ICTextView) findViewById(R.id.day_schedule);
        dayName = (ICTextView) findViewById(R.id.day_name);
    }

    public void bind(BusinessHours businessHours) {
        StringBuilder dayScheduleBuilder = new StringBuilder("");
        String scheduleText;

        // checking if the day is closed
        if (businessHours.getValues().size() == 0) {
            dayScheduleBuilder.append(getContext().getString(R.string.place_now_closed_short_text));
        } else {
            // Each range becomes one "start - end" line and lines are joined by newlines, so
            // ranges 09:00–13:00 and 15:00–20:00 give "09:00 - 13:00" and then "15:00 - 20:00" on
            // the next line.
            for (HourRange hour : businessHours.getValues()) {
                // The builder is empty only before the first range, because every range appends at
                // least " - ", so the text never starts with a newline.
                if (dayScheduleBuilder.length() != 0) {
                    dayScheduleBuilder.append("\n");
                }
                dayScheduleBuilder.append(hour.getStartHour());
                dayScheduleBuilder.append(" - ");
                dayScheduleBuilder.append(hour.getEndHour());
            }
        }
        scheduleText = dayScheduleBuilder.toString();

        // binding models
        daySchedule.setText(scheduleText);
        dayName.setText(businessHours.getLabel());
    }
}
