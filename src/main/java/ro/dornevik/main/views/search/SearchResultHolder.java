/*
 * Caches the name, type, image and card wrapper views of one search result row. It applies the
 * section colors once: the background color to the whole row, and the same text color to name and
 * type. Callers set the content through the getters.
 */
package ro.dornevik.main.views.search;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class SearchResultHolder {

    private ICTextView name;
    private ICTextView type;
    private ICSimpleDraweeView image;
    private CardView cardWrapper;

    /**
     * convertView must be the inflated result row that contains these ids. The context argument is
     * not used.
     */
    public SearchResultHolder(View convertView, Context context) {
        this.name = (ICTextView) convertView.findViewById(R.id.search_result_name);
        this.type = (ICTextView) convertView.findViewById(R.id.search_result_type);
        this.image = (ICSimpleDraweeView) convertView.findViewById(R.id.left_image_corners);
        this.cardWrapper = (CardView) convertView.findViewById(R.id.left_image_corners_wrapper);

        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.left_menu_v1_section));
        name.setTextColor(convertView.getResources().getColor(R.color.ev_menu_v1_section_text_color));
        type.setTextColor(convertView.getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    public ICSimpleDraweeView getImage() {
        return image;
    }

    public CardView getCardWrapper() {
        return cardWrapper;
    }


    public ICTextView getName() {
        return name;
    }

    public ICTextView getType() {

        return type;
    }


}
