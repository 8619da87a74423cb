/*
 * Builds a fixed list of 24 months, from the current month onward, and binds each one to a
 * data-bound date bar item. The selected month is kept apart from the list and is checked against
 * each row with MatchSchedule.isSameMonth when that row is bound. setSelectedMonth does not notify
 * the adapter, so rows only show a new selection after the owner triggers a rebind. The click
 * listener and the row position are handed to each binding, so a tap can report both back through
 * OnMonthClickListener.
 */
package ro.dornevik.main.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import ro.dornevik.main.binding.EventsDateBarListItemBinding;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.toolbox.BindingViewHolder;

public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled once in the constructor and never changed afterwards, so the months stay relative to
     * the moment the adapter was created.
     */
    private ArrayList<DateHelper> months = new ArrayList<DateHelper>();
    /**
     * May be null, in which case no row is marked selected.
     */
    private DateHelper selectedMonth;

    private OnMonthClickListener listener;

    private Context context;

    public MonthAdapter(Context context, OnMonthClickListener listener, DateHelper selectedMonth) {
        this.context = context;
        this.listener = listener;
        this.selectedMonth = selectedMonth;
        // Build the next 24 months, starting with the current one
        for (int i = 0; i < 24; i++) {
            // A fresh calendar at the current time is made on each pass, so month i is exactly i
            // months after now rather than one month after the previous entry. For example, i = 0
            // is this month and i = 23 is 23 months ahead. Adding months keeps the day of the
            // month where it fits, and otherwise moves it to the last day (31 January plus one
            // month gives the end of February).
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(GregorianCalendar.MONTH, i);
            months.add(new DateHelper(calendar.getTime()));
        }
    }

    /**
     * Only stores the value; the caller must notify the adapter for highlighted rows to change.
     */
    public void setSelectedMonth(DateHelper selectedMonth) {
        this.selectedMonth = selectedMonth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        EventsDateBarListItemBinding binding = EventsDateBarListItemBinding.inflate(layoutInflater, parent, false);
        return new BindingViewHolder<>(binding);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BindingViewHolder) {
            ViewDataBinding binding = ((BindingViewHolder) holder).getBinding();
            if (binding instanceof EventsDateBarListItemBinding) {
                // The item is selected when it matches the selected month
                DateHelper currentDate = months.get(position);
                DateHelper selectedMonth = this.selectedMonth;
                // A null selection short-circuits to false before MatchSchedule is built.
                boolean selected = selectedMonth != null && new MatchSchedule(selectedMonth, currentDate).isSameMonth();
                // First of all, bind the data
                ((EventsDateBarListItemBinding) binding).setDateInfo(months.get(position));
                ((EventsDateBarListItemBinding) binding).setDateItem(listener);
                ((EventsDateBarListItemBinding) binding).setPosition(position);
                ((EventsDateBarListItemBinding) binding).setSelected(selected);
                // Then force the binding to update immediately
                binding.executePendingBindings();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Must match the loop bound in the constructor, or positions past the list would throw in
        // onBindViewHolder.
        return 24;
    }

    /**
     * The binding receives this listener as its dateItem variable together with the row position,
     * so the layout can pass both back on a tap.
     */
    public interface OnMonthClickListener {
        public void onMonthClick(DateHelper selectedMonth, int position);
    }
}
