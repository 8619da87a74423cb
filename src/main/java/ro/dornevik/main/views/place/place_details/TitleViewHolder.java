/*
 * Shows a section title row: text with an icon loaded from a URL, on the shared section
 * background. TitleItem holds the two values, and bind copies them into the cached views.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public static class TitleItem {
        private CharSequence text;
        private String url;

        public TitleItem(CharSequence text, String url) {
            this.text = text;
            this.url = url;
        }
    }

    private ICSimpleDraweeView titleIcon;
    private ICTextView titleText;

    public TitleViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_attribute_title, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        titleIcon = itemView.findViewById(R.id.title_icon);
        titleText = itemView.findViewById(R.id.title_text);
    }

    /**
     * Both values are overwritten on every bind, so a recycled row never keeps the previous title
     * or icon.
     */
    public void bind(TitleItem item) {
        titleText.setText(item.text);
        titleIcon.setImageURI(Uri.parse(item.url));
    }

}
