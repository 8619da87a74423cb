/*
 * Builds a follow-settings dialog for a place or a user, showing a bold header with the name, a
 * hint, and push and email switches that start switched on. Confirming writes the switch states
 * into the item's SubscriptionStatus, marks it subscribed, sends the update through EntityRequests
 * with the item's id and type, tells the listener, and closes. Anything other than a Place2 or
 * UserProfile closes the popup at once.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.SubscriptionStatus;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceFollowPopup extends BasePopup {

    public PlaceFollowPopup(final EVMainActivity activity, final Object placeOrUser, final EntityTypes.EntityType type, final FollowListener listener) {
        super(activity);
        // A null item or any other type closes the popup and skips setup, so the listener is never
        // called.
        if (placeOrUser == null || !(placeOrUser instanceof Place2) && !(placeOrUser instanceof UserProfile)) {
            dismiss();
            return;
        }
        final Context context = activity.getSupportActionBar().getThemedContext();
        final boolean isPlace = placeOrUser instanceof Place2;

        setLeftIcon(R.drawable.follow);
        showCloseButton();

        // A user's title is the first and last name joined by a space; a user's numeric id is
        // turned into text.
        final String title = isPlace ? ((Place2) placeOrUser).getName() : ((UserProfile) placeOrUser).getFirstName() + " " + ((UserProfile) placeOrUser).getLastName();
        final String id = isPlace ? ((Place2) placeOrUser).getId() : String.valueOf(((UserProfile) placeOrUser).getId());
        final SubscriptionStatus subscription = isPlace ? ((Place2) placeOrUser).getSubscription() : ((UserProfile) placeOrUser).getSubscription();

        // The name is HTML-escaped before it goes into markup for Html.fromHtml, so characters
        // such as < or & in it show as text; String.valueOf turns a null name into the text null.
        final String safeTitle = TextUtils.htmlEncode(String.valueOf(title));
        final String followingHeader = "<b>" + context.getString(R.string.place_following) + "</b> " + safeTitle;
        setTitle(Html.fromHtml(followingHeader));

        final FollowViewHolder holder = new FollowViewHolder(context);

        final String message = String.format(
                context.getResources().getString(R.string.unfollow_place_hint), safeTitle);
        holder.hintText.setText(Html.fromHtml(message));

        holder.pushSwitch.setChecked(true);
        holder.emailWrapper.setVisibility(View.VISIBLE);
        holder.emailSwitch.setChecked(true);

        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local subscription object is updated with the same switch values before the
                // request is sent.
                subscription.setHasPush(holder.pushSwitch.isChecked());
                subscription.setHasEmail(holder.emailSwitch.isChecked());
                subscription.setIsSubscribed(true);
                EntityRequests.updateSubscription(id, type, holder.pushSwitch.isChecked(), holder.emailSwitch.isChecked());
                listener.onConfirmed();
                dismiss();
            }
        });

        setContent(holder.itemView);
        showContent();
    }

    /**
     * Inflates and holds the views of place_follow_popup, and styles the OK button with a bordered
     * background built from the primary colour and the popup background colour.
     */
    private static class FollowViewHolder extends RecyclerView.ViewHolder {
        private SwitchCompat pushSwitch;
        private SwitchCompat emailSwitch;
        private RelativeLayout emailWrapper;
        private ICTextView hintText;
        private ICTextView okButton;

        public FollowViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.place_follow_popup, null));
            final int primaryColor = context.getResources().getColor(R.color.primary_color);

            hintText = (ICTextView) itemView.findViewById(R.id.hint);

            pushSwitch = (SwitchCompat) itemView.findViewById(R.id.push_switch);

            emailSwitch = (SwitchCompat) itemView.findViewById(R.id.email_switch);

            emailWrapper = (RelativeLayout) itemView.findViewById(R.id.email_wrapper);

            okButton = (ICTextView) itemView.findViewById(R.id.ok_button);

            final Drawable buttonDrawable = DrawableFactory.createRectLayer(
                    context.getResources().getDimensionPixelSize(R.dimen.ec_place_unfollow_ok_button_border),
                    primaryColor,
                    context.getResources().getColor(R.color.ev_popup_background)
            );
            ViewUtils.setBackgroundCompat(okButton, buttonDrawable);
            okButton.setTextColor(primaryColor);
            final int paddingLeftRight = context.getResources().getDimensionPixelSize(
                    R.dimen.ec_place_unfollow_ok_button_padding_left_right);
            final int paddingTopBottom = context.getResources().getDimensionPixelSize(
                    R.dimen.ec_place_unfollow_ok_button_padding_top_bottom);
            // The same horizontal padding goes on both sides and the same vertical padding on top
            // and bottom.
            okButton.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        }
    }

    public interface FollowListener {
        void onConfirmed();
    }

}
