package ro.dornevik.main.views.place.menu_price_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.board.MenuItem2;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * One product of a place's menu: name, description and price with its currency.
 */
public class EVPlaceMenuPriceListItemView extends LinearLayout {

    private ICTextView titleText;
    private ICTextView descriptionText;
    private ICTextView priceText;

    public EVPlaceMenuPriceListItemView(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.place_menu_price_list_item, this);

        titleText = (ICTextView) findViewById(R.id.item_title);
        descriptionText = (ICTextView) findViewById(R.id.description);
        priceText = (ICTextView) findViewById(R.id.item_price);
    }

    /**
     * Rows are recycled, so the description and price are shown or hidden on every call. A product
     * without a price (null, as MenuItem2 stores it) hides the price.
     */
    public void setMenuItem(MenuItem2 item) {
        titleText.setText(item.getName());

        if (item.getDescription() == null || item.getDescription().isEmpty()) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(VISIBLE);
        }

        if (item.getPrice() == null) {
            priceText.setVisibility(GONE);
        } else {
            priceText.setText(item.getPrice() + " " + item.getCurrencyName());
            priceText.setVisibility(VISIBLE);
        }
    }
}
