/*
 * Wraps the organizer section of an already inflated event screen. It looks up the name, wrapper
 * and image views under the given root view, and styles the section once with a bordered
 * background and a grey-tinted right arrow. Callers fill in the name and image and attach clicks
 * through the getters.
 */
package ro.dornevik.main.views.event;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class OrganizerHolder {

    private ICTextView organizerName;
    private LinearLayout organizerWrapper;
    private SimpleDraweeView organizerImage;

    /**
     * rootView must already contain these ids; the lookups happen once, here.
     */
    public OrganizerHolder(View rootView) {
        organizerName = (ICTextView) rootView.findViewById(R.id.organizer_name);
        organizerWrapper = (LinearLayout) rootView.findViewById(R.id.organizer_wrapper);

        LinearLayout organizerPadding = (LinearLayout) rootView.findViewById(R.id.organizer_padding);
        // Colours are read through rootView's resources because the holder keeps no Context of its
        // own.
        Drawable drawable = DrawableFactory.getBorderDrawable(
                rootView.getResources().getColor(R.color.ev_event_content_background),
                rootView.getResources().getColor(R.color.ev_event_content_border)
        );
        ViewUtils.setBackgroundCompat(organizerPadding, drawable);
        ImageView organizerRightArrow = (ImageView) rootView.findViewById(R.id.organizer_arrow_right);
        // The arrow is tinted once with a fixed grey and is not exposed through a getter.
        organizerRightArrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, Color.parseColor("#999999")));
        organizerImage = (SimpleDraweeView) rootView.findViewById(R.id.organizer_image);
    }

    public SimpleDraweeView getOrganizerImage() {
        return organizerImage;
    }

    public ICTextView getOrganizerName() {
        return organizerName;
    }

    public LinearLayout getOrganizerWrapper() {
        return organizerWrapper;
    }

}
