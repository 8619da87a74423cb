/*
 * Renders the top cover of a place: cover picture, logo, name and a rating summary. The cover goes
 * through the app's Volley ImageLoader while the logo goes through a Fresco Drawee view, so the
 * two images load independently of each other.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICTextView;

public class PlaceCoverHolder extends RecyclerView.ViewHolder {
    private ImageView              image;
    private SimpleDraweeView       logo;
    private ICTextView title;
    private ICTextView ratingAverage;
    private ICTextView reviewCount;
    private RatingBar            ratingStars;

    public PlaceCoverHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_cover, parent, false));

        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        image = (ImageView) itemView.findViewById(R.id.image);
        logo = (SimpleDraweeView) itemView.findViewById(R.id.logo);
        ViewUtils.setBackgroundCompat(logo, PlaceDrawables.createCoverLogoBackground(itemView.getContext()));
        title = (ICTextView) itemView.findViewById(R.id.title);
        ratingAverage = (ICTextView) itemView.findViewById(R.id.rating_average);
        reviewCount = (ICTextView) itemView.findViewById(R.id.rating_no_of_reviews);
        ViewUtils.setBackgroundCompat((RelativeLayout) itemView.findViewById(R.id.bottom_side_wrapper), PlaceDrawables.createGradientBackground(itemView.getContext()));
        ratingStars = (RatingBar) itemView.findViewById(R.id.rating_stars);
    }

    public void bind(Place2 place, final View.OnClickListener callback) {
        title.setText(place.getName());
        ImageLoader imageLoader = EVAppController.getInstance().getImageLoader();
        // The same placeholder is used while loading and on error, so a failed request still
        // leaves a picture in place.
        imageLoader.get(place.getCoverUrl(), ImageLoader.getImageListener(image, R.drawable.placeholder_picture,
                R.drawable.placeholder_picture));
        image.setOnClickListener(callback);
        Uri logoUri = Uri.parse(place.getLogoUrl());
        logo.setImageURI(logoUri);
        // Ratings are shown only when present with at least one review; a null ratings object or a
        // count of 0 shows just the bullet, the no-reviews text and zero stars.
        if (place.getRatings() != null && place.getRatings().getCount() > 0) {
            // The average is formatted to one decimal in the device's default locale, e.g. 3.67
            // becomes "3.7", or "3,7" where a comma is the decimal separator.
            ratingAverage.setText(String.format("%.1f", place.getRatings().getAverage())
                    + itemView.getResources().getString(R.string.place_cover_rating_bullet_right));
            ratingStars.setRating(place.getRatings().getAverage());
            // The count both selects the plural form and fills its placeholder, so 1 and 12 pick
            // different forms of the same resource.
            reviewCount.setText(itemView.getContext().getResources().getQuantityString(R.plurals.no_of_reviews, place.getRatings().getCount(), place.getRatings().getCount()));
        } else {
            ratingAverage.setText(itemView.getResources().getString(R.string.place_cover_rating_bullet_right));
            reviewCount.setText(itemView.getResources().getString(R.string.place_cover_no_reviews));
            ratingStars.setRating(0.0f);
        }
    }
}
