/*
 * Shows the name of the first contact group as a tappable row with the section background, and
 * reports a tap on it to the details listener.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.toolbox.ICTextView;

public class DefaultActionsHolder extends RecyclerView.ViewHolder {
    private ICTextView text;

    public DefaultActionsHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(com.dornevik.android.tablesoccer.R.layout.fragment_place_item_default_actions, parent, false));

        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        text = (ICTextView) itemView.findViewById(R.id.text);
    }

    /**
     * Uses only element 0 of data, so the list must hold at least one group; an empty list throws
     * IndexOutOfBoundsException. The click listener is set anew on each bind, so a recycled row
     * reports the group it shows now.
     */
    public void bind(final ArrayList<ContactGroup> data, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        text.setText(data.get(0).getName());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(data.get(0));
            }
        });
    }
}
