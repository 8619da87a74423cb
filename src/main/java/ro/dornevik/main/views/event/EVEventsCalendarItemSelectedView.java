/*
 * Builds the highlight tile for the chosen day in the events calendar bar. It shows the day of
 * month, day of week, month and a lowercase "today" label above a tinted arrow. Each column and
 * the tile itself are set to the width passed in; EVEventsCalendarView passes the measured width
 * of one day cell, so the tile covers exactly one slot.
 */
package ro.dornevik.main.views.event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVEventsCalendarItemSelectedView extends RelativeLayout {

    private ICTextView dayOfMonth;
    private ICTextView dayOfWeek;
    private ICTextView month;
    private ICTextView today;

    public EVEventsCalendarItemSelectedView(Context context, int itemWidth) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.fragment_events_calendar_item_selected_view, this);

        RelativeLayout selectedDayMonthWrapper = (RelativeLayout) findViewById(R.id.selected_day_month_wrapper);
        selectedDayMonthWrapper.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));

        dayOfMonth = (ICTextView) findViewById(R.id.day_of_month);
        // The views come from XML and so already have layout params. Writing the width into those
        // params before the first layout is enough for it to take effect.
        dayOfMonth.getLayoutParams().width = itemWidth;
        dayOfWeek = (ICTextView) findViewById(R.id.day_of_week);
        dayOfWeek.getLayoutParams().width = itemWidth;
        month = (ICTextView) findViewById(R.id.month);
        month.getLayoutParams().width = itemWidth;
        month.setBackgroundColor(getResources().getColor(R.color.nav_bar_items_color));
        today = (ICTextView) findViewById(R.id.today);
        // toLowerCase() without an argument uses the device's default locale.
        today.setText(getResources().getString(R.string.filter_events_today).toLowerCase());
        today.getLayoutParams().width = itemWidth;

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
        Drawable arrowIcon = DrawableTinter.getTintedDrawable(R.drawable.events_calendar_bar_selected_item_arrow, getResources().getColor(R.color.nav_bar_items_color));
        arrow.setImageDrawable(arrowIcon);
        arrow.getLayoutParams().width = itemWidth;

        // The height comes from the bar-height dimension, so the tile fills the bar vertically.
        // When EVEventsCalendarView adds the tile, it passes its own params, which replace these.
        int height = getResources().getDimensionPixelSize(R.dimen.ec_events_calendar_bar_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, height);
        setLayoutParams(layoutParams);
    }

    public ICTextView getDayOfMonth() {
        return dayOfMonth;
    }

    public ICTextView getDayOfWeek() {
        return dayOfWeek;
    }

    public ICTextView getMonth() {
        return month;
    }

    public ICTextView getToday() {
        return today;
    }
}
