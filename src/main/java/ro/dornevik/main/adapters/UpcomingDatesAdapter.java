/*
 * Lists upcoming dates in a dialog, one row per TagList. Each row shows the title as the day and
 * the subtitle as the month, with its first letter upper-cased. The sorted items appear as hours,
 * one per line. Rows keep their views in a DateViewHolder stored in the view's tag, and every row
 * except the last shows a bottom border.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.data.TagList;
import ro.dornevik.main.toolbox.ICTextView;

public class UpcomingDatesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TagList> dates;

    public UpcomingDatesAdapter(Context ctx, ArrayList<TagList> list) {
        this.dates = list;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public View getView(int id, View view, ViewGroup viewGroup) {
        DateViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with no parent means the list, not the layout's parent, decides the row's
            // layout params.
            view = inflater.inflate(R.layout.dialog_upcoming_dates_list_item, null);
            holder = new DateViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DateViewHolder) view.getTag();
        }
        TagList list = dates.get(id);

        holder.startDay.setText(list.getTitle());

        String month = list.getSubtitle();
        // Only the first character changes, e.g. "june" becomes "June"; the rest is kept as given.
        month = Character.toUpperCase(month.charAt(0)) + month.substring(1);
        holder.startMonth.setText(month);

        StringBuilder allHours = new StringBuilder("");
        for (String hour : list.getSortedItems()) {
            // Each hour is followed by the platform line separator, the last one included, so the
            // text ends with a line break.
            allHours.append(hour).append(System.getProperty("line.separator"));
        }
        holder.allHours.setText(allHours.toString());

        // The last row has no bottom border
        holder.bottomBorder.setVisibility(id < getCount() - 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public TagList getItem(int i) {
        return dates.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    /**
     * Holds a row's four views so they are looked up once per inflated row.
     */
    static class DateViewHolder {
        private ICTextView startMonth;
        private ICTextView startDay;
        private ICTextView allHours;
        private View bottomBorder;

        private DateViewHolder(View view) {
            bottomBorder = view.findViewById(R.id.bottom_border);
            startDay = (ICTextView) view.findViewById(R.id.start_at_day);
            startMonth = (ICTextView) view.findViewById(R.id.start_at_month);
            allHours = (ICTextView) view.findViewById(R.id.all_hours);
        }
    }
}
