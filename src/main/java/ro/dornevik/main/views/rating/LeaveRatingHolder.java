/*
 * Holds the row that invites the current user to leave or change a review. The constructor
 * inflates the layout, caches its child views and prepares the static icon and rating bar.
 * bindLeaveReview then uses the session's login state and the voted flag to show either the
 * new-review controls or the change-review link. It fills in the user's name and picture, and
 * attaches one click listener to every tappable part.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class LeaveRatingHolder extends RecyclerView.ViewHolder {

    private ICTextView userName;
    private LinearLayout leaveReviewLayout;
    private SimpleDraweeView userImage;
    private ICTextView fakeEditText;
    private RatingBar ratingBar;
    private ICTextView changeReview;

    /**
     * The layout is inflated with attachToRoot false, so the caller must add itemView to a parent
     * itself.
     */
    public LeaveRatingHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.ratings_leave_rating, parent, false));

        ViewUtils.setBackgroundCompat(this.itemView, PlaceDrawables.createSectionBackground(this.itemView.getContext()));
        fakeEditText = (ICTextView) this.itemView.findViewById(R.id.fake_edit_text);
        userImage = (SimpleDraweeView) this.itemView.findViewById(R.id.user_fb_image);
        changeReview = (ICTextView) this.itemView.findViewById(R.id.change_your_review);
        leaveReviewLayout = (LinearLayout) this.itemView.findViewById(R.id.leave_new_review);
        ratingBar = (RatingBar) this.itemView.findViewById(R.id.item_rating);
        userName = (ICTextView) this.itemView.findViewById(R.id.item_user_name);

        ICTextView comments_leave_us_review = (ICTextView) this.itemView.findViewById(R.id.comments_leave_us_review_id);
        // The comment icon is tinted with a fixed colour parsed from a hex string and placed at
        // the start of the text.
        comments_leave_us_review.setCompoundDrawablesWithIntrinsicBounds(DrawableTinter.tint(R.drawable.comments_icon, Color.parseColor("#444A4E")), null, null, null);

        // A small non-zero starting value for the bar before any binding.
        ratingBar.setRating(0.1f);
    }

    /**
     * Each call sets every view's visibility and listener in every branch, so a reused row shows
     * no leftover state. currentUserHasVoted is read only when logged in.
     */
    public void bindLeaveReview(Boolean currentUserHasVoted, View.OnClickListener listener, SessionManager sessionManager) {

        Uri userProfilePictureUrl = null;
        if (sessionManager.isLoggedIn()) {
            userName.setText(sessionManager.getUserName());
            userName.setVisibility(View.VISIBLE);

            // Only a logged-in user gets a parsed picture URI. Otherwise it stays null and the
            // image is cleared below.
            userProfilePictureUrl = Uri.parse(sessionManager.getUserPicture());

            // Logged in and already voted: only the change-review link shows. Logged in without a
            // vote: only the new-review layout shows.
            if (currentUserHasVoted) {
                leaveReviewLayout.setVisibility(View.GONE);
                changeReview.setVisibility(View.VISIBLE);
            } else {
                userName.setText(sessionManager.getUserName());
                leaveReviewLayout.setVisibility(View.VISIBLE);
                changeReview.setVisibility(View.GONE);
            }

        } else {
            // A logged-out user sees the new-review layout with no name; the text is also emptied
            // so no earlier name remains.
            userName.setVisibility(View.GONE);
            userName.setText("");
            leaveReviewLayout.setVisibility(View.VISIBLE);
            changeReview.setVisibility(View.GONE);
        }
        // Passing null here clears any picture left from an earlier bind.
        userImage.setImageURI(userProfilePictureUrl);

        // One listener serves all three targets, so tapping any of them calls the same action.
        fakeEditText.setOnClickListener(listener);
        leaveReviewLayout.setOnClickListener(listener);
        changeReview.setOnClickListener(listener);


    }
}
