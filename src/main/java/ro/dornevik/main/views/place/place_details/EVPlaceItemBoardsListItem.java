package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.board.Board;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Card in the place's horizontal list of boards: the board's image with its name, on the same
 * card layout as the linked profiles.
 */
public class EVPlaceItemBoardsListItem extends RelativeLayout {

    private ICTextView name;
    private ICSimpleDraweeView image;

    public EVPlaceItemBoardsListItem(Context context) {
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
     * A board without an image clears the card's image, so a recycled card shows no old picture.
     */
    public void bind(Board board) {
        this.name.setText(board.getName());
        if (board.getImageUrl() == null || board.getImageUrl().isEmpty()) {
            this.image.setImageURI((Uri) null);
        } else {
            ImageLoader2.loadImage(this.image, Uri.parse(board.getImageUrl()));
        }
    }
}
