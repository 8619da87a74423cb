/*
 * Renders one subscriber row. The constructor inflates the layout and caches its child views. bind
 * fills them from a UserProfile and routes taps back to a SubscriberActionCallback: tapping the
 * row opens the profile, and the follow button either opens it (own profile) or requests a follow.
 * The subscribed state is read from the profile only when a session is logged in. bind can run
 * again on a reused view, because every text and listener it sets is overwritten.
 */
package ro.dornevik.main.views.subscribers;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVFollowButton;

public class EVSubscribersListItemView extends RelativeLayout
{
    private ICSimpleDraweeView avatar;
    private ICTextView name;
    private EVFollowButton followButton;
    private ICTextView counterLeftCount;
    private ICTextView counterLeftName;
    private ICTextView counterRightCount;
    private ICTextView counterRightName;

    /**
     * Implemented by the host list; the row never follows or navigates by itself, it only reports
     * which profile was acted on.
     */
    public interface SubscriberActionCallback {
        void openProfile(UserProfile p);
        void follow(UserProfile p);
    }

    public EVSubscribersListItemView(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscribers_list_item_view, this);

        avatar = (ICSimpleDraweeView) findViewById(R.id.avatar);
        name = (ICTextView) findViewById(R.id.name);

        counterLeftCount = (ICTextView) findViewById(R.id.counter_left_count);
        counterLeftName = (ICTextView) findViewById(R.id.counter_left_name);
        counterRightCount = (ICTextView) findViewById(R.id.counter_right_count);
        counterRightName = (ICTextView) findViewById(R.id.counter_right_name);

        followButton = (EVFollowButton) findViewById(R.id.follow_button);
        // The wrapper around the follow button is forced visible here, so every row shows the
        // button whatever the layout's default visibility is.
        FrameLayout userSubscribeWrapper = (FrameLayout) findViewById(R.id.user_subscribe_wrapper);
        userSubscribeWrapper.setVisibility(View.VISIBLE);
    }

    public void bind(final UserProfile p, final SubscriberActionCallback callback) {

        avatar.setImageURI(Uri.parse(p.getAvatarUrl()));
        String fullName = p.getFirstName() + " " + p.getLastName();
        name.setText(fullName);


        // The left counter always shows followers and the right one followings; labels are set
        // again on each bind together with the numbers.
        counterLeftCount.setText(String.valueOf(p.getFollowersCount()));
        counterLeftName.setText(R.string.profile_followers);
        counterRightCount.setText(String.valueOf(p.getFollowingsCount()));
        counterRightName.setText(R.string.profile_following);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openProfile(p);
            }
        });

        // For the viewer's own row the hint string becomes the button's unfollow text and
        // setFollowState gets true, so pressing the button opens the profile instead of following.
        if(p.isCurrentUser()) {
            followButton.setUnfollowText(getResources().getString(R.string.subscribers_my_profile_hint));
            followButton.setFollowState(new Runnable() {
                @Override
                public void run() {
                    callback.openProfile(p);
                }
            }, true);
        }
        else {
            // can follow
            boolean subscribed = false;

            // Without a login or a subscription object the row shows as not subscribed, and a null
            // subscription is never dereferenced.
            if(EVAppController.getInstance().getSessionManager().isLoggedIn() && p.getSubscription() != null) {
                subscribed = p.getSubscription().getIsSubscribed();
            }

            // Resets the label because a reused view may still carry the own-profile hint from an
            // earlier bind.
            followButton.resetUnfollowText();
            followButton.setFollowState(new Runnable() {
                @Override
                public void run() {
                    callback.follow(p);
                }
            }, subscribed);
        }
    }
}
