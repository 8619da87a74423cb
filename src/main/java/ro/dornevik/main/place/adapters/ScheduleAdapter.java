/*
 * Shows a list of business hours in a ListView-style view, one EVPlaceSchedulePopupListItem per
 * entry, and reuses recycled rows. The adapter keeps the caller's list reference.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ro.dornevik.main.model.BusinessHours;
import ro.dornevik.main.views.place.EVPlaceSchedulePopupListItem;

public class ScheduleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusinessHours> items;

    public ScheduleAdapter(Context ctx, ArrayList<BusinessHours> options) {
        context = ctx;
        items = options;
    }

    public int getCount() {
        return items.size();
    }

    public BusinessHours getItem(int position) {
        return items.get(position);
    }

    /**
     * The position itself serves as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EVPlaceSchedulePopupListItem item;
        if (convertView == null) {
            item = new EVPlaceSchedulePopupListItem(context);
        } else {
            // The adapter only ever creates this row type, so a recycled view can be cast directly
            // and rebound.
            item = (EVPlaceSchedulePopupListItem) convertView;
        }
        item.bind(getItem(position));

        return item;
    }
}
