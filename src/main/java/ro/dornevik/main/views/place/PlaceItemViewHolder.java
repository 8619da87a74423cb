/*
 * Holds and fills one full place row in a RecyclerView, built like MinimalPlaceItemViewHolder but
 * with a premium-dependent layout and a city card. The constructor inflates ev_place_list_item
 * without attaching it, caches the child views and tints the distance arrow. bind copies a Place2
 * into those views, then calls bindCityCard and finally sets the click listener. The premium flag
 * decides both whether the reviews and following block shows and the cover's aspect ratio. Each
 * bind sets every optional part visible or hidden, because the holder is reused across places.
 */
package ro.dornevik.main.views.place;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import java.util.Locale;

import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceItemViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView image;
    private ICTextView name;
    private ICTextView type;
    private ICTextView followingCount;
    private RatingBar ratingBar;
    private ICTextView reviews;
    private ICSimpleDraweeView logo;

    private LinearLayout cityCardWrapper;
    private ICTextView cityCardButton;
    private ICSimpleDraweeView cityCardIcon;
    private ICTextView cityCardText;

    private ImageView distanceIcon;
    private ICTextView distance;

    private View reviewsFollowingWrapper;

    private LinearLayout badgeWrapper;
    private ICTextView badgeText;
    private ICSimpleDraweeView badgeIcon;
    private LinearLayout followingWrapper;

    /**
     * Constructor
     */
    public PlaceItemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(com.dornevik.android.tablesoccer.R.layout.ev_place_list_item, parent, false));

        image = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
        name = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.name);
        type = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.type);
        followingCount = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.following_count);
        ratingBar = (RatingBar) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.rating_bar);
        reviews = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.reviews);

        logo = (ICSimpleDraweeView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.logo);

        cityCardWrapper = (LinearLayout) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.city_card_wrapper);
        cityCardButton = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.city_card_button);
        cityCardIcon = (ICSimpleDraweeView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.city_card_icon);
        cityCardText = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.city_card_text);

        distanceIcon = (ImageView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.distance_icon);
        distance = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.distance);

        // The reviews and following block is held as one view so bind can show or hide all of it
        // at once according to the premium flag.
        reviewsFollowingWrapper = (View) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.reviews_following_wrapper);

        badgeWrapper = (LinearLayout) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_wrapper);
        badgeText = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_text);
        badgeIcon = (ICSimpleDraweeView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_icon);
        followingWrapper = (LinearLayout) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.following_wrapper);

        // distance icon
        distanceIcon.setImageDrawable(DrawableTinter.tint(
                com.dornevik.android.tablesoccer.R.drawable.place_distance_arrow,
                itemView.getResources().getColor(com.dornevik.android.tablesoccer.R.color.primary_color)));
    }

    /**
     * Bind place
     */
    public void bind(Place2 place, View.OnClickListener onClickListender) {
        Context context = itemView.getContext();

        image.setImageURI(Uri.parse(place.getCoverUrl()));

        name.setText(place.getName());

        type.setText(place.getCategoryLabels().toUpperCase());

        // String.valueOf is needed because an int given to setText would be treated as a string
        // resource id.
        followingCount.setText(String.valueOf(place.getActiveSubscriptionsCount()));

        // rating bar
        ratingBar.setRating(place.getRatings().getAverage());

        // logo bar
        logo.setImageURI(Uri.parse(place.getLogoUrl()));

        // ratings component
        String ratingAsString = String.format(Locale.ROOT, "%.1f", place.getRatings().getAverage());
        // With an average of 3.46 the "%.1f" format gives "3.5", so 8 ratings and a reviews string
        // "Reviews" give "3.5 ( 8 reviews )". Locale.ROOT keeps the dot separator on any device.
        SpannableString ratingBarTemplate = new SpannableString(
                ratingAsString +
                        " ( " +
                        place.getRatings().getCount() +
                        " " +
                        context.getResources().getString(com.dornevik.android.tablesoccer.R.string.place_reviews_title).toLowerCase(Locale.ROOT) +
                        " )");
        // The bold span covers only the rating digits, from 0 to the length of ratingAsString,
        // which is 3 in the example.
        ratingBarTemplate.setSpan(new StyleSpan(Typeface.BOLD), 0, ratingAsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reviews.setText(ratingBarTemplate);

        // badge wrapper
        if (place.getBadge() != null) {
            badgeText.setText(place.getBadge().getLabel());
            badgeIcon.setImageURI(Uri.parse(place.getBadge().getIcon()));
            badgeWrapper.setVisibility(View.VISIBLE);
        } else {
            badgeWrapper.setVisibility(View.GONE);
        }

        // reviews, following layout
        reviewsFollowingWrapper.setVisibility(place.getIsPremium() ? View.VISIBLE : View.GONE);
        // The ratio is recomputed on every bind, so a reused holder switches between the two cover
        // shapes as premium and non-premium places scroll past.
        image.setAspectRatio(place.getIsPremium() ? 1.928f : 5.357f);

        // follow option
        followingWrapper.setVisibility(place.getCanHaveFollowers() ? View.VISIBLE : View.INVISIBLE);

        // distance from user
        if (place.getDistanceInKmFromUserLocation() != null && !place.getDistanceInKmFromUserLocation().isEmpty()) {
            distance.setText(ConnectivityUtils.formatDistance(place.getDistanceInKmFromUserLocation()));
            distance.setVisibility(View.VISIBLE);
            distanceIcon.setVisibility(View.VISIBLE);
        } else {
            // A null or empty distance hides the text and the arrow together, which also clears
            // any distance shown for the previous place in this reused holder.
            distance.setVisibility(View.GONE);
            distanceIcon.setVisibility(View.GONE);
        }

        // city card
        bindCityCard(place);

        // on click listener
        itemView.setOnClickListener(onClickListender);
    }

    /**
     * Shows the place's city card, or hides the whole card when the place has none. It must both
     * show and hide, because the holder may still display the previous place's card.
     */
    private void bindCityCard(Place2 place) {
        PageCard cityCard = place.getCityCard();

        // if no card detected exit
        if (cityCard == null) {
            cityCardWrapper.setVisibility(View.GONE);

            // Returning early leaves the button, icon and text with their old values; these stay
            // out of sight while the wrapper is GONE and are overwritten the next time a card is
            // bound.
            return;
        }

        // set button label, image and short text
        cityCardButton.setText(cityCard.getBadge());
        cityCardIcon.setImageURI(Uri.parse(cityCard.getLogoUrl()));
        String shortText = cityCard.getShortText();
        // A short text that is null, empty or only whitespace, such as " ", hides the text line,
        // so no blank line appears under the button.
        if (shortText == null || shortText.trim().isEmpty()) {
            cityCardText.setVisibility(View.GONE);
        } else {
            cityCardText.setText(cityCard.getShortText());
            cityCardText.setVisibility(View.VISIBLE);
        }


        // make it visible
        cityCardWrapper.setVisibility(View.VISIBLE);

    }
}
