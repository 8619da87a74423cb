/*
 * Builds a LinearLayout that holds one contact action button. The constructor inflates its layout
 * into this view, finds the button, gives it a bordered rectangle background and then sets fixed
 * padding from dimension resources. A getter exposes the button.
 */
package ro.dornevik.main.views.profile_contact_actions.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceContactActionSingleView extends LinearLayout {

    private ICTextView contactActionButton;

    public EVPlaceContactActionSingleView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.place_contact_action_single, this);

        // The cast needs the view with this id to be an ICTextView; it can be found only because
        // the layout was inflated into this view just above.
        contactActionButton = (ICTextView) findViewById(R.id.contact_action_button);

        int borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);
        // The layered rectangle gets the border width in pixels, the border colour and the section
        // background colour as its fill.
        ViewUtils.setBackgroundCompat(contactActionButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        int paddingLeftAndRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        int paddingTopAndBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);
        // Padding is set after the background because assigning a background can replace a view's
        // padding with the drawable's own.
        contactActionButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);

    }

    /**
     * Returns the button found in the constructor; it is never null unless the layout lacks that
     * id.
     */
    public ICTextView getContactActionButton() {
        return contactActionButton;
    }
}
