/*
 * Shows a pop-up for managing a follow on a place or a user profile: the constructor reads the
 * name, id and subscription from either type and fills the title and hint. It shows push and email
 * switches and wires two buttons. OK copies the switches into the local subscription object and
 * sends the update through EntityRequests. Unfollow deletes the follow, marks it unsubscribed,
 * lowers the item's follower count and calls the listener. Both buttons close the pop-up; without
 * a valid item or subscription it closes at once and wires nothing.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.SubscriptionStatus;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.toolbox.ICTextView;

public class FollowPlacePopup extends BasePopup {

    /**
     * Called after an unfollow has been sent and the local item updated, so the caller can refresh
     * what it shows.
     */
    public interface UnfollowListener {
        void onUnfollow();
    }

    public FollowPlacePopup(EVMainActivity activity, final Object item, final EntityTypes.EntityType entityType, final UnfollowListener listener) {
        super(activity);

        // Only Place2 and UserProfile are handled; anything else, or null, closes the pop-up
        // before any view is built.
        if (item == null || !(item instanceof Place2 || item instanceof UserProfile)) {
            dismiss();
            return;
        }

        // The themed context comes from the activity's support action bar, so the activity must
        // have one when this runs.
        Context context = activity.getSupportActionBar().getThemedContext();

        setLeftIcon(R.drawable.follow);
        showCloseButton();

        // A profile's name is first and last name joined by one space; a null part becomes the
        // text "null" in that string.
        final String name = item instanceof Place2
                ? ((Place2) item).getName()
                : (((UserProfile) item).getFirstName() + " " + ((UserProfile) item).getLastName());

        final String id = item instanceof Place2
                ? ((Place2) item).getId()
                : String.valueOf(((UserProfile) item).getId());

        final SubscriptionStatus subscription = item instanceof Place2
                ? ((Place2) item).getSubscription()
                : ((UserProfile) item).getSubscription();

        // With no subscription there are no switch states to show or save, so the pop-up closes.
        if (subscription == null) {
            dismiss();
            return;
        }

        // The name is HTML-escaped before it goes into markup parsed by Html.fromHtml, so tags in
        // a name show as text; String.valueOf turns a null name into "null".
        final String safeName = TextUtils.htmlEncode(String.valueOf(name));
        setTitle(Html.fromHtml("<b>" + context.getString(R.string.place_following) + "</b> " + safeName));

        final UnfollowHolder holder = new UnfollowHolder(context);
        final String hintText = String.format(context.getResources().getString(R.string.unfollow_place_hint), safeName);
        holder.hintLabel.setText(Html.fromHtml(hintText));

        holder.pushSwitch.setChecked(subscription.getHasPush());
        // The email row is always shown here, for both item types.
        holder.emailWrapper.setVisibility(View.VISIBLE);
        holder.emailSwitch.setChecked(subscription.getHasEmail());

        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local subscription is updated before the request so the caller's object
                // matches the switches straight away.
                subscription.setHasPush(holder.pushSwitch.isChecked());
                subscription.setHasEmail(holder.emailSwitch.isChecked());

                EntityRequests.updateSubscription(
                        id,
                        entityType,
                        holder.pushSwitch.isChecked(),
                        holder.emailSwitch.isChecked()
                );

                dismiss();
            }
        });

        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityRequests.deleteEntity(id, entityType);

                // Local state changes right after the delete request is sent, without waiting for
                // its result.
                subscription.setIsSubscribed(false);

                // A place's count is set directly to one less; a profile updates its own follower
                // count through decrementFollowers.
                if (item instanceof Place2) {
                    ((Place2) item).setActiveSubscriptionsCount(
                            ((Place2) item).getActiveSubscriptionsCount() - 1
                    );
                } else if (item instanceof UserProfile) {
                    ((UserProfile) item).decrementFollowers();
                }

                // The listener is called on every unfollow, so it must not be null.
                listener.onUnfollow();

                dismiss();
            }
        });

        setContent(holder.itemView);
        showContent();
    }

    /**
     * Only holds the inflated pop-up layout and its views; it is never bound through a
     * RecyclerView adapter.
     */
    private static class UnfollowHolder extends RecyclerView.ViewHolder {

        private ICTextView hintLabel;

        private ICTextView unfollowButton;

        private SwitchCompat pushSwitch;

        private SwitchCompat emailSwitch;

        private RelativeLayout emailWrapper;

        private ICTextView okButton;

        public UnfollowHolder(Context context) {
            // Inflated with no parent, so the root view gets no layout params from a container
            // until setContent adds it.
            super(LayoutInflater.from(context).inflate(R.layout.place_unfollow_popup, null));

            int primaryColor = context.getResources().getColor(R.color.primary_color);

            hintLabel = (ICTextView) itemView.findViewById(R.id.hint);

            unfollowButton = (ICTextView) itemView.findViewById(R.id.unfollow_button);

            pushSwitch = (SwitchCompat) itemView.findViewById(R.id.push_switch);

            emailSwitch = (SwitchCompat) itemView.findViewById(R.id.email_switch);
            emailWrapper = (RelativeLayout) itemView.findViewById(R.id.email_wrapper);

            okButton = (ICTextView) itemView.findViewById(R.id.ok_button);
            // The OK button gets a rectangle drawn with a border of the dimension's width in the
            // primary colour over the pop-up background colour, and text in the same primary
            // colour.
            ViewUtils.setBackgroundCompat(okButton, DrawableFactory.createRectLayer(
                    context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_border),
                    primaryColor,
                    context.getResources().getColor(R.color.ev_popup_background)
            ));
            okButton.setTextColor(primaryColor);

            int leftRight = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_left_right);
            int topBottom = context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_padding_top_bottom);
            okButton.setPadding(leftRight, topBottom, leftRight, topBottom);
        }
    }
}
