/*
 * Inflates the description row, applies the section background and binds a single string into its
 * text view; the lookup happens once per holder, so bind only swaps the text when the row is
 * recycled.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class DescriptionHolder extends RecyclerView.ViewHolder {
    private ICTextView text;

    public DescriptionHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_details_description, parent, false));

        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        text = (ICTextView) itemView.findViewById(R.id.text);
    }

    public void bind(String text) {
        this.text.setText(text);
    }
}
