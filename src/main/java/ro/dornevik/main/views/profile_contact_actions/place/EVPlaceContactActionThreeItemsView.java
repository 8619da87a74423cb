/*
 * Builds a LinearLayout holding three contact action buttons: left, center and right. The
 * constructor inflates the layout into this view and gives each button the same bordered rectangle
 * background. It then sets the same padding on all three, after their backgrounds are assigned.
 * Three getters expose the buttons.
 */
package ro.dornevik.main.views.profile_contact_actions.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVPlaceContactActionThreeItemsView extends LinearLayout {

    private ICTextView leftButton;
    private ICTextView centerButton;
    private ICTextView rightButton;

    public EVPlaceContactActionThreeItemsView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.place_contact_action_three_items, this);

        // One border width in pixels, read once and used for all three backgrounds.
        int borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_item_border);

        // Each button needs its own id in the inflated layout and must be an ICTextView, or the
        // cast fails.
        leftButton = (ICTextView) findViewById(R.id.contact_action_button_left);
        // Each button gets its own createRectLayer call with the border colour and the section
        // background fill.
        ViewUtils.setBackgroundCompat(leftButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        centerButton = (ICTextView) findViewById(R.id.contact_action_button_center);
        ViewUtils.setBackgroundCompat(centerButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        rightButton = (ICTextView) findViewById(R.id.contact_action_button_right);
        ViewUtils.setBackgroundCompat(rightButton,
                DrawableFactory.createRectLayer(borderWidth, getResources().getColor(R.color.ev_place_horeca_action_button_border),
                        getResources().getColor(R.color.ev_place_section_background)));

        // The side padding reuses the single-item dimension, so each of the three buttons gets the
        // same side padding as the lone button in the single-button view.
        int paddingLeftAndRight = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_single_item_padding_left_right);
        int paddingTopAndBottom = getContext().getResources().getDimensionPixelSize(R.dimen.ec_actions_place_item_padding);
        // The order among the three calls does not matter. Each must come after that button's
        // background, because setting a background can reset padding.
        rightButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        leftButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
        centerButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);

    }

    /**
     * Returns the middle button; the left and right getters work the same way on their own fields.
     */
    public ICTextView getContactActionButtonCenter() {
        return centerButton;
    }

    public ICTextView getContactActionButtonLeft() {
        return leftButton;
    }

    public ICTextView getContactActionButtonRight() {
        return rightButton;
    }


}
