/*
 * Binds one review row and its replies to views. The constructor inflates the row layout and
 * caches its child views. bindComment fills them from a Review and wires click callbacks to a
 * CommentActionListener. It hides the title and stars for article reviews, and rebuilds the
 * replies list from scratch. formatTimeAgo turns a review's creation time into a label for both
 * the review and each reply. It compares that time against the current date and picks one of four
 * formats.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;

import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.TextHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class RatingItemHolder extends RecyclerView.ViewHolder {

    /**
     * Chooses how a row renders: ARTICLE hides the title and rating bar; PLACE shows them.
     */
    public enum ReviewSourceType {
        PLACE,
        ARTICLE,
    }

    /**
     * Callbacks for the row's clickable parts; a review or reply is passed back as-is.
     */
    public interface CommentActionListener {
        void onUserClick(UserProfile userProfile);

        void onReplyClick(Review review);

        void onCommentClick(Review review);
    }

    private SimpleDraweeView userImage;
    private RatingBar ratingBar;
    private ICTextView timeAgo;
    private ICTextView userName;
    private ICTextView commentTitle;
    private ICTextView commentText;
    private LinearLayout repliesWrapper;
    private ImageView rightIcon;

    public RatingItemHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.ratings_list_item, parent, false));

        ViewUtils.setBackgroundCompat(this.itemView, PlaceDrawables.createSectionBackground(this.itemView.getContext()));
        userImage = (SimpleDraweeView) this.itemView.findViewById(R.id.user_image);
        ratingBar = (RatingBar) this.itemView.findViewById(R.id.item_rating);
        timeAgo = (ICTextView) this.itemView.findViewById(R.id.comment_time_ago);
        userName = (ICTextView) this.itemView.findViewById(R.id.comment_user_name);
        commentTitle = (ICTextView) this.itemView.findViewById(R.id.comment_title);
        commentText = (ICTextView) this.itemView.findViewById(R.id.comment_text);
        repliesWrapper = (LinearLayout) this.itemView.findViewById(R.id.replies_wrapper);
        // The right icon is looked up by an id from the com.facebook R class, not the app's own.
        rightIcon = (ImageView) this.itemView.findViewById(com.facebook.R.id.right_icon);


    }


    /**
     * review.getUser() and review.getReplies() are used without null checks, so both must be
     * non-null.
     */
    public void bindComment(final boolean canReply,
                            final Review review,
                            ReviewSourceType type,
                            final CommentActionListener listener) {

        // Tapping anywhere on the row reports the review's author.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(review.getUser());
            }
        });
        // When replies are not allowed, the listener is removed, so a reused row cannot keep an
        // old reply handler.
        rightIcon.setOnClickListener(canReply ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(review);
            }
        } : null);
        // The icon matches the click behaviour: a reply icon when canReply, otherwise a gray
        // arrow, both tinted with the section arrow colour.
        Drawable icon = DrawableTinter.tint(!canReply ? R.drawable.right_arrow_gray : R.drawable.comment_reply, this.itemView.getResources().getColor(R.color.ev_place_section_arrow));
        rightIcon.setImageDrawable(icon);

        // First and last names joined by one space; a null part becomes the text "null".
        String userNameString = review.getUser().getFirstName() + " " + review.getUser().getLastName();
        userName.setText(userNameString);

        if (review.getComment() != null) {
            commentText.setText(review.getComment());
            commentText.setVisibility(View.VISIBLE);
        } else {
            commentText.setVisibility(View.GONE);
        }

        // The avatar is set only when the author has a social id. Otherwise the image view is
        // cleared.
        if (review.getUser().getSocialId() != null) {
            Uri userProfilePictureUrl = Uri.parse(review.getUser().getAvatarUrl());
            userImage.setImageURI(userProfilePictureUrl);
        } else {
            userImage.setImageURI((Uri) null);
        }

        // The else branch handles PLACE; only that type shows the title and star rating.
        if (type == ReviewSourceType.ARTICLE) {
            commentTitle.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        } else {
            // A null title hides the title view, so a reused row does not keep old text.
            if (review.getTitle() != null) {
                commentTitle.setText(review.getTitle());
                commentTitle.setVisibility(View.VISIBLE);
            } else {
                commentTitle.setVisibility(View.GONE);
            }

            ratingBar.setRating(review.getRating());
            ratingBar.setVisibility(View.VISIBLE);
        }


        this.timeAgo.setText(formatTimeAgo(review));

        // An empty list only hides the wrapper. The non-empty branch clears old reply views first,
        // so rebinding does not duplicate them.
        if (review.getReplies().isEmpty()) {
            repliesWrapper.setVisibility(View.GONE);
        } else {
            repliesWrapper.removeAllViews();
            repliesWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < review.getReplies().size(); i++) {
                // Each reply gets a freshly inflated layout; it is attached only by addView at the
                // end of the loop.
                View replyLayout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.ratings_list_item_reply, repliesWrapper, false);
                final Review reply = (Review) review.getReplies().get(i);
                View wrapper = replyLayout.findViewById(R.id.reply_wrapper);
                SimpleDraweeView replyUserImage = (SimpleDraweeView) replyLayout.findViewById(R.id.reply_user_image);
                // The view with id reply_time_ago receives the formatted time, and the view with
                // id reply_user_name receives the author's name, as the setText calls below show.
                ICTextView userName = (ICTextView) replyLayout.findViewById(R.id.reply_time_ago);
                ICTextView replyUserTimeAgo = (ICTextView) replyLayout.findViewById(R.id.reply_user_name);
                ICTextView replay = (ICTextView) replyLayout.findViewById(R.id.reply_text);
                ImageView replyIcon = (ImageView) replyLayout.findViewById(com.facebook.R.id.right_icon);

                // Unlike the main review, a reply's avatar is parsed with no social-id check.
                replyUserImage.setImageURI(Uri.parse(reply.getUser().getAvatarUrl()));
                replyUserTimeAgo.setText(reply.getUser().getFirstName() + " " + reply.getUser().getLastName());
                userName.setText(formatTimeAgo(reply));
                replay.setText(reply.getComment());

                // Read once per reply, to decide whether the reply's icon offers a delete action.
                UserProfile curentUser = UserProfile.fromCurrentUser();
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClick(reply.getUser());
                    }
                });

                // Delete is offered only when a current user exists and equals the reply's author
                // by UserProfile.equals. Otherwise a gray arrow shows with no click handler.
                boolean showDelete = curentUser != null && curentUser.equals(reply.getUser());
                replyIcon.setImageDrawable(DrawableTinter.tint(!showDelete ? R.drawable.right_arrow_gray : R.drawable.comment_delete, this.itemView.getResources().getColor(R.color.ev_place_section_arrow)));

                // With showDelete, tapping the icon calls onCommentClick with this reply, not the
                // parent review.
                replyIcon.setOnClickListener(showDelete ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentClick(reply);
                    }
                } : null);

                repliesWrapper.addView(replyLayout);

            }
        }

    }

    /**
     * Picks one of four labels. If the date is today, it returns the capitalised today string. If
     * it is in this year, strictly before now and under seven days old, it returns the weekday and
     * time. Other dates this year give the day, month and time; other years give the day, month
     * and year.
     */
    private String formatTimeAgo(Review reply) {
        DateHelper dateHelper = new DateHelper(reply.getCreatedAt());

        Calendar commentTime = dateHelper.getCalendar();
        Calendar now = Calendar.getInstance();

        boolean yearEquals = commentTime.get(Calendar.YEAR) == now.get(Calendar.YEAR);

        if (yearEquals) {
            boolean dayOfYearEquals = commentTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            if (dayOfYearEquals) {
                return TextHelper.capitalize(itemView.getResources().getString(R.string.today));
            } else {

                // A second calendar from the helper is shifted seven days ahead, to test whether
                // the review is less than a week old.
                Calendar lastWeek = dateHelper.getCalendar();
                lastWeek.add(Calendar.DAY_OF_YEAR, 7);
                // Example: a review made 3 March at 10:00 and viewed 6 March gives 10 March 10:00,
                // which is later than now. Together with being before now, that selects the
                // weekday form.
                boolean lastWeekBiggerThen = lastWeek.getTimeInMillis() > now.getTimeInMillis();
                // A review whose time is after now fails this test, so a same-year future date
                // gets the day-and-month form.
                boolean currentTimeBiggerThen = commentTime.getTimeInMillis() < now.getTimeInMillis();
                if (lastWeekBiggerThen && currentTimeBiggerThen) {
                    return TextHelper.capitalize(dateHelper.getWeekdayName()) +
                            ", " +
                            dateHelper.getTimeOfDay();
                } else {
                    // Example: a review from 20 February viewed 6 March is over a week old, so the
                    // label is built from the day, the capitalised month name and the time of day.
                    return dateHelper.getDayWithoutZero() +
                            " " +
                            TextHelper.capitalize(dateHelper.getMonthName()) +
                            ", " +
                            dateHelper.getTimeOfDay();
                }

            }
        } else {

            // Any other year shows the year instead of the time, even for a review from 31
            // December viewed on 1 January.
            return dateHelper.getDayWithoutZero() +
                    " " +
                    TextHelper.capitalize(dateHelper.getMonthName()) +
                    ", " +
                    dateHelper.getYear();
        }


    }

}
