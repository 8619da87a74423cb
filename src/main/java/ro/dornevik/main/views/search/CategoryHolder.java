/*
 * Holds the title view of a search category header row and colors it once, with the section
 * background and section text color resources. The context argument is not used.
 */
package ro.dornevik.main.views.search;

import android.content.Context;
import android.view.View;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class CategoryHolder {

    private ICTextView title;

    public CategoryHolder(View convertView, Context context) {
        this.title = (ICTextView) convertView.findViewById(R.id.category_title);
        this.title.setBackgroundColor(convertView.getResources().getColor(R.color.left_menu_v1_section));
        this.title.setTextColor(convertView.getResources().getColor(R.color.ev_menu_v1_section_text_color));
    }

    public ICTextView getTitle() {
        return title;
    }

}
