/*
 * Builds the follow section of a place: a follow button, a subscriber-count hint and a row of
 * follower avatars, in two alternative layouts of which bind shows one. The constructor styles
 * both variants once with a tinted icon, bordered background and padding; bind then fills both
 * with the same button text and hint, so whichever is visible is consistent. Taps on either button
 * go to the subscribe listener, while taps on the hint, arrows and avatar area go to the social
 * listener. Avatar views are created in bind, and the wrapper is emptied before they are added.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class FollowHolder extends RecyclerView.ViewHolder {
    /**
     * Two alternative containers; bind makes exactly one of them visible depending on the
     * subscription state.
     */
    private RelativeLayout followedLayout;
    private RelativeLayout notFollowedLayout;

    private ICTextView notFollowedButton;
    private ICTextView followedButton;

    private ICTextView notFollowedHint;
    private ICTextView followedHint;
    private LinearLayout notFollowedAvatarsWrapper;
    private ImageView notFollowedArrow;
    private ImageView followedArrow;
    private RelativeLayout avatarsClickableArea;

    public FollowHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_follow, parent, false));

        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        int paddingUpDown = c.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_padding_top_bottom);
        int paddingLeftRight = c.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_padding_left_right);
        // Padding is applied after the background, because setting a background drawable that
        // carries its own padding replaces the view's padding.
        itemView.setPadding(paddingLeftRight, paddingUpDown, paddingLeftRight, paddingUpDown);

        int buttonPadTopBottom = c.getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_padding_top_bottom);
        int buttonPadLeftRight = c.getResources().getDimensionPixelOffset(R.dimen.ec_place_follow_button_padding_left_right);
        notFollowedButton = (ICTextView) itemView.findViewById(R.id.not_followed_button);
        // Both buttons receive the same tinted icon and a bordered background built from the
        // border width, primary color and section background color; their padding is set only
        // after that background for the same reason as on the item view.
        notFollowedButton.setCompoundDrawables(DrawableTinter.tint(R.drawable.follow,
                itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        ViewUtils.setBackgroundCompat(notFollowedButton, PlaceDrawables.createPaddedLayers(
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_border),
                itemView.getResources().getColor(R.color.primary_color),
                itemView.getResources().getColor(R.color.ev_place_section_background)
        ));
        notFollowedButton.setPadding(buttonPadLeftRight, buttonPadTopBottom, buttonPadLeftRight, buttonPadTopBottom);
        followedButton = (ICTextView) itemView.findViewById(R.id.followed_button);
        followedButton.setCompoundDrawables(DrawableTinter.tint(R.drawable.follow,
                itemView.getResources().getColor(R.color.primary_color)), null, null, null);
        ViewUtils.setBackgroundCompat(followedButton, PlaceDrawables.createPaddedLayers(
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_button_border),
                itemView.getResources().getColor(R.color.primary_color),
                itemView.getResources().getColor(R.color.ev_place_section_background)
                ));
        followedButton.setPadding(buttonPadLeftRight, buttonPadTopBottom, buttonPadLeftRight, buttonPadTopBottom);

        notFollowedHint = (ICTextView) itemView.findViewById(R.id.not_followed_hint);
        followedHint = (ICTextView) itemView.findViewById(R.id.followed_hint);
        notFollowedAvatarsWrapper = (LinearLayout) itemView.findViewById(R.id.not_followed_avatars_wrapper);
        avatarsClickableArea = (RelativeLayout) itemView.findViewById(R.id.avatars_clickable_area);
        notFollowedArrow = (ImageView) itemView.findViewById(R.id.not_followed_arrow);
        notFollowedArrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray,
                itemView.getResources().getColor(R.color.ev_place_section_arrow)));
        followedArrow = (ImageView) itemView.findViewById(R.id.followed_arrow);
        followedArrow.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray,
                itemView.getResources().getColor(R.color.ev_place_section_arrow)));

        followedLayout = (RelativeLayout) itemView.findViewById(R.id.followed_layout);
        notFollowedLayout = (RelativeLayout) itemView.findViewById(R.id.not_followed_layout);
    }

    /**
     * Everything shown depends only on place and the two listeners, and each listener is attached
     * to several views.
     */
    public void bind(final Place2 place, final View.OnClickListener onSubscribeClick, final View.OnClickListener onSocialClick) {
        notFollowedButton.setOnClickListener(onSubscribeClick);
        followedButton.setOnClickListener(onSubscribeClick);
        String hint;
        // Button text follows three cases: a subscribed subscription gives the following text, an
        // unsubscribed one gives the follow text, and a missing subscription also gives the
        // following text. Both buttons always get the same text.
        if (place.getSubscription() != null) {
            if (place.getSubscription() != null && place.getSubscription().getIsSubscribed()) {
                notFollowedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
                followedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
            } else {
                notFollowedButton.setText(itemView.getContext().getString(R.string.place_follow).toUpperCase());
                followedButton.setText(itemView.getContext().getString(R.string.place_follow).toUpperCase());
            }
        } else {
            notFollowedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
            followedButton.setText(itemView.getContext().getString(R.string.place_following).toUpperCase());
        }
        int noOfSubscribers = place.getActiveSubscriptionsCount();
        // Hint by count: zero or a negative count uses the none string, exactly 1 the singular
        // string, and any larger count is prefixed to the plural body, e.g. 5 gives "5" followed
        // by that body.
        if (noOfSubscribers <= 0) {
            hint = itemView.getContext().getResources().getString(R.string.place_follow_hint_none);
        } else if (noOfSubscribers == 1) {
            hint = itemView.getContext().getResources().getString(R.string.place_follow_hint_one);
        } else {
            hint = String.valueOf(noOfSubscribers) + itemView.getContext().getResources().getString(R.string.place_follow_hint_many_body);
        }
        notFollowedHint.setText(hint);
        followedHint.setText(hint);

        if (place.getFollowerUsers() != null && place.getFollowerUsers().size() != 0) {
            // Clears avatars from an earlier bind, since this holder may be recycled for another
            // place.
            notFollowedAvatarsWrapper.removeAllViews();
            // Avatar size and spacer width are read once per bind, outside the loop.
            int imageSize = (itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_avatar_size));
            int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_follow_avatars_margin_between);
            for (int i = 0; i < place.getFollowerUsers().size(); i++) {
                UserProfile follower = place.getFollowerUsers().get(i);

                RoundingParams roundingParams = new RoundingParams().setRoundAsCircle(true);
                // Each avatar gets its own hierarchy, drawn as a circle and center-cropped, with a
                // placeholder shown until the image is loaded.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(itemView.getContext().getResources())
                        .setPlaceholderImage(itemView.getContext().getResources().getDrawable(R.drawable.placeholder_logo), ScalingUtils.ScaleType.CENTER_CROP)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(roundingParams)
                        .build();
                ICSimpleDraweeView logoImage = new ICSimpleDraweeView(itemView.getContext());
                logoImage.setHierarchy(hierarchy);
                // Square layout params sized by the avatar dimension, so every avatar takes the
                // same slot in the wrapper.
                logoImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                // The avatar URL is parsed into a Uri and handed to the Drawee view, which loads
                // it asynchronously.
                Uri logoUri = Uri.parse(follower.getAvatarUrl());
                logoImage.setImageURI(logoUri);
                notFollowedAvatarsWrapper.addView(logoImage);

                // A fixed-width spacer goes only between avatars, not after the last one: 3
                // followers give 3 avatars and 2 spacers, 5 children in all.
                if(i < place.getFollowerUsers().size() - 1) {
                    View divider = new View(itemView.getContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(margin, 0));
                    notFollowedAvatarsWrapper.addView(divider);
                }
            }
            // The clickable area and arrow show only when there is at least one follower; a null
            // or empty list hides both.
            avatarsClickableArea.setVisibility(View.VISIBLE);
            notFollowedArrow.setVisibility(View.VISIBLE);
        } else {
            avatarsClickableArea.setVisibility(View.GONE);
            notFollowedArrow.setVisibility(View.GONE);
        }
        // Social listeners are set on every bind, whether or not avatars are shown.
        notFollowedArrow.setOnClickListener(onSocialClick);
        notFollowedAvatarsWrapper.setOnClickListener(onSocialClick);
        avatarsClickableArea.setOnClickListener(onSocialClick);
        followedArrow.setOnClickListener(onSocialClick);
        followedHint.setOnClickListener(onSocialClick);

        // Same three cases as the button text: a subscribed state or no subscription shows the
        // followed layout, otherwise the not-followed one is shown.
        if(place.getSubscription() != null) {
            if (place.getSubscription() != null && place.getSubscription().getIsSubscribed()) {
                followedLayout.setVisibility(View.VISIBLE);
                notFollowedLayout.setVisibility(View.GONE);
            } else {
                followedLayout.setVisibility(View.GONE);
                notFollowedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            followedLayout.setVisibility(View.VISIBLE);
            notFollowedLayout.setVisibility(View.GONE);
        }
    }
}
