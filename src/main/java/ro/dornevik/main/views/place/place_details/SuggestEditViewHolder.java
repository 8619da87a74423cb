/*
 * Builds a fixed "suggest edit" row whose background and tinted arrow are set in the constructor.
 * There is no bind method; the caller reaches the wrapper layout through getWrapper.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;

public class SuggestEditViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout wrapper;

    public SuggestEditViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_suggest_edit, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(context));
        wrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);

        ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow_right);
        // The arrow uses the same drawable and colour as the section title arrow.
        arrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, context.getResources().getColor(R.color.ev_place_section_arrow)));
    }

    /**
     * Returns the layout found by R.id.wrapper at construction. Nothing else is bound in this
     * holder, so any behaviour on the row has to be attached through this view.
     */
    public RelativeLayout getWrapper() {
        return wrapper;
    }
}
