/*
 * Gallery thumbnail for a place. The constructor inflates the item layout, keeps the cover view
 * and gives the card a striped border background. bind loads one image URL into the cover through
 * the image loader.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

/**
 * One picture in the place's gallery strip, on the brand gallery's item layout.
 */
public class EVPlaceItemDetailsGalleryListItem extends RelativeLayout {

    private ICSimpleDraweeView cover;

    public EVPlaceItemDetailsGalleryListItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_gallery_list_item_view, this);
        this.cover = this.findViewById(R.id.cover);

        int border = getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border);
        // The same colour goes to both colour arguments of the striped background. The other place
        // cards pass the title colour and the section colour instead.
        int color = Color.parseColor("#96908D");
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground(border, color, color));
    }

    /**
     * The URL must be non-null, since Uri.parse throws on a null string.
     */
    public void bind(String imageUrl) {
        ImageLoader2.loadImage(this.cover, Uri.parse(imageUrl));
    }
}
