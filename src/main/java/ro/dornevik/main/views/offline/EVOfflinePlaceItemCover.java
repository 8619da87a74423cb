/*
 * Builds a place cover card from the fragment_offline_place_item_cover layout. The constructor
 * inflates that layout into this RelativeLayout, caches its four child views, and sets generated
 * backgrounds on the root, the logo and the bottom wrapper. bind then fills those views from one
 * Place2, using its saved cover and logo URIs, and must run after construction because it writes
 * straight into the cached fields.
 */
package ro.dornevik.main.views.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVOfflinePlaceItemCover extends RelativeLayout {

    private ICSimpleDraweeView image;
    private ICSimpleDraweeView logo;
    private ICTextView title;
    private ICTextView type;

    /**
     * Constructor
     */
    public EVOfflinePlaceItemCover(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below can find them.
        inflater.inflate(R.layout.fragment_offline_place_item_cover, this);

        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createSectionBackground(getContext()));

        image = (ICSimpleDraweeView) findViewById(com.facebook.R.id.image);

        logo = (ICSimpleDraweeView) findViewById(R.id.logo);
        ViewUtils.setBackgroundCompat(logo, PlaceDrawables.createCoverLogoBackground(getContext()));

        title = (ICTextView) findViewById(com.facebook.R.id.title);
        type = (ICTextView) findViewById(R.id.type);

        RelativeLayout bottomSide = (RelativeLayout) findViewById(R.id.bottom_side_wrapper);
        ViewUtils.setBackgroundCompat(bottomSide, PlaceDrawables.createGradientBackground(getContext()));
    }

    public void bind(Place2 place) {

        title.setText(place.getName());
        image.setActualImage(place.getSavedCoverUri());
        // The ratio comes from each place, so covers of different shapes keep their own
        // proportions instead of sharing one fixed ratio.
        image.setAspectRatio(place.getCoverRatio());
        logo.setActualImage(place.getSavedLogoUri());
        type.setText(place.getCategoryLabels());
    }

}
