/*
 * Shows one contact line of a place, an icon with text, as a recycled list row. ContactItem
 * carries the icon resource, the text and an optional click listener. bind tints the icon a fixed
 * dark gray, places it left of the text, and makes the whole row clickable only when a listener is
 * given. The arrow is tinted once in the constructor, and only its visibility changes on each
 * bind.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class ContactItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView arrow;
    private ICTextView text;

    public static class ContactItem {
        private int iconRes;
        private CharSequence text;
        private View.OnClickListener clickListener;

        public ContactItem(int iconRes, CharSequence text, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.text = text;
            this.clickListener = clickListener;
        }
    }

    public ContactItemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_contact_item, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        text = itemView.findViewById(com.facebook.R.id.text);
        Drawable arrowDrawable = DrawableTinter.tint(R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow));
        arrow = itemView.findViewById(R.id.arrow);
        arrow.setImageDrawable(arrowDrawable);
    }

    public void bind(ContactItem item) {
        Drawable phoneIcon = DrawableTinter.tint(item.iconRes, Color.parseColor("#4A4A4A"));
        text.setCompoundDrawables(phoneIcon, null, null, null);
        text.setText(item.text);
        // A null listener clears any listener left from a previous bind and hides the arrow, so
        // rows without an action don't look tappable.
        if (item.clickListener == null) {
            itemView.setOnClickListener(null);
            arrow.setVisibility(View.GONE);
        } else {
            itemView.setOnClickListener(item.clickListener);
            arrow.setVisibility(View.VISIBLE);
        }
    }

}
