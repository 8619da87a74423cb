/*
 * Lists event types in an AdapterView, one text row per type, and reports a tapped type to an
 * OnEventTypeClickListener. Rows reuse RecyclerView.ViewHolder purely as a holder object. getView
 * creates one when no view is recycled and stores it in the row's tag, then reads it back from the
 * tag when a row is recycled. The layout is therefore inflated, and its text view looked up, only
 * once per row view.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.data.EventType;
import ro.dornevik.main.toolbox.ICTextView;

public class EventTypesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<EventType> items;
    private OnEventTypeClickListener listener;

    public EventTypesAdapter(ArrayList<EventType> items, Context context, OnEventTypeClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventTypeViewHolder holder;

        if (convertView == null) {
            holder = new EventTypeViewHolder(LayoutInflater.from(context), parent);
            // The tag is how a recycled convertView leads back to its holder on the next call.
            holder.itemView.setTag(holder);
        } else {
            holder = (EventTypeViewHolder) convertView.getTag();
        }

        // Binding replaces both the text and the click listener, so nothing from the previously
        // shown type survives recycling.
        holder.bind(items.get(position), listener);

        return holder.itemView;
    }



    private static class EventTypeViewHolder extends RecyclerView.ViewHolder {
        private ICTextView titleView;

        public EventTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_add_event_type_list_item, parent, false));

            titleView = (ICTextView) itemView.findViewById(R.id.text);

            // Converts 10 dp to pixels for the current screen, e.g. 20 px at a density of 2.0, and
            // applies it on all four sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, itemView.getResources().getDisplayMetrics());
            titleView.setPadding(padding, padding, padding, padding);
        }

        private void bind(final EventType eventType, final OnEventTypeClickListener listener) {
            titleView.setText(eventType.getName());
            // A new listener is set on each bind, capturing this row's type, so a recycled row
            // reports the type it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEventTypeClick(eventType);
                }
            });
        }
    }

    public interface OnEventTypeClickListener {
        void onEventTypeClick(EventType eventType);
    }
}
