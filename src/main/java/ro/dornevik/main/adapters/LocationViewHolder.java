/*
 * Shows the currently selected location name at the top of the side menu, beside a location icon
 * tinted white. Taps on its wrapper are reported to LeftMenuListener.onLocationClick.
 */
package ro.dornevik.main.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.location.LocatableItem;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

class LocationViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout locationWrapper;
    private ICTextView locationLabel;

    LocationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.menu_left_v2_item_choose_location, parent, false));
        this.locationWrapper = itemView.findViewById(R.id.location_wrapper);
        this.locationLabel = itemView.findViewById(R.id.location_label);

        ImageView imageView = itemView.findViewById(R.id.hint_logo);

        // The icon is tinted once at creation, because its color does not depend on the bound
        // location.
        imageView.setImageDrawable(DrawableTinter.tint(R.drawable.menu_v2_icon_location, Color.parseColor("#FFFFFF")));
    }

    final void bind(LocatableItem locatable, final LeftMenuRecyclerAdapter.LeftMenuListener listener) {
        this.locationLabel.setText(locatable.getName());

        // Only the wrapper layout reacts to taps, not the whole row. The listener is set again on
        // each bind, so it always uses the listener from the latest bind.
        locationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationClick();
            }
        });
    }
}
