package ro.dornevik.main.views.place.menu_price_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

/**
 * Sticky header between the sections of a place's menu, showing the section name. It uses the
 * daily menus' separator layout.
 */
public class EVPlaceMenuPriceListSeparatorView extends LinearLayout {

    private ICTextView separatorText;

    public EVPlaceMenuPriceListSeparatorView(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_daily_menus_list_separator, this);

        separatorText = (ICTextView) findViewById(R.id.separator_text);
    }

    public void setTitle(String title) {
        separatorText.setText(title);
    }
}
