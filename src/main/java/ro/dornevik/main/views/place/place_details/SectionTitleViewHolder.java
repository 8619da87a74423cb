/*
 * Renders a section header made of a title, an optional tinted icon and an optional counter with
 * an arrow. All of these are driven by a SectionTitleItem. Taps anywhere on the row go to the
 * item's listener.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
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

public class SectionTitleViewHolder extends RecyclerView.ViewHolder {
    private ImageView titleIcon;
    private ICTextView titleText;
    private ICTextView arrowCount;
    private ImageView arrowRight;

    public SectionTitleViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_section_title, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
        titleText = (ICTextView) itemView.findViewById(R.id.title_text);
        arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
        arrowCount = (ICTextView) itemView.findViewById(R.id.arrow_count);

        // The arrow's tint does not vary by item, so it is applied once here.
        arrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, itemView.getResources().getColor(R.color.ev_place_section_arrow)));
    }

    public void bindSectionTitle(final SectionTitleItem item) {
        titleText.setText(item.title);
        // -1 hides the counter and arrow, 0 shows the arrow without a number
        if (item.count == -1) {
            arrowCount.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        } else {
            arrowCount.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
            if (item.count == 0) {
                arrowCount.setText("");
            } else {
                // Any count other than -1 and 0 is shown as a number, including other negative
                // values: 3 shows "3" and -2 shows "-2".
                arrowCount.setText(String.valueOf(item.count));
            }
        }
        Drawable icon = null;
        // An icon value of 0 means no icon, and icon then stays null.
        if (item.icon != 0) {
            icon = DrawableTinter.tint(item.icon, itemView.getResources().getColor(R.color.ev_place_section_title_icon));
        }
        // The drawable is set even when it is null, so a recycled header does not keep the icon
        // from its previous item.
        titleIcon.setImageDrawable(icon);

        // Each bind replaces the row's click listener with this item's listener.
        itemView.setOnClickListener(item.listener);
    }

    /**
     * Holds the values for one header. Its fields are private, but the enclosing holder reads them
     * directly, which Java allows for a nested class. A count of -1 hides the counter and an icon
     * of 0 means no icon.
     */
    public static class SectionTitleItem {
        private CharSequence title;
        private int count;
        private int icon;
        private View.OnClickListener listener;

        public SectionTitleItem(CharSequence title, int count, int icon, View.OnClickListener listener) {
            this.title = title;
            this.count = count;
            this.icon = icon;
            this.listener = listener;
        }
    }
}
