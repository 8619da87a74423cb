/*
 * Profile card for a place's list of linked profiles, on the card layout shared with the board
 * cards. The constructor sets the striped background from the border dimension and the title and
 * section colours, then keeps the name and image views. bind fills both from one Profile.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.Profile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Card in the place's horizontal list of linked profiles: the profile's cover with its name.
 */
public class EVPlaceItemLinkedProfilesListItem extends RelativeLayout {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public EVPlaceItemLinkedProfilesListItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_place_item_linked_profiles_list_item, this);

        // The border width comes from the linked-profile dimension and the colours from the place
        // palette, so this card is framed like the other place cards.
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title),
                        getResources().getColor(R.color.ev_place_section_background)));

        this.name = this.findViewById(R.id.name);
        this.image = this.findViewById(R.id.image);
    }

    /**
     * The cover URL must be non-null, since Uri.parse throws on a null string.
     */
    public void bind(Profile profile) {
        this.name.setText(profile.getName());
        // The image is loaded anew on each bind, which replaces what a reused card showed before.
        ImageLoader2.loadImage(this.image, Uri.parse(profile.getCoverUrl()));
    }
}
