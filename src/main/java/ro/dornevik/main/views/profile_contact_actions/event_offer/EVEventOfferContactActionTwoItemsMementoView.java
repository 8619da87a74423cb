/*
 * Appends the shared memento button to the two-action bar; the bar's first child takes the width
 * the button leaves.
 */
package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;
import android.widget.ImageView;

/**
 * Two contact action buttons followed by the memento (save) button.
 */
public class EVEventOfferContactActionTwoItemsMementoView extends EVEventOfferContactActionTwoItemsView {

    private ImageView mementoButton;

    public EVEventOfferContactActionTwoItemsMementoView(Context context) {
        super(context);

        // Only valid after super has filled the bar, as getChildAt(0) must already exist.
        mementoButton = EVEventOfferContactActionNoActionMementoView.addMementoButton(this);
    }

    public ImageView getMementoButton() {
        return mementoButton;
    }
}
