/*
 * Feeds a sticky-header grid with event items, each drawn by a list item view, under separator
 * headers that show the event's day. The header id is the event's date parsed to epoch
 * milliseconds. getHeaderView hands that same number to the separator, so the id both groups the
 * items and carries the date that is shown.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ro.dornevik.main.model.EventDetails;
import ro.dornevik.main.views.daily_menu.EVDailyMenusListItemView;
import ro.dornevik.main.views.daily_menu.EVDailyMenusListSeparatorView;

public class DailyMenusAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private ArrayList<Object> items;
    private Context context;

    public DailyMenusAdapter(Context context, ArrayList<Object> itemList) {
        this.context = context;
        this.items = itemList;
    }

    /**
     * Items are grouped under a header per day; the header id is the day's timestamp.
     */
    @Override
    public long getHeaderId(int i) {
        // Every element of the list is treated as an EventDetails; any other type fails here with
        // a ClassCastException.
        EventDetails item = (EventDetails) getItem(i);
        // The pattern has no time part, so the date parses to midnight in the default time zone
        // and two events on the same day get the same id.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        try {
            Date parsedDate = simpleDateFormat.parse(item.getDate());
            return parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Dates that fail to parse all share id 0 and so fall under one header.
        return 0;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getItem is not reached while the list is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that not all items are treated as enabled.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new EVDailyMenusListItemView(context);
        }

        ((EVDailyMenusListItemView) view).bind((EventDetails) getItem(i));

        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new EVDailyMenusListSeparatorView(context);
        }

        ((EVDailyMenusListSeparatorView) view).setDate(getHeaderId(i));

        return view;
    }
}
