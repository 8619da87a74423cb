/*
 * Inflates a fixed border row for the place-details list; there is no data to bind, so the holder
 * only wraps the inflated layout.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

public class BorderViewHolder extends RecyclerView.ViewHolder {

    public BorderViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_border, parent, false));
    }
}
