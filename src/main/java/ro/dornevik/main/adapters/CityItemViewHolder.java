/*
 * Shows one location name in the city selector and reports taps on the row to the selection
 * listener.
 */
package ro.dornevik.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;

import java.util.Locale;

import ro.dornevik.main.location.LocatableItem;
import ro.dornevik.main.toolbox.ICTextView;

class CityItemViewHolder extends g.a.b.b {

    private ICTextView nameView;

    public static int getLayoutRes() {
        return com.dornevik.android.tablesoccer.R.layout.ev_popup_location_tags_recycler_item;
    }

    public CityItemViewHolder(LayoutInflater inflater, ViewGroup parent, g.a.a.b adapter) {
        super(inflater.inflate(getLayoutRes(), parent, false), adapter);
        this.nameView = itemView.findViewById(R.id.text);
    }

    /**
     * Group rows print the name upper-cased with Locale.ROOT, so the result does not depend on the
     * device language. Other rows print the name as is, with four leading spaces when indented,
     * e.g. "    Cluj".
     */
    public void bind(boolean isGroup, final LocatableItem location, String query,
            final CitySelectorAdapter.CitySelectionListener listener, boolean isIndent) {
        if (isGroup) {
            nameView.setText(location.getName().toUpperCase(Locale.ROOT));
        } else {
            if (isIndent) {
                nameView.setText("    " + location.getName());
            } else {
                nameView.setText(location.getName());
            }
        }

        // The click listener is replaced on every bind, so a recycled row reports the location it
        // now shows rather than an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(location);
            }
        });
    }
}
