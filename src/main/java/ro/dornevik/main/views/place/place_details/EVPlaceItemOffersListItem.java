/*
 * Offer card for a place's horizontal list. The constructor inflates the brand offers' item
 * layout, finds the cover and title views, and then sets the striped card background. bind loads
 * the offer's photo URL through the image loader and sets the offer's name.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Card in the place's horizontal list of offers: photo and name, on the brand offers' item layout.
 */
public class EVPlaceItemOffersListItem extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView title;

    public EVPlaceItemOffersListItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_offers_list_item_view, this);
        this.cover = this.findViewById(R.id.cover);
        this.title = this.findViewById(R.id.title);

        // This uses the same border dimension and colours as the other place cards, so offer cards
        // are framed the same way.
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title),
                        getResources().getColor(R.color.ev_place_section_background)));
    }

    /**
     * The photo URL must be non-null, since Uri.parse throws on a null string.
     */
    public void bind(Offer offer) {
        // Both the photo and the title are overwritten on each bind, so a reused card shows only
        // the current offer.
        ImageLoader2.loadImage(this.cover, Uri.parse(offer.getPhotoUrl()));
        this.title.setText(offer.getName());
    }
}
