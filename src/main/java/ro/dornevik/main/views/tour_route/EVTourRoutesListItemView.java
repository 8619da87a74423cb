/*
 * Card-style row for the tour routes list. The constructor inflates the layout, applies a white
 * background with border and shadow, tints the name view black and sizes the cover image. bind
 * then sets a Place2's name and hands its cover URL to ImageLoader2.
 */
package ro.dornevik.main.views.tour_route;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICTextView;

public class EVTourRoutesListItemView extends LinearLayout {
    private ICTextView placeName;
    private SimpleDraweeView placeImage;

    public EVTourRoutesListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_tour_routes_list_item, this);

        View itemBackground = findViewById(R.id.item_background);
        ViewUtils.setBackgroundCompat(itemBackground, DrawableFactory.getBorderAndShadowDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        placeName = (ICTextView)findViewById(R.id.place_name);

        DrawableTinter.applyTint(placeName, Color.parseColor("#000000"));

        placeImage = (SimpleDraweeView)findViewById(R.id.place_image);

        ViewGroup.LayoutParams params = placeImage.getLayoutParams();
        // Image height is half the screen width, for example 540 px on a 1080 px wide screen,
        // fixed once at construction and not recomputed in bind.
        params.height = DeviceInfo.getInstance().getScreenWidth() / 2;
        placeImage.setLayoutParams(params);
    }

    public void bind(Place2 item) {
        placeName.setText(item.getName());
        // The name is also stored as the view's tag so it can be read back from the view later
        // without the Place2.
        placeName.setTag(item.getName());

        // load image
        Uri imageUri = Uri.parse(item.getCoverUrl());
        ImageLoader2.loadImage(placeImage, imageUri);
    }
}
