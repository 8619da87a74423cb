/*
 * A follow control with a notifications toggle. Two layouts are inflated into one frame, and both
 * stay hidden until setState shows either the follow side or the following side. Clicks call the
 * Listener directly during click dispatch, not through a Handler post. Taps on either follow side
 * go to onFollow, and taps on the notifications wrapper go to onNotificationsClick. setState also
 * sets the wrapper background and icon tint from the notifications flag, so the caller must call
 * it again after each change to repaint.
 */
package ro.dornevik.main.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVFollowWithNotificationsButton extends FrameLayout {

    /**
     * Gets taps only; the caller decides from its own state whether onFollow means follow or
     * unfollow.
     */
    public interface Listener {
        void onFollow();
        void onNotificationsClick();
    }

    private Listener listener;

    private View unfollowView;
    private View followView;
    private FrameLayout notificationsWrapper;
    private ImageView notificationsIcon;

    /*
     * constructors
     */
    public EVFollowWithNotificationsButton(Context context) {
        super(context);
        initViews();
    }

    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EVFollowWithNotificationsButton(Context context, AttributeSet attrs, int defStyleAttr,
                                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ev_follow_button_with_notifications_item_follow, this, true);

        followView = findViewById(com.dornevik.android.tablesoccer.R.id.follow_view);
        // Hidden until setState picks a side.
        followView.setVisibility(GONE);
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollow();
                }
            }
        });

        inflater.inflate(R.layout.ev_follow_button_with_notifications_item_unfollow, this, true);

        unfollowView = findViewById(com.dornevik.android.tablesoccer.R.id.unfollow_view);
        unfollowView.setVisibility(GONE);
        // Looked up after both layouts are inflated; the same view is fetched again below as
        // notificationsButton to attach its click handler.
        notificationsWrapper = (FrameLayout) findViewById(com.dornevik.android.tablesoccer.R.id.notifications_wrapper);

        ICTextView unfollowText = (ICTextView) findViewById(com.dornevik.android.tablesoccer.R.id.unfollow_text);
        unfollowText.setText(getResources().getString(R.string.place_following).toUpperCase(Locale.ROOT));
        // On the following side only the text triggers onFollow; the notifications wrapper has its
        // own handler.
        unfollowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollow();
                }
            }
        });
        ICTextView followText = (ICTextView) findViewById(com.dornevik.android.tablesoccer.R.id.follow_text);
        followText.setText(getResources().getString(R.string.place_follow).toUpperCase(Locale.ROOT));

        notificationsIcon = (ImageView) findViewById(com.dornevik.android.tablesoccer.R.id.notifications_icon);

        FrameLayout notificationsButton = (FrameLayout) findViewById(com.dornevik.android.tablesoccer.R.id.notifications_wrapper);
        notificationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotificationsClick();
                }
            }
        });

        ImageView followIcon = (ImageView) findViewById(com.dornevik.android.tablesoccer.R.id.follow_icon);
        followIcon.setImageDrawable(DrawableTinter.tint(R.drawable.ev_follow_button_follow_icon, getResources().getColor(R.color.follow_button_tx_color)));
    }

    /**
     * Replaces the listener and redraws all state at once. For example, isFollowing true with
     * isNotificationsOn false shows the following side with the off background and the icon tinted
     * in the border color.
     */
    public void setState(Listener listener, boolean isFollowing, boolean isNotificationsOn) {
        this.listener = listener;

        followView.setVisibility(isFollowing ? GONE : VISIBLE);
        unfollowView.setVisibility(isFollowing ? VISIBLE : GONE);
        notificationsWrapper.setBackgroundResource(isNotificationsOn ?
                R.drawable.ev_follow_button_with_notifications_unfollow_notifications_on_background :
                R.drawable.ev_follow_button_with_notifications_unfollow_notifications_off_background);

        // The on state tints the icon with the secondary color, the off state with the border
        // color.
        notificationsIcon.setImageDrawable(DrawableTinter.tint(R.drawable.ev_follow_button_notifications_icon, getResources().getColor(isNotificationsOn ?
                R.color.following_button_secondary_color : R.color.following_button_border_color)));
    }
}
