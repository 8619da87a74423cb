/*
 * Holds the title view of an inflated category row. At construction it paints the row wrapper's
 * background and the title's text color once from color resources; getTitle then returns the
 * cached view.
 */
package ro.dornevik.main.views.left_menu.holders;

import android.view.View;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class CategoryHolder {

    private ICTextView title;

    public CategoryHolder(View layoutView) {
        this.title = layoutView.findViewById(R.id.category_title);
        ((LinearLayout)layoutView.findViewById(R.id.search_section_wrapper)).setBackgroundColor(layoutView.getResources().getColor(R.color.left_menu_v1_section));
        this.title.setTextColor(layoutView.getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    public ICTextView getTitle() {
        return title;
    }

}
