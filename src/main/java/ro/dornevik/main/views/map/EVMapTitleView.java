/*
 * Shows three text buttons for the normal, satellite and hybrid map types and restyles them for
 * the current type. applyMapType must run after construction to give the buttons any background.
 * It can run again whenever the type changes, because it rebuilds every drawable, text color and
 * padding each time. The getters return the same views that this restyling rewrites.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableFactory.BackgroundBuilder;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapTitleView extends RelativeLayout {

    private ICTextView normalButton;
    private ICTextView satelliteButton;
    private ICTextView hybridButton;

    public EVMapTitleView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_map_title_view, this);

        normalButton = findViewById(R.id.normal_button);
        satelliteButton = findViewById(R.id.satellite_button);
        hybridButton = findViewById(R.id.hybrid_button);
    }

    public void applyMapType(MapFragment.MapType mapType) {
        // The two colors swap roles. The active button gets the selected color as the builder's
        // first argument and the unselected color for its text; the other buttons get the reverse.
        // All three use the selected color as fill.
        int unselectedBackgroundColor = getResources().getColor(R.color.nav_bar_bg_color);
        int selectedBackgroundColor = getResources().getColor(R.color.nav_bar_items_color);

        // Normal gets the left corners plus top, bottom and left sides. Satellite below gets four
        // sides and no corners, and hybrid mirrors normal on the right.
        Drawable normalBackground = new DrawableFactory.BackgroundBuilder(mapType == MapFragment.MapType.NORMAL ? selectedBackgroundColor : unselectedBackgroundColor)
                .setFillColor(selectedBackgroundColor)
                .addCorner(BackgroundBuilder.Corner.BOTTOM_LEFT)
                .addCorner(BackgroundBuilder.Corner.TOP_LEFT)
                .addSide(BackgroundBuilder.Side.TOP)
                .addSide(BackgroundBuilder.Side.BOTTOM)
                .addSide(BackgroundBuilder.Side.LEFT)
                .build();
        ViewUtils.setBackgroundCompat(normalButton, normalBackground);
        // For example, with NORMAL active its text takes the nav bar background color, while the
        // satellite and hybrid texts take the selected color.
        normalButton.setTextColor(mapType == MapFragment.MapType.NORMAL ? unselectedBackgroundColor : selectedBackgroundColor);

        Drawable satelliteBackground = new DrawableFactory.BackgroundBuilder(mapType == MapFragment.MapType.SATELLITE ? selectedBackgroundColor : unselectedBackgroundColor)
                .setFillColor(selectedBackgroundColor)
                .addSide(BackgroundBuilder.Side.TOP)
                .addSide(BackgroundBuilder.Side.BOTTOM)
                .addSide(BackgroundBuilder.Side.LEFT)
                .addSide(BackgroundBuilder.Side.RIGHT)
                .build();
        ViewUtils.setBackgroundCompat(satelliteButton, satelliteBackground);
        satelliteButton.setTextColor(mapType == MapFragment.MapType.SATELLITE ? unselectedBackgroundColor : selectedBackgroundColor);

        Drawable hybridBackground = new DrawableFactory.BackgroundBuilder(mapType == MapFragment.MapType.HYBRID ? selectedBackgroundColor : unselectedBackgroundColor)
                .setFillColor(selectedBackgroundColor)
                .addCorner(BackgroundBuilder.Corner.TOP_RIGHT)
                .addCorner(BackgroundBuilder.Corner.BOTTOM_RIGHT)
                .addSide(BackgroundBuilder.Side.TOP)
                .addSide(BackgroundBuilder.Side.BOTTOM)
                .addSide(BackgroundBuilder.Side.RIGHT)
                .build();
        ViewUtils.setBackgroundCompat(hybridButton, hybridBackground);
        hybridButton.setTextColor(mapType == MapFragment.MapType.HYBRID ? unselectedBackgroundColor : selectedBackgroundColor);

        // Set after all three backgrounds are applied, so every button ends with this one fixed
        // padding on each side.
        int padding = getResources().getDimensionPixelSize(R.dimen.ec_map_title_button_padding);
        normalButton.setPadding(padding, padding, padding, padding);
        satelliteButton.setPadding(padding, padding, padding, padding);
        hybridButton.setPadding(padding, padding, padding, padding);
    }

    public ICTextView getHybridButton() {
        return hybridButton;
    }

    public ICTextView getNormalButton() {
        return normalButton;
    }

    public ICTextView getSatelliteButton() {
        return satelliteButton;
    }

}
