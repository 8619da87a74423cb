/*
 * Manager card for a place's redeem section, reusing the linked-profile card layout and its
 * striped background. The constructor finds the name and image views once. bind fills them from a
 * UserProfile: it joins the first and last names with one space and loads the avatar URL through
 * the image loader.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Card for one manager of the place in the redeem section: avatar and full name.
 */
public class EVPlaceItemRedeemHasManagersListItemView extends RelativeLayout {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public EVPlaceItemRedeemHasManagersListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_place_item_linked_profiles_list_item, this);

        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title),
                        getResources().getColor(R.color.ev_place_section_background)));

        this.name = this.findViewById(R.id.name);
        this.image = this.findViewById(R.id.image);
    }

    /**
     * The avatar URL must be non-null, since Uri.parse throws on a null string.
     */
    public void bind(UserProfile user) {
        // The name is plain string concatenation, so first name "A" and last name "B" show as "A
        // B".
        this.name.setText(user.getFirstName() + " " + user.getLastName());
        // The avatar is loaded anew on each bind, so a reused card shows only the current
        // manager's picture.
        ImageLoader2.loadImage(this.image, Uri.parse(user.getAvatarUrl()));
    }
}
