/*
 * Appends the shared memento button to the single-action bar, whose content shrinks to the
 * remaining width.
 */
package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;
import android.widget.ImageView;

/**
 * One contact action button followed by the memento (save) button.
 */
public class EVEventOfferContactActionSingleMementoView extends EVEventOfferContactActionSingleView {

    private ImageView mementoButton;

    public EVEventOfferContactActionSingleMementoView(Context context) {
        super(context);

        // Must follow super, since addMementoButton reweights the bar's existing first child.
        mementoButton = EVEventOfferContactActionNoActionMementoView.addMementoButton(this);
    }

    public ImageView getMementoButton() {
        return mementoButton;
    }
}
