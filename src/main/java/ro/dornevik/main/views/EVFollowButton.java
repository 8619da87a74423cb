/*
 * A follow toggle that inflates a follow layout and an unfollow layout into one frame. Both start
 * hidden, and exactly one shows after setFollowState. Both click paths post the same stored action
 * to the main looper, so the action itself must decide whether to follow or unfollow.
 * setUnfollowText and resetUnfollowText change only the label on the unfollow side.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVFollowButton extends FrameLayout {

    private Runnable followAction;

    private View unfollowView;
    private View followView;

    private ICTextView unfollowText;

    /*
     * constructors
     */
    public EVFollowButton(Context context) {
        super(context);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public EVFollowButton(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Looks up the follow views before inflating the unfollow layout. findViewById returns the
     * first match, so the ids used across the two layouts must differ.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ev_follow_button_item_follow, this, true);

        followView = findViewById(com.dornevik.android.tablesoccer.R.id.follow_view);
        // Stays hidden until setFollowState picks a side.
        followView.setVisibility(GONE);
        // The whole follow view takes taps; with no action set, a tap does nothing.
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followAction != null) {
                    new Handler(Looper.getMainLooper()).post(followAction);
                }
            }
        });
        ImageView followIcon = (ImageView) findViewById(com.dornevik.android.tablesoccer.R.id.follow_icon);
        // Tints the follow icon once, in the follow text color.
        followIcon.setImageDrawable(DrawableTinter.tint(R.drawable.ev_follow_button_follow_icon, getResources().getColor(R.color.follow_button_tx_color)));

        inflater.inflate(R.layout.ev_follow_button_item_unfollow, this, true);

        unfollowView = findViewById(com.dornevik.android.tablesoccer.R.id.unfollow_view);
        unfollowView.setVisibility(GONE);
        unfollowText = (ICTextView) findViewById(com.dornevik.android.tablesoccer.R.id.unfollow_text);
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
        // On the unfollow side only the text takes taps, not the whole view.
        unfollowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followAction != null) {
                    new Handler(Looper.getMainLooper()).post(followAction);
                }
            }
        });
        ICTextView followText = (ICTextView) findViewById(com.dornevik.android.tablesoccer.R.id.follow_text);
        followText.setText(getResources().getString(R.string.place_follow).toUpperCase(Locale.ROOT));
    }

    public void setUnfollowText(String text) {
        // The text is shown as given; unlike the default label it is not upper-cased.
        unfollowText.setText(text);
    }

    public void resetUnfollowText() {
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
    }

    /**
     * Replaces the action and shows one side, e.g. isFollowing true shows the unfollow view and
     * hides the follow view.
     */
    public void setFollowState(Runnable followAction, boolean isFollowing) {
        this.followAction = followAction;

        followView.setVisibility(isFollowing ? GONE : VISIBLE);
        unfollowView.setVisibility(isFollowing ? VISIBLE : GONE);
    }
}
