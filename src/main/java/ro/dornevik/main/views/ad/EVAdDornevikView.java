/*
 * A list-row view for one promotion. The constructor inflates the layout into this view and styles
 * the close button and the content area. bind fills in the image, title, description and
 * call-to-action label, and wires two clicks: the content area sends the promotion's action to a
 * callback, and the close button starts hide through AdCloseClickListener. hide shrinks the view
 * to nothing and sets the dismissed flag that isDismissed reports.
 */
package ro.dornevik.main.views.ad;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVAdDornevikView extends RelativeLayout {

    /**
     * Set only by hide and never reset, not even by bind, so an instance stays dismissed once
     * closed.
     */
    private boolean dismissed;

    private ICSimpleDraweeView image;
    private ICTextView closeButton;
    private ICTextView description;
    private ICTextView title;
    private ICTextView callToAction;

    private RelativeLayout contentWrapper;

    public EVAdDornevikView(Context context) {
        super(context);

        dismissed = false;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root adds the layout's views as its children, which is why
        // findViewById below is called on this view itself.
        inflater.inflate(R.layout.ad_dornevik_list_item, this);

        image = (ICSimpleDraweeView) findViewById(com.facebook.R.id.image);
        closeButton = (ICTextView) findViewById(R.id.close_button);

        ViewUtils.setBackgroundCompat(
                closeButton,
                DrawableFactory.getBorderDrawable(
                        context.getResources().getColor(R.color.ev_ad_close_background),
                        context.getResources().getColor(R.color.ev_ad_close_border)
                )
        );

        // The close button gets separate vertical and horizontal padding; the padding variable is
        // reused further down for the call-to-action button.
        int padding=context.getResources().getDimensionPixelSize(R.dimen.ec_ad_close_padding_top_bottom);
        int padding_l_r=context.getResources().getDimensionPixelSize(R.dimen.ec_ad_close_padding_left_right);

        closeButton.setPadding(padding_l_r,padding,padding_l_r,padding);

        title = (ICTextView) findViewById(com.facebook.R.id.title);
        description = (ICTextView) findViewById(R.id.description);
        callToAction = (ICTextView) findViewById(R.id.call_to_action);
        padding= context.getResources().getDimensionPixelSize(R.dimen.ec_ad_button_padding);
        callToAction.setPadding(padding,padding,padding,padding);
        contentWrapper=(RelativeLayout)findViewById(R.id.content_wrapper);

        ViewUtils.setBackgroundCompat(
                contentWrapper,
                DrawableFactory.getBottomShadowDrawable(
                        Color.parseColor("#434750")
                )
        );
    }

    /**
     * Captures the height measured at call time and animates the layout height from it down to
     * zero over 500 ms; on the final frame the view is set GONE rather than left at zero height.
     */
    public void hide(Animation.AnimationListener animationListener) {
        dismissed = true;

        // Read once, so every frame scales from the starting height; a view that has not been
        // measured yet gives 0 and collapses nothing visible before going GONE.
        final int height = getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // An interpolated time of 1 marks the last frame, where the view is removed from
                // layout entirely.
                if (interpolatedTime == 1) {
                    setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Example: a height of 200 at time 0.333 gives 200 - (int) 66.6 = 200 - 66 =
                    // 134, because the cast truncates.
                    params.height = height - (int) (height * interpolatedTime);
                    requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the animation changes the view's bounds,
                // so layout is redone while it runs.
                return true;
            }
        };

        // A null listener is allowed; the view still collapses, but no one is told when the
        // animation ends.
        if (animationListener != null) {
            anim.setAnimationListener(animationListener);
        }

        anim.setDuration(500);
        startAnimation(anim);
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Each call installs a new close listener, so a close tap removes the promotion from the list
     * and adapter passed in the latest call.
     */
    public void bind(final Promotion promotion,
                     ArrayList<Object> items,
                     BaseAdapter adapter,
                     final AdActionCallback callback,
                     AdTargetType targetType,
                     String data) {

        Uri uri = Uri.parse(promotion.getCoverUrl());
        image.setImageURI(uri);

        description.setText(promotion.getDescription());
        title.setText(promotion.getName());
        callToAction.setText(promotion.getCallToActionLabel());

        closeButton.setOnClickListener(new AdCloseClickListener(this, items, promotion, adapter));

        contentWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the promotion has no action; otherwise the action's
                // title is overwritten with the promotion name before it reaches the callback.
                if (promotion.getAction() != null) {
                    promotion.getAction().setTitle(promotion.getName());
                    callback.onAction(promotion.getAction());
                }
            }
        });
    }

    /**
     * Implemented by the list owner to handle a tap on a promotion's content.
     */
    public interface AdActionCallback {
        void onAction(ContentField contentField);
    }

    public enum AdTargetType {
        EVENTS,
        PLACES,
        ARTICLES
    }

}
