/*
 * Holds references to the bottom sliding panel of a tour route screen. The constructor looks up
 * each child it needs inside an already inflated view, gives the description wrapper and the panel
 * header white bordered backgrounds, and sets the points label. It binds no data and drives no
 * panel state itself; the getters expose the views so callers can fill them and control the
 * sliding layout.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class TourRouteBottomPanel {
    private ICTextView description;
    private LinearLayout descriptionWrapper;
    private SlidingUpPanelLayout slidingLayout;
    private LinearLayout slidingPanelHeader;
    private SimpleDraweeView slidingPanelHeaderImage;
    private ICTextView slidingPanelHeaderName;
    private ICTextView slidingPanelHeaderType;
    private LinearLayout tourRouteDetails;
    private ICTextView points;

    /**
     * view must already contain all of these ids; findViewById returns null for a missing one, and
     * the setText on points would then throw.
     */
    public TourRouteBottomPanel(View view, Context context) {
        description = (ICTextView)view.findViewById(R.id.description);
        descriptionWrapper = (LinearLayout)view.findViewById(R.id.description_wrapper);
        ViewUtils.setBackgroundCompat(descriptionWrapper, DrawableFactory.getBorderDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));
        // points has no getter, so its label is fixed here from the points string resource and
        // nothing in this class changes it afterwards.
        points = (ICTextView) view.findViewById(com.facebook.R.id.text);
        points.setText(context.getResources().getString(R.string.points));
        ScrollView descriptionScrollView = (ScrollView)view.findViewById(R.id.bottom_panel_scroll_view);
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        tourRouteDetails = (LinearLayout) view.findViewById(R.id.tour_route_details);

        // The header gets the same white and light gray border as the description wrapper, so both
        // parts of the panel share one look.
        slidingPanelHeader = (LinearLayout)view.findViewById(R.id.sliding_panel_header);
        ViewUtils.setBackgroundCompat(slidingPanelHeader, DrawableFactory.getBorderDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        slidingPanelHeaderImage = (SimpleDraweeView) view.findViewById(R.id.sliding_panel_header_image);
        slidingPanelHeaderName = (ICTextView)view.findViewById(R.id.sliding_panel_header_name);
        slidingPanelHeaderType = (ICTextView)view.findViewById(R.id.sliding_panel_header_type);
    }

    public ICTextView getDescription() {
        return description;
    }

    public LinearLayout getDescriptionWrapper() {
        return descriptionWrapper;
    }

    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    public SimpleDraweeView getSlidingPanelHeaderImage() {
        return slidingPanelHeaderImage;
    }

    public ICTextView getSlidingPanelHeaderName() {
        return slidingPanelHeaderName;
    }

    public ICTextView getSlidingPanelHeaderType() {
        return slidingPanelHeaderType;
    }

    public LinearLayout getTourRouteDetails() {
        return tourRouteDetails;
    }
}
