/*
 * Builds one place card for the brand's places list and fills it from a Place2. The constructor
 * inflates the linked-profiles list item layout, sets a striped background and keeps the name text
 * and image view that bind later writes to. This view has only the Context constructor, so every
 * instance is inflated.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandPlacesListItemView extends RelativeLayout {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public EVBrandPlacesListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_place_item_linked_profiles_list_item, this);

        // Both stripe colours come from resources: the linked-profile item title colour and the
        // place section background colour. They are passed with the linked-profile border width in
        // pixels.
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title),
                        getResources().getColor(R.color.ev_place_section_background)));

        this.name = this.findViewById(R.id.name);
        this.image = this.findViewById(R.id.image);
    }

    /**
     * Writes the place's name into the text view and turns its cover URL string into a Uri for
     * ImageLoader2 to load into the image view. Each call overwrites the name and hands a new Uri
     * to the loader.
     */
    public void bind(Place2 place){
        this.name.setText(place.getName());
        Uri uri = Uri.parse(place.getCoverUrl());
        ImageLoader2.loadImage(this.image, uri);
    }
}
