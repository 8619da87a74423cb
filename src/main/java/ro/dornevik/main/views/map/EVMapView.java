/*
 * Builds a map footer with a logo, a title, a location subtitle and a navigation icon, styled once
 * in the constructor. bindContent fills the texts and the logo, and hides the title or logo when
 * its value is null or empty. The navigation icon shows only when two conditions hold: the handler
 * check made at construction passed, and connectivity is currently enabled.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapView extends RelativeLayout {

    private ICSimpleDraweeView logo;
    private ICTextView title;
    private ICTextView subtitle;

    private ImageView navigationIcon;
    private boolean isIntentSafe;

    public EVMapView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_map, this);
        logo = findViewById(R.id.logo);
        // A layered rectangle built from a border height and two colors, set once; bindContent
        // only changes the logo's image and visibility.
        ViewUtils.setBackgroundCompat(logo, DrawableFactory.createRectLayer(getResources().getDimensionPixelSize(R.dimen.ec_map_footer_top_border_height),
                getResources().getColor(R.color.ev_map_footer_logo_border),
                getResources().getColor(R.color.ev_map_footer_background)));
        navigationIcon = findViewById(R.id.navigation_icon);
        navigationIcon.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.direction, getResources().getColor(R.color.ev_map_footer_navigation_icon)));
        // Shows the icon only if some installed app can handle a geo: view intent. bindContent
        // later sets visibility from connectivity and the result of this check.
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=26.1025,44.4268"));
        // The result is cached, so handlers installed after this view is built are not seen by
        // this instance.
        isIntentSafe = context.getPackageManager().queryIntentActivities(navigationIntent, 0).size() > 0;
        navigationIcon.setVisibility(isIntentSafe ? View.VISIBLE : View.GONE);

        title = findViewById(R.id.title);

        subtitle = findViewById(R.id.subtitle);

        View shadow = findViewById(R.id.shadow);
        // The gradient runs from the shadow color at the bottom to transparent at the top.
        ViewUtils.setBackgroundCompat(shadow, new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
                getResources().getColor(R.color.ev_map_footer_top_shadow_bottom_color),
                getResources().getColor(android.R.color.transparent) }));
    }

    public void bindContent(String location, String title, String logoUrl, View.OnClickListener listener) {
        // The location is set as given, without the empty check applied to the title and logo.
        subtitle.setText(location);

        if (title != null && !title.isEmpty()) {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        } else {
            this.title.setVisibility(View.GONE);
        }

        if (logoUrl != null && !logoUrl.isEmpty()) {
            logo.setImageURI(Uri.parse(logoUrl));
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }

        // The listener is attached only while connected. When offline the icon is just hidden, and
        // any listener from an earlier call stays attached.
        if (ConnectivityUtils.isConnectivityEnabled(getContext())) {
            navigationIcon.setVisibility(isIntentSafe ? VISIBLE : GONE);
            navigationIcon.setOnClickListener(listener);
        } else {
            navigationIcon.setVisibility(GONE);
        }
    }
    
}
