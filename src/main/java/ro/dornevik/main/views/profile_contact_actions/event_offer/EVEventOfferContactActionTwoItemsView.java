package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;

import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionTwoItemsView;

/**
 * Two contact action buttons for an event or offer; the same bar as a place's two actions.
 */
public class EVEventOfferContactActionTwoItemsView extends EVPlaceContactActionTwoItemsView {

    public EVEventOfferContactActionTwoItemsView(Context context) {
        super(context);
    }
}
