/*
 * Builds the whole ratings section as a vertical stack of child views from one review summary. The
 * layout shows a top border, a header only when there are reviews, one row for each recent review,
 * a leave-review row and a bottom border. Clicks from the header, the rows and the leave-review
 * row are all forwarded to one RatingsActionListener, so a caller handles every action in one
 * place. Every constructor sets vertical orientation, so the stacking holds however the view is
 * created.
 */
package ro.dornevik.main.views.rating;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.ReviewSummary;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;

public class EVRatingsView extends LinearLayout {

    /**
     * The callback set that bindRatings forwards to; each method matches one clickable part of the
     * section.
     */
    public interface RatingsActionListener {
        void onArrowClick();
        void onUserClick(UserProfile userProfile);
        void onReplyClick(Review review);
        void onCommentClick(Review review);
        void onLeaveReviewClick();
    }

    public EVRatingsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds all children on each call. The listener is used without a null check, and json must
     * not be null.
     */
    public void bindRatings(ReviewSummary json, RatingItemHolder.ReviewSourceType type, final RatingsActionListener listener) {
        // Clearing first makes a second bind replace the section instead of adding to it.
        removeAllViews();
        BorderViewHolder borderViewHolder = new BorderViewHolder(getContext(), null);
        addView(borderViewHolder.itemView , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // With a count of zero, no header is added. With count 5, a header shows the average, and
        // the arrow appears only if fewer than 5 recent reviews are listed.
        if (json.getCount() > 0) {
            final RatingsHeaderHolder ratingsHeaderHolder = new RatingsHeaderHolder(getContext(), null);
            // Always passes a non-null listener, so the header's arrow visibility depends only on
            // how count compares to the size of the recent list.
            ratingsHeaderHolder.bindHeader(json, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onArrowClick();
                }
            });
            addView(ratingsHeaderHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // A null recent list adds no review rows; an empty one also adds none.
        if (json.getMostRecent() != null) {
            for (Review review : json.getMostRecent()) {
                // The holder gets this view as its parent for layout params only; the item is
                // added explicitly below.
                RatingItemHolder holderItem = new RatingItemHolder(getContext() , this);
                // Each row's callbacks are passed straight through to the section listener.
                holderItem.bindComment(json.getCanReply(), review, type, new RatingItemHolder.CommentActionListener() {
                    @Override
                    public void onUserClick(UserProfile userProfile) {
                        listener.onUserClick(userProfile);
                    }
                    @Override
                    public void onReplyClick(Review review) {
                        listener.onReplyClick(review);
                    }

                    @Override
                    public void onCommentClick(Review review) {
                        listener.onCommentClick(review);
                    }
                });
                addView(holderItem.itemView, new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
            }
        }
        // Always added, even when there are no reviews, so the user can still leave one.
        LeaveRatingHolder leaveRatingHolder = new LeaveRatingHolder(getContext() , null);
        // The voted flag and the session manager decide which of the new-review and change-review
        // controls the row shows.
        leaveRatingHolder.bindLeaveReview(json.getCurrentUserHasVoted(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeaveReviewClick();
            }
        } , EVAppController.getInstance().getSessionManager());
        addView(leaveRatingHolder.itemView , new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
        // A second border instance closes the section; a view cannot be added twice, so a new
        // holder is made.
        addView(new BorderViewHolder(getContext(), null).itemView , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }


    /**
     * The XML and style constructors also force vertical orientation, so bindRatings stacks
     * children the same way.
     */
    public EVRatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EVRatingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context , attrs , defStyle);
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EVRatingsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context , attrs , defStyle , defStyleRes);
        setOrientation(VERTICAL);
    }
}
