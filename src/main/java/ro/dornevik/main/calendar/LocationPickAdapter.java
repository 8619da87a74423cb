/*
 * Lists candidate places in a RecyclerView. Each row shows a place's logo, name and category
 * labels, and tapping a row hands that place to the LocationSelectListener. setLocations swaps in
 * a new list and redraws every row.
 */
package ro.dornevik.main.calendar;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class LocationPickAdapter extends RecyclerView.Adapter<LocationPickAdapter.LocationViewHolder> {

    public Context context;
    /**
     * Must not be null, since getItemCount reads its size directly.
     */
    public ArrayList<Place2> locations;
    public LocationSelectListener listener;

    public LocationPickAdapter(ArrayList<Place2> locations, Context context, LocationSelectListener listener) {
        this.locations = locations;
        this.context = context;
        this.listener = listener;
    }

    public void setLocations(ArrayList<Place2> locations) {
        this.locations = locations;
        // Signals a full change, because the new list may differ at any position.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LocationViewHolder holder = new LocationViewHolder(context, viewGroup);
        return holder;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder locationViewHolder, int i) {
        // The click listener is replaced on each bind, so a recycled holder reports the place it
        // currently shows.
        locationViewHolder.bind(listener, locations.get(i));
    }

    public interface LocationSelectListener {
        void onLocationSelected(Place2 place);
    }

    public static final class LocationViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView icon;
        private ICTextView type;
        private ICTextView nameView;

        public LocationViewHolder(Context context, ViewGroup parent) {
            // The layout and the name and type ids come from the app's R class, while the icon id
            // uses the imported com.facebook.R.
            super(LayoutInflater.from(context).inflate(com.dornevik.android.tablesoccer.R.layout.fragment_add_event_pick_location_list_item, parent, false));

            icon = (ICSimpleDraweeView)itemView.findViewById(R.id.icon);
            nameView = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.name);
            type = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.type);
        }

        private void bind(final LocationSelectListener listener, final Place2 place) {

            // The logo URL is parsed into a Uri for the drawee view to load.
            icon.setImageURI(Uri.parse(place.getLogoUrl()));
            nameView.setText(place.getName());
            type.setText(place.getCategoryLabels());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLocationSelected(place);
                }
            });
        }
    }
}
