/*
 * Builds a LinearLayout holding two contact action buttons, left and right. It follows the same
 * steps as the one- and three-button variants: inflate into this view, give each button a bordered
 * rectangle background, then set the shared padding. Two getters expose the buttons.
 */
package ro.dornevik.main.views.profile_contact_actions.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceContactActionTwoItemsView extends LinearLayout {

    private ICTextView leftButton;
    private ICTextView rightButton;

    public EVPlaceContactActionTwoItemsView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.place_contact_action_two_items, this);

        // Read once and used for both buttons' border.
        int borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);

        // The ids match the ones the three-button layout uses for its outer buttons, but here they
        // are looked up in the two-item layout.
        leftButton = (ICTextView) findViewById(R.id.contact_action_button_left);
        ViewUtils.setBackgroundCompat(leftButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        rightButton = (ICTextView) findViewById(R.id.contact_action_button_right);
        ViewUtils.setBackgroundCompat(rightButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        // The side padding comes from the single-item dimension, as in the other variants.
        int paddingLeftAndRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        int paddingTopAndBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);
        // Padding follows the background calls so that a background's own padding cannot override
        // these values.
        rightButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        leftButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);


    }

    /**
     * Returns the button found in the constructor; the right getter mirrors it.
     */
    public ICTextView getContactActionButtonLeft() {
        return leftButton;
    }

    public ICTextView getContactActionButtonRight() {
        return rightButton;
    }


}
