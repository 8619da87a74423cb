/*
 * Caches the image, name and type views of an inflated search result row, so callers reach them
 * without repeated lookups, and colors the row once when built.
 */
package ro.dornevik.main.views.left_menu.holders;

import android.view.View;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.toolbox.ICTextView;

public class SearchResultHolder {

    private SimpleDraweeView image;
    private ICTextView name;
    private ICTextView type;

    public SearchResultHolder(View layoutView) {
        this.image = layoutView.findViewById(R.id.search_left_image);
        this.name = layoutView.findViewById(R.id.search_result_name);
        this.type = layoutView.findViewById(R.id.search_result_type);
        ((LinearLayout)layoutView.findViewById(R.id.search_item_wrapper)).setBackgroundColor(layoutView.getResources().getColor(R.color.ev_menu_v1_item));
        this.name.setTextColor(layoutView.getResources().getColor(R.color.ev_menu_v1_item_text_color));
        this.type.setTextColor(layoutView.getResources().getColor(R.color.ev_menu_v1_item_text_color));
    }

    public SimpleDraweeView getImage() {
        return image;
    }

    public ICTextView getName() {
        return name;
    }

    public ICTextView getType() {
        return type;
    }

}
