/*
 * Builds a review section as a ListView adapter. rebuildItems turns the caller's review list and
 * loading flag into a flat list of row entries, each tagged with a view type from 0 to 4. getView
 * then turns each entry into a separator, border, review, leave-review or loading row. The review
 * list and the AtomicBoolean are shared with the caller, who changes them and then calls
 * notifyDataSetChanged, which rebuilds the entries. Taps on rows go to one RatingActionListener.
 */
package ro.dornevik.main.place.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Review;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.views.place.place_details.BorderViewHolder;
import ro.dornevik.main.views.place.place_details.SeparatorHolder;
import ro.dornevik.main.views.rating.EVRatingsLoadingCircleView;
import ro.dornevik.main.views.rating.LeaveRatingHolder;
import ro.dornevik.main.views.rating.RatingItemHolder;

public class PlaceDetailsAdapter2 extends BaseAdapter {

    private Context context;
    private RatingActionListener listener;

    private RatingItemHolder.ReviewSourceType ratingType;
    private boolean ratingEnabled;

    /*
        RatingActionListener
    */
    public interface RatingActionListener {
        void onManagerClick(UserProfile userProfile);
        void onRatingClick(Review review);
        void onRatingEdit(Review review);
        void onRetryClick();
    }

    /**
     * One row: its view type and, for review rows only, the review it shows; other rows hold null.
     */
    private static class ListEntry {

        private Integer viewType;
        private Review rating;

        private ListEntry(Integer viewType, Review rating) {
            this.viewType = viewType;
            this.rating = rating;
        }
    }

    /**
     * getCount, getItemViewType and getView all read this list, so it must be rebuilt after
     * ratings or loading change.
     */
    private ArrayList<ListEntry> items = new ArrayList<>();
    private ArrayList<Review> ratings;
    private AtomicBoolean loading;


    public PlaceDetailsAdapter2(Context context, RatingActionListener listener, ArrayList<Review> ratings, Object source, AtomicBoolean loading) {
        this.context = context;
        this.listener = listener;
        this.ratings = ratings;
        this.loading = loading;

        this.ratingEnabled = this.ratingEnabled;
        // An article or a place uses its own ratings' reply flag; any other source, null included,
        // falls back to PLACE with replying off.
        if (source instanceof NewsArticle) {
            ratingType = RatingItemHolder.ReviewSourceType.ARTICLE;
            ratingEnabled = ((NewsArticle) source).getRatings().getCanReply();
        } else if (source instanceof Place2) {
            ratingType = RatingItemHolder.ReviewSourceType.PLACE;
            ratingEnabled = ((Place2) source).getRatings().getCanReply();
        } else {
            ratingType = RatingItemHolder.ReviewSourceType.PLACE;
            ratingEnabled = false;
        }

        rebuildItems();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 to 4. ListView hands back only a convertView made for the same type,
        // which is why each case below can reuse or cast it without checking.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            // Separator, border and loading rows hold no data, so a recycled view is returned
            // unchanged.
            case 0: {
                // separator
                return convertView == null ? new SeparatorHolder(context, parent).itemView : convertView;
            }
            case 1: {
                // border
                return convertView == null ? new BorderViewHolder(context, parent).itemView : convertView;
            }
            case 2: {
                // rating
                RatingItemHolder ratingItemHolder;
                // The holder is stored as the view's tag when created and read back on reuse.
                if (convertView == null) {
                    ratingItemHolder = new RatingItemHolder(context, parent);
                    convertView = ratingItemHolder.itemView;
                    convertView.setTag(ratingItemHolder);
                } else {
                    ratingItemHolder = (RatingItemHolder) convertView.getTag();
                }

                Review rating = this.items.get(position).rating;

                // A user tap becomes onManagerClick and is dropped when the sender is null, a
                // reply becomes onRatingEdit, and a comment tap becomes onRatingClick.
                ratingItemHolder.bindComment(ratingEnabled, rating, ratingType, new RatingItemHolder.CommentActionListener() {
                    @Override
                    public void onUserClick(UserProfile sender) {
                        if (sender != null) {
                            listener.onManagerClick(sender);
                        }
                    }

                    @Override
                    public void onReplyClick(Review rating) {
                        listener.onRatingEdit(rating);
                    }

                    @Override
                    public void onCommentClick(Review rating) {
                        listener.onRatingClick(rating);
                    }
                });

                return convertView;
            }
            case 3: {
                // leave rating
                LeaveRatingHolder leaveRatingHolder;
                if (convertView == null) {
                    leaveRatingHolder = new LeaveRatingHolder(context, parent);
                    convertView = leaveRatingHolder.itemView;
                    convertView.setTag(leaveRatingHolder);
                } else {
                    leaveRatingHolder = (LeaveRatingHolder) convertView.getTag();
                }

                // Finds the first review marked as the current user's; with no list or no match,
                // the row binds as not yet reviewed.
                Review review = null;
                if (this.ratings != null) {
                    for (Review currentReview : this.ratings) {
                        if (currentReview.getCurrentUsersComment()) {
                            review = currentReview;
                            break;
                        }
                    }
                }

                // The row's click is routed to onRetryClick.
                leaveRatingHolder.bindLeaveReview(review != null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRetryClick();
                    }
                }, EVAppController.getInstance().getSessionManager());

                return convertView;
            }
            case 4: {
                // loading
                return convertView == null ? new EVRatingsLoadingCircleView(context) : convertView;
            }
        }

        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before observers are notified, so the ListView reads the new count and
        // types.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Order: separator, border, one row per review, then either one loading row or leave-review,
     * border, separator. For example, three reviews with loading false give types 0,1,2,2,2,3,1,0
     * (eight rows); with loading true, 0,1,2,2,2,4 (six rows).
     */
    private void rebuildItems() {
        items.clear();

        final int separatorViewType = 0, borderViewType = 1, ratingViewType = 2, leaveRatingViewType = 3, ratingLoadingViewType = 4;
        items.add(new ListEntry(separatorViewType, null));
        items.add(new ListEntry(borderViewType, null));

        if (ratings != null) {
            for (Review rating : this.ratings) {
                items.add(new ListEntry(ratingViewType, rating));
            }
        }

        if (loading.get()) {
            items.add(new ListEntry(ratingLoadingViewType, null));
        } else {
            items.add(new ListEntry(leaveRatingViewType, null));
            items.add(new ListEntry(borderViewType, null));
            items.add(new ListEntry(separatorViewType, null));
        }
    }
}
