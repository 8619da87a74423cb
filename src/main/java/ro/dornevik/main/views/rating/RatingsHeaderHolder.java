/*
 * Binds the header of a ratings section: the average score as text and as stars, a title icon, and
 * an optional arrow with the total count. The constructor inflates the layout, caches the views
 * and tints the arrow once. bindHeader then decides from the listener and the summary whether the
 * arrow and count show and respond to taps.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ReviewSummary;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class RatingsHeaderHolder extends RecyclerView.ViewHolder {

    private ImageView titleIcon;
    private ImageView arrowRight;
    private ICTextView arrowCount;
    private ICTextView ratingAverage;
    private RatingBar ratingBar;

    public RatingsHeaderHolder(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false; the caller adds itemView to its parent.
        super(LayoutInflater.from(context).inflate(R.layout.ratings_header, parent, false));
        ViewUtils.setBackgroundCompat(this.itemView, PlaceDrawables.createSectionBackground(this.itemView.getContext()));
        titleIcon = (ImageView) this.itemView.findViewById(R.id.title_icon);
        arrowRight = (ImageView) this.itemView.findViewById(R.id.arrow_right);
        arrowCount = (ICTextView) this.itemView.findViewById(R.id.arrow_count);
        ratingAverage = (ICTextView) this.itemView.findViewById(R.id.rating_average);
        ratingBar = (RatingBar) this.itemView.findViewById(R.id.rating_average_stars);
        // A small starting value for the stars, replaced by the average on bind.
        ratingBar.setRating(0.1f);

        arrowRight.setImageDrawable(DrawableTinter.tint(R.drawable.right_arrow_gray, this.itemView.getResources().getColor(R.color.ev_place_section_arrow)));

    }

    /**
     * Each branch sets both the visibility and the click listener of the arrow and the count, so a
     * reused header keeps no stale handler.
     */
    public void bindHeader(ReviewSummary json, View.OnClickListener listener) {
        // With no listener, the arrow and count are hidden. INVISIBLE keeps their space, so the
        // layout does not shift.
        if (listener == null) {
            arrowCount.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowRight.setOnClickListener(null);
            arrowCount.setOnClickListener(null);
        } else if (json.getMostRecent() != null && json.getCount() > json.getMostRecent().size()){ //we have more comments
            arrowCount.setText(String.valueOf(json.getCount()));
            arrowRight.setOnClickListener(listener);
            arrowCount.setOnClickListener(listener);
            arrowRight.setVisibility(View.VISIBLE);
            arrowCount.setVisibility(View.VISIBLE);
        } else {
            arrowRight.setVisibility(View.INVISIBLE);
            arrowCount.setVisibility(View.INVISIBLE);
            arrowRight.setOnClickListener(null);
            arrowCount.setOnClickListener(null);
        }

        // Formatted with one decimal place using the default locale, so an average of 4 shows as
        // "4.0", and some locales use a comma.
        ratingAverage.setText(String.format("%.1f", json.getAverage()));
        // The same average drives the star bar.
        ratingBar.setRating(json.getAverage());

        // The title icon is tinted with the section title icon colour on every bind.
        Drawable icon = DrawableTinter.tint(R.drawable.place_ratings, itemView.getResources().getColor(R.color.ev_place_section_title_icon));
        titleIcon.setImageDrawable(icon);
    }
}
