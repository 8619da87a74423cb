/*
 * Builds one offer card. The Context constructor inflates the card layout, keeps the cover image
 * and title for the getters and gives the card a striped background. The AttributeSet constructors
 * only forward to the superclass, so both getters return null on those instances.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandOffersListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView title;

    public EVBrandOffersListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_offers_list_item_view, this);
        this.cover = this.findViewById(R.id.cover);

        // Here the second stripe colour comes from the brand section background resource, while
        // the first is a fixed hex value. Both are passed with the linked-profile border width in
        // pixels.
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border), Color.parseColor("#A8A8A8"),
                        getResources().getColor(R.color.brand_section_background)));

        // Looking up the title after setting the background still works, because inflation already
        // attached every child.
        this.title = this.findViewById(R.id.title);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public ICTextView getTitle() {
        return title;
    }

    public EVBrandOffersListItemView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EVBrandOffersListItemView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }
}
