/*
 * Builds an empty spacer row with the section background. The constructor keeps the inflated
 * height, and setHeight can set a different one.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;

public class VerticalSpacingViewHolder extends RecyclerView.ViewHolder {
    public VerticalSpacingViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_section_vertical_spacing, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
    }

    /**
     * The height is in pixels and the width fills the parent. The inflated view's existing layout
     * params are replaced by new ones, so any other values they held are lost.
     */
    public void setHeight(int height) {
        itemView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
