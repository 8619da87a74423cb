package ro.dornevik.main.views.profile_contact_actions.event_offer;

import android.content.Context;

import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionSingleView;

/**
 * One contact action button for an event or offer; the same bar as a place's single action.
 */
public class EVEventOfferContactActionSingleView extends EVPlaceContactActionSingleView {

    public EVEventOfferContactActionSingleView(Context context) {
        super(context);
    }
}
