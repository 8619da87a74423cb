/*
 * Shows reviews in a RecyclerView. Each row carries the place's logo, average rating and review
 * count next to the reviewer's avatar, name, date, score, title and comment. Tapping a row passes
 * its review to an OnReviewClickListener. While the shared hasMore flag is set, one extra row at
 * the end holds an EVLoadingListItem holder. The view type chosen by position picks the holder in
 * onCreateViewHolder, and onBindViewHolder binds only review holders, leaving the loading row as
 * created.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;

public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Review> reviews;
    /**
     * Held by reference, so its owner changes the row count just by setting it.
     */
    private AtomicBoolean hasMore;
    private OnReviewClickListener listener;

    public ReviewsAdapter(Context context, ArrayList<Review> items, AtomicBoolean hasMore, OnReviewClickListener listener) {
        this.context = context;
        this.reviews = items;
        this.hasMore = hasMore;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading indicator while more reviews are expected
        return reviews.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the reviews get type 2, the loading row; with 5 reviews and the flag set,
        // position 5 is that row.
        return position < reviews.size() ? 0 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading holder carries no data, so it is skipped here.
        if (holder instanceof ReviewViewHolder) {
            Review review = reviews.get(position);

            ((ReviewViewHolder) holder).bind(review, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 creates the loading row.
        if (viewType == 0) {
            return new ReviewViewHolder(LayoutInflater.from(context), parent);
        } else {
            return new EVLoadingListItem.ViewHolder(context);
        }
    }

    public interface OnReviewClickListener {
        void onReviewClick(Review review);
    }

    private static class ReviewViewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private ICSimpleDraweeView placeLogo;
        private ICTextView averageRatingText;
        private ICTextView reviewCountText;
        private ICSimpleDraweeView userLogo;
        private ICTextView userNameText;
        private ICTextView dateText;
        private ICTextView userRatingText;
        private ICTextView ratingTitle;
        private ICTextView ratingDetails;

        private ReviewViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_latest_reviews_list_item, parent, false));

            ratingBar = (RatingBar) itemView.findViewById(R.id.user_rating_bar);
            placeLogo = (ICSimpleDraweeView) itemView.findViewById(R.id.place_logo);
            averageRatingText = (ICTextView) itemView.findViewById(R.id.average_rating_text);
            reviewCountText = (ICTextView) itemView.findViewById(R.id.no_of_reviews);
            userLogo = (ICSimpleDraweeView) itemView.findViewById(R.id.user_logo);
            userNameText = (ICTextView) itemView.findViewById(R.id.user_name);
            dateText = (ICTextView) itemView.findViewById(R.id.date_time);
            userRatingText = (ICTextView) itemView.findViewById(R.id.user_rating_text);
            ratingTitle = (ICTextView) itemView.findViewById(R.id.rating_title);
            ratingDetails = (ICTextView) itemView.findViewById(R.id.rating_details);
        }

        private void bind(final Review review, final OnReviewClickListener listener) {
            ratingBar.setRating(review.getRating());
            // Both images come from URL strings, which Uri.parse wraps for the drawee views.
            placeLogo.setImageURI(Uri.parse(review.getPlace().getLogoUrl()));
            userLogo.setImageURI(Uri.parse(review.getUser().getAvatarUrl()));

            // Rounds to one decimal in the default locale, e.g. 4.26 becomes "4.3" or "4,3".
            averageRatingText.setText(String.format("%.1f", review.getPlace().getRatings().getAverage()));
            // The count is passed twice: once to pick the plural form and once as the number in
            // the text, so 1 review and 12 reviews use different strings.
            reviewCountText.setText(itemView.getContext().getResources().getQuantityString(R.plurals.no_of_reviews, review.getPlace().getRatings().getCount(), review.getPlace().getRatings().getCount()));

            // The full name is first and last name joined by one space.
            userNameText.setText(review.getUser().getFirstName() + " " + review.getUser().getLastName());
            // DateHelper turns the creation time into the date-and-time text shown.
            DateHelper helper = new DateHelper(review.getCreatedAt());
            dateText.setText(helper.getDateTime());
            // The reviewer's own score is shown against a maximum of five.
            userRatingText.setText(String.valueOf(review.getRating()) + "/5");
            ratingTitle.setText(review.getTitle());
            ratingDetails.setText(review.getComment());

            // A new listener captures this row's review, so a recycled holder reports the review
            // it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReviewClick(review);
                }
            });
        }
    }
}
