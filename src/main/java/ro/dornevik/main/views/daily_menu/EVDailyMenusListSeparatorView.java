/*
 * A date header row for the daily menus list. The constructor inflates the separator layout into
 * this view. setDate turns epoch milliseconds into text such as "Monday, 05 March", with the first
 * character forced to upper case.
 */
package ro.dornevik.main.views.daily_menu;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.Calendar;
import java.util.Locale;

import ro.dornevik.main.toolbox.ICTextView;

public class EVDailyMenusListSeparatorView extends LinearLayout {

    private ICTextView separatorText;

    public EVDailyMenusListSeparatorView(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_daily_menus_list_separator, this);

        separatorText = (ICTextView) findViewById(R.id.separator_text);
    }

    /**
     * The calendar uses the device's default time zone, so the shown day can differ between time
     * zones for the same millis.
     */
    public void setDate(long millis) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(millis);

        String dateText = DateFormat.format("EEEE, dd MMMM", calendar).toString();
        // Upper-cases only the first character and leaves the rest as formatted; this relies on
        // the pattern never producing an empty string.
        dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);

        separatorText.setText(dateText);
    }
}
