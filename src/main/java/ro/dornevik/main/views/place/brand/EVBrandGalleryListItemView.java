/*
 * Builds one gallery tile. The Context constructor inflates the tile layout, keeps its cover image
 * for getCover and gives the tile a striped background. The AttributeSet constructors only forward
 * to the superclass and leave cover null.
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
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandGalleryListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;

    public EVBrandGalleryListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_gallery_list_item_view, this);
        this.cover = this.findViewById(R.id.cover);

        int border = getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border);
        // The same fixed hex colour is passed as both colour arguments of createStripedBackground,
        // together with the linked-profile border width in pixels.
        int color = Color.parseColor("#96908D");

        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground(border, color, color));
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public EVBrandGalleryListItemView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EVBrandGalleryListItemView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }
}
