// Stands in for Caldroid's CaldroidFragment (com.roomorama.caldroid); the served Caldroid extends the
// old support library's DialogFragment and cannot run beside AndroidX. A month grid with previous
// and next buttons, shown as a dialog, reporting taps to its CaldroidListener.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Arguments: "month" (1 to 12), "year", "startDayOfWeek" (a Calendar day constant, Sunday when
 * absent). Without month or year it opens on the current month.
 */
public class CaldroidFragment extends DialogFragment {

    /** Monday, as a "startDayOfWeek" argument. */
    public static final int J = Calendar.MONDAY;

    private CaldroidListener caldroidListener;
    private int month;
    private int year;
    private int startDayOfWeek;
    private TextView monthTitle;
    private final DatesAdapter datesAdapter = new DatesAdapter();

    public void setCaldroidListener(CaldroidListener listener) {
        caldroidListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Calendar today = Calendar.getInstance();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Bundle source = savedInstanceState != null ? savedInstanceState : args;
        month = source.getInt("month", today.get(Calendar.MONTH) + 1);
        year = source.getInt("year", today.get(Calendar.YEAR));
        startDayOfWeek = args.getInt("startDayOfWeek", Calendar.SUNDAY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("month", month);
        outState.putInt("year", year);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 8);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        header.addView(previous);
        header.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        root.addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(LinearLayout.HORIZONTAL);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            day.set(Calendar.DAY_OF_WEEK, (startDayOfWeek - 1 + i) % 7 + 1);
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(dayName.format(day.getTime()));
            weekDays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekDays);

        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(datesAdapter);
        // Every cell is reported to the listener, because this class keeps no min, max or disabled
        // dates, while Caldroid's own grid skips dates outside its min and max dates and dates in
        // its disabled list.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    caldroidListener.onSelectDate(datesAdapter.getItem(position), view);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    caldroidListener.onLongClickDate(datesAdapter.getItem(position), view);
                }
                return true;
            }
        });
        root.addView(grid);

        refreshMonth();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    /**
     * The month changes only through the two header buttons, while Caldroid's own calendar also
     * moves between months by swiping its pages.
     */
    private void moveMonth(int delta) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.add(Calendar.MONTH, delta);
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        refreshMonth();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /** Fills the grid with six weeks, from the week start on or before the 1st of the month. */
    private void refreshMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        int lead = (calendar.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -lead);
        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        datesAdapter.setDates(dates);
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private class DatesAdapter extends BaseAdapter {
        private List<Date> dates = new ArrayList<>();
        private final Calendar cell = Calendar.getInstance();
        private final Calendar today = Calendar.getInstance();

        void setDates(List<Date> dates) {
            this.dates = dates;
            today.setTimeInMillis(System.currentTimeMillis());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Date getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int padding = dp(parent.getContext(), 8);
            view.setPadding(0, padding, 0, padding);
            view.setGravity(Gravity.CENTER);
            cell.setTime(getItem(position));
            view.setText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)));
            boolean inMonth = cell.get(Calendar.MONTH) == month - 1;
            view.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            boolean isToday = cell.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cell.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            view.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            return view;
        }
    }
}
