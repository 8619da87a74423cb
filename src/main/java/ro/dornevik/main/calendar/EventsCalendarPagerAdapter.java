/*
 * Feeds a horizontal pager of day strips cut from one run of consecutive days. resetDates fills
 * calendars with a start day followed by daysToShow more days. Each page shows itemsPerPage of
 * them, and neighbouring pages share one day because pageOffset steps by itemsPerPage - 1. Tapping
 * that shared first or last day asks the navigation listener to change page instead of selecting
 * it. Other taps redraw the selected item, and an item's secondary click reports its date to the
 * date listener.
 */
package ro.dornevik.main.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.android.tablesoccer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import androidx.viewpager.widget.PagerAdapter;

import ro.dornevik.main.views.event.EVEventsCalendarItemSelectedView;
import ro.dornevik.main.views.event.EVEventsCalendarItemUnselectedView;
import ro.dornevik.main.views.event.EVEventsCalendarView;

public class EventsCalendarPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Holds daysToShow + 1 days, indices 0 to daysToShow, so the last item of the last page still
     * has an entry.
     */
    private ArrayList<Calendar> calendars = new ArrayList<Calendar>();
    private CalendarDateListener dateListener;
    private CalendarNavigationListener navigationListener;
    private final int itemsPerPage;
    private final int daysToShow;

    @SuppressLint("ResourceType")
    public EventsCalendarPagerAdapter(Context context, Date initialDate, CalendarDateListener listener, CalendarNavigationListener navigationListener) {
        // Both counts are read as integers from dimension resources, hence the lint suppression.
        // itemsPerPage must exceed 1, or getCount divides by zero.
        this.itemsPerPage =  context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_items_per_page);
        this.daysToShow = context.getResources().getInteger(R.dimen.ec_events_calendar_bar_number_of_days_to_show);
        this.context = context;
        this.dateListener = listener;
        this.navigationListener = navigationListener;

        resetDates(initialDate);
    }

    @Override
    public int getCount() {
        // Pages overlap by one day, so each page adds itemsPerPage - 1 new days. For example, 8
        // items and 28 days give 28 / 7 = 4 pages at offsets 0, 7, 14 and 21, the last page
        // reaching index 28. Integer division drops any leftover days.
        return daysToShow / (itemsPerPage - 1);
    }

    /*
        Pass the null value to reset to current date
     */
    public void resetDates(Date initialDate) {

        Calendar initial;

        if (initialDate == null)
            initial = Calendar.getInstance();
        else {
            initial = Calendar.getInstance();
            initial.setTime(initialDate);
        }

        // Clears and refills the same list object, so a list obtained earlier from getCalendars
        // sees the new days.
        if (this.calendars.size() > 0)
            this.calendars.clear();

        this.calendars.add(initial);

        for (int i = 0; i < daysToShow; i++) {

            // Each day is a clone of the previous one moved forward by one, so no two entries
            // share a Calendar; adding to DAY_OF_YEAR rolls over into the next year.
            Calendar next = (Calendar)this.calendars.get(i).clone();
            next.add(Calendar.DAY_OF_YEAR, 1);

            this.calendars.add(next);
        }
    }

    public ArrayList<Calendar> getCalendars() {
        return calendars;
    }

    /**
     * Index in calendars of a page's first item, e.g. page 2 with 8 items per page starts at 14.
     */
    public int pageOffset(int position) {
        return position * (itemsPerPage - 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final int offset = pageOffset(position);

        EVEventsCalendarView.SelectionListener selectionListener = new EVEventsCalendarView.SelectionListener() {
            @Override
            public boolean onItemSelectionRequested(EVEventsCalendarItemSelectedView item, final int index, boolean isParentViewTapped) {

                if (offset != 0 && index == 0 && isParentViewTapped) {
                    // This is the first item of any page but the first, tapped on the strip
                    // itself. The pager moves back, and returning false refuses the selection.
                    navigationListener.onPrevious();
                    return false;
                }
                else if (offset != pageOffset(getCount() - 1) && index == itemsPerPage - 1 && isParentViewTapped) {
                    // Likewise, the last item of any page but the last moves the pager forward
                    // instead of being selected.
                    navigationListener.onNext();
                    return false;
                }

                Calendar selectedCalendar = calendars.get(offset + index);

                Calendar now = Calendar.getInstance();
                // Compares year and day of year, so the same date in another year is not today.
                boolean isToday = selectedCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && selectedCalendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);

                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                // Formats in the selected day's own time zone, using the default locale, so the
                // month name matches its fields.
                monthFormat.setTimeZone(selectedCalendar.getTimeZone());

                String month = monthFormat.format(selectedCalendar.getTime()).toLowerCase();
                item.getMonth().setText(month);

                // Today's item shows only the today label, hiding the day of month and weekday.
                if (isToday) {
                    item.getDayOfMonth().setVisibility(View.GONE);
                    item.getDayOfWeek().setVisibility(View.GONE);
                    item.getToday().setVisibility(View.VISIBLE);
                }
                else {

                    SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
                    dayOfWeekFormat.setTimeZone(selectedCalendar.getTimeZone());
                    item.getDayOfWeek().setText(dayOfWeekFormat.format(selectedCalendar.getTime()));

                    item.getDayOfMonth().setText(String.valueOf(selectedCalendar.get(Calendar.DAY_OF_MONTH)));

                    item.getDayOfMonth().setVisibility(View.VISIBLE);
                    item.getDayOfWeek().setVisibility(View.VISIBLE);
                    item.getToday().setVisibility(View.GONE);
                }

                // Returning true accepts the selection.
                return true;
            }
        };

        EVEventsCalendarView calendarView = new EVEventsCalendarView(this.context, selectionListener);

        // Binds item i of the page to day offset + i. Each click listener captures its own
        // Calendar, so it reports that day even after the loop moves on.
        for (int i = 0; i < calendarView.getItemViews().size(); i++) {

            EVEventsCalendarItemUnselectedView item = (EVEventsCalendarItemUnselectedView) calendarView.getItemViews().get(i);
            final Calendar calendar = calendars.get(offset + i);
            item.setSecondaryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dateListener.onDateSelected(calendar.getTime());
                }
            });
            item.getDayOfMonth().setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
            dayOfWeekFormat.setTimeZone(calendar.getTimeZone());
            item.getDayOfWeek().setText(dayOfWeekFormat.format(calendar.getTime()));
        }

        calendarView.setTag(position);

        container.addView(calendarView, 0);
        return calendarView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so after resetDates each page is rebuilt with the new days.
        return POSITION_NONE;
    }

    public interface CalendarDateListener {
        void onDateSelected(Date date);
    }

    public interface CalendarNavigationListener {
        void onPrevious();
        void onNext();
    }
}
