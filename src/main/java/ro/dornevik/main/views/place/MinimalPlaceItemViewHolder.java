/*
 * Holds and fills one compact place row in a RecyclerView. The constructor inflates
 * ev_place_list_item_minimal without attaching it to the parent, since RecyclerView adds item
 * views itself. It then caches every child view, tints the distance arrow with the primary color
 * and fixes the cover image ratio once. bind copies one Place2 into those views and sets the row's
 * click listener. Because a holder is reused for other places, bind sets every optional part both
 * visible and hidden, so nothing from an earlier place stays on screen.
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

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class MinimalPlaceItemViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView image;
    private ICTextView name;
    private ICTextView type;
    private ICTextView followingCount;
    private RatingBar ratingBar;
    private ICTextView reviews;
    private ICSimpleDraweeView logo;

    private ImageView distanceIcon;
    private ICTextView distance;

    private LinearLayout badgeWrapper;
    private ICTextView badgeText;
    private ICSimpleDraweeView badgeIcon;
    private LinearLayout followingWrapper;

    /**
     * Constructor
     */
    public MinimalPlaceItemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(com.dornevik.android.tablesoccer.R.layout.ev_place_list_item_minimal, parent, false));

        image = (ICSimpleDraweeView)itemView.findViewById(R.id.image);

        name = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.name);

        type = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.type);

        followingCount = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.following_count);

        ratingBar = (RatingBar)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.rating_bar);

        reviews = (ICTextView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.reviews);

        logo = (ICSimpleDraweeView)itemView.findViewById(com.dornevik.android.tablesoccer.R.id.logo);

        distanceIcon = (ImageView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.distance_icon);
        distance = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.distance);

        badgeWrapper = (LinearLayout) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_wrapper);
        badgeText = (ICTextView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_text);
        badgeIcon = (ICSimpleDraweeView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.badge_icon);

        followingWrapper = (LinearLayout) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.following_wrapper);

        // distance icon
        distanceIcon.setImageDrawable(DrawableTinter.tint(
                com.dornevik.android.tablesoccer.R.drawable.place_distance_arrow,
                itemView.getResources().getColor(com.dornevik.android.tablesoccer.R.color.primary_color)));

        // Every row here uses the same cover ratio, so it is set once in the constructor;
        // PlaceItemViewHolder instead picks its ratio in bind from the premium flag.
        image.setAspectRatio(1.928f);
    }

    /**
     * Bind place
     */
    public void bind(Place2 place, View.OnClickListener onClickListender) {
        Context context = itemView.getContext();

        image.setImageURI(Uri.parse(place.getCoverUrl()));

        name.setText(place.getName());

        type.setText(place.getCategoryLabels().toUpperCase());

        // The count goes through String.valueOf because an int passed to setText would be read as
        // a string resource id.
        followingCount.setText(String.valueOf(place.getActiveSubscriptionsCount()));

        // rating bar
        ratingBar.setRating(place.getRatings().getAverage());

        // logo bar
        logo.setImageURI(Uri.parse(place.getLogoUrl()));

        // ratings component
        String ratingAsString = String.format(Locale.ROOT, "%.1f", place.getRatings().getAverage());
        // The label is built from the rating, the count and the lowercased reviews string. With an
        // average of 4.0, 12 ratings and a string "Reviews" it reads "4.0 ( 12 reviews )".
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale.
        SpannableString ratingBarTemplate = new SpannableString(
                ratingAsString +
                        " ( " +
                        place.getRatings().getCount() +
                        " " +
                        context.getResources().getString(com.dornevik.android.tablesoccer.R.string.place_reviews_title).toLowerCase(Locale.ROOT) +
                        " )");
        // Only the formatted rating is bold, characters 0 to 3 in the example;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
        ratingBarTemplate.setSpan(new StyleSpan(Typeface.BOLD), 0, ratingAsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reviews.setText(ratingBarTemplate);

        // badge wrapper
        if (place.getBadge() != null) {
            badgeText.setText(place.getBadge().getLabel());
            badgeIcon.setImageURI(Uri.parse(place.getBadge().getIcon()));
            badgeWrapper.setVisibility(View.VISIBLE);
        } else {
            // Hiding with GONE when there is no badge also clears a badge left by the place this
            // reused holder showed before, and frees its space.
            badgeWrapper.setVisibility(View.GONE);
        }

        // follow option
        followingWrapper.setVisibility(place.getCanHaveFollowers() ? View.VISIBLE : View.INVISIBLE);

        // distance from user
        if (place.getDistanceInKmFromUserLocation() != null && !place.getDistanceInKmFromUserLocation().isEmpty()) {
            distance.setText(ConnectivityUtils.formatDistance(place.getDistanceInKmFromUserLocation()));
            distance.setVisibility(View.VISIBLE);
            distanceIcon.setVisibility(View.VISIBLE);
        } else {
            // With a null or empty distance, the text and its arrow are hidden together, so the
            // row shows neither a stale value nor an arrow with no number.
            distance.setVisibility(View.GONE);
            distanceIcon.setVisibility(View.GONE);
        }

        // on click listener
        itemView.setOnClickListener(onClickListender);
    }
}
