/*
 * List row for tour route details. The constructor inflates the layout, gives it a white bordered
 * background and a right arrow tinted in the app's primary color, and caches the image and text
 * views. One of two bind methods then fills the row: bindSummary shows a Venue's address with a
 * bundled map placeholder, and bind shows a Place2's name and logo.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVTourRouteListItemView extends LinearLayout {
    private ICTextView text;
    private SimpleDraweeView image;

    public EVTourRouteListItemView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_tour_route_details_list_item, this);

        RelativeLayout itemBackground = (RelativeLayout) findViewById(R.id.item_background);
        ViewUtils.setBackgroundCompat(itemBackground, DrawableFactory.getBorderDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        ImageView arrowRight = (ImageView) findViewById(R.id.arrow_right);
        int primaryColor = getResources().getColor(R.color.primary_color);
        // The gray arrow resource is recolored to the primary color, so what appears on screen is
        // not gray despite the resource name.
        Drawable gray_arrow = DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, primaryColor);

        arrowRight.setImageDrawable(gray_arrow);

        image = (SimpleDraweeView)findViewById(com.facebook.R.id.image);
        text = (ICTextView) findViewById(com.facebook.R.id.text);
    }

    public void bindSummary(Venue item) {
        text.setText(item.getAddress());

        // Builds a local resource URI whose path is the drawable's integer id, the form Fresco's
        // drawee view accepts for loading an app resource rather than a network image.
        Uri imageLocalUri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                .path(String.valueOf(R.drawable.placeholder_small_map))
                .build();
        image.setImageURI(imageLocalUri);
    }

    /**
     * Unlike bindSummary, the image here comes from the place's logo URL, so the same row can show
     * either a fixed placeholder or a remote logo depending on which bind was used.
     */
    public void bind(Place2 item) {
        text.setText(item.getName());

        Uri imageUri = Uri.parse(item.getLogoUrl());
        image.setImageURI(imageUri);
    }
}
