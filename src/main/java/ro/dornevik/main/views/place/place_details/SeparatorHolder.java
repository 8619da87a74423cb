/*
 * Inflates a plain separator row with no bind method and no background styling, so a recycled
 * instance needs no updating.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

public class SeparatorHolder extends RecyclerView.ViewHolder {
    public SeparatorHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_separator, parent, false));
    }
}
