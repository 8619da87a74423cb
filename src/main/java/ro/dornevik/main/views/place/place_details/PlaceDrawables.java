/*
 * Builds layered backgrounds for the place-details rows out of plain colored rectangles. All
 * methods but the gradient one stack shapes in a LayerDrawable, where a layer's padding pushes
 * every later layer inward. A padded outer color therefore shows as a frame or strip around the
 * next layer. The section background used by the holders nests two side strips around a fill, and
 * the striped background puts a fading bottom shadow under a padded frame.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;

public class PlaceDrawables {

    /**
     * Example: a padding of 4 gives a 4 px frame of color1 on every side around a fill of color2.
     */
    public static Drawable createPaddedLayers(int padding, int color1, int color2) {
        ShapeDrawable drawable1 = new ShapeDrawable(new RectShape());
        drawable1.getPaint().setColor(color1);
        drawable1.setPadding(padding, padding, padding, padding);
        ShapeDrawable drawable2 = new ShapeDrawable(new RectShape());
        drawable2.getPaint().setColor(color2);
        Drawable[] child = new Drawable[] {drawable1, drawable2};
        return new LayerDrawable(child);
    }

    /**
     * The white outer layer forms the logo border; the inner layer's paint color is never set
     * here.
     */
    public static Drawable createCoverLogoBackground(Context context) {
        ShapeDrawable drawable1 = new ShapeDrawable(new RectShape());
        drawable1.getPaint().setColor(Color.parseColor("#FFFFFF"));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_cover_logo_border);
        drawable1.setPadding(padding, padding, padding, padding);
        ShapeDrawable drawable2 = new ShapeDrawable(new RectShape());
        Drawable[] child = new Drawable[] {drawable1, drawable2};
        return new LayerDrawable(child);
    }

    /**
     * From the outside in: a strip of the page background, then a border strip, then the section
     * fill. Top and bottom get no padding, so rows stacked vertically join into one continuous
     * section.
     */
    public static Drawable createSectionBackground(Context context) {
        ShapeDrawable drawable1 = new ShapeDrawable(new RectShape());
        drawable1.getPaint().setColor(context.getResources().getColor(R.color.ev_pages_main_background));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_section_margin);
        drawable1.setPadding(padding, 0, padding, 0);
        ShapeDrawable drawable1Border = new ShapeDrawable(new RectShape());
        drawable1Border.getPaint().setColor(context.getResources().getColor(R.color.ev_place_section_border));
        padding = context.getResources().getDimensionPixelSize(R.dimen.ec_place_section_border);

        drawable1Border.setPadding(padding, 0, padding, 0);
        ShapeDrawable drawable2 = new ShapeDrawable(new RectShape());
        drawable2.getPaint().setColor(context.getResources().getColor(R.color.ev_place_section_background));
        Drawable[] child = new Drawable[] {drawable1, drawable1Border, drawable2};
        return new LayerDrawable(child);
    }

    // One sixth of 6dp in pixels, at least one pixel
    private static int getHairlineWidth() {
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, EVAppController.getInstance().getResources().getDisplayMetrics());
        width = width / 6f;
        // Example: at density 1.5, 6dp is 9 px, a sixth of that is 1.5, and truncation gives 1; at
        // density 3 the result is 3 px.
        int widthInPx = (int) width;
        if (widthInPx < 1) {
            return  1;
        } else {
            return widthInPx;
        }
    }

    public static Drawable createStripedBackground(int padding, int color1, int color2) {
        // Only the bottom side carries a shadow; the other three sides are inset instead.
        LayerDrawable drawable1 = createShadowLayers(false, false, false, true);
        ShapeDrawable drawable2 = new ShapeDrawable(new RectShape());
        drawable2.getPaint().setColor(color1);
        drawable2.setPadding(padding, padding, padding, padding);
        ShapeDrawable drawable3 = new ShapeDrawable(new RectShape());
        drawable3.getPaint().setColor(color2);
        Drawable[] child = new Drawable[] {drawable1, drawable2, drawable3};
        return new LayerDrawable(child);
    }

    // Six stacked, slightly darker layers form a soft shadow on the chosen sides
    private static LayerDrawable createShadowLayers(boolean shadowLeft, boolean shadowTop, boolean shadowRight, boolean shadowBottom) {
        ArrayList<Drawable> layers = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Alpha grows with i in steps of 16/6, truncated, giving 2, 5, 8, 10, 13 and 16 out of
            // 255, so later layers are darker.
            int color = Color.argb((int) ((i + 1) * (16 / 6f)), 0, 0, 0);
            ShapeDrawable layer = new ShapeDrawable(new RectShape());
            layer.getPaint().setColor(color);
            // Padding on the shadow sides nests, so each layer starts one hairline further in than
            // the one before, which makes the edge fade in steps.
            layer.setPadding(shadowLeft ? getHairlineWidth() : 0, shadowTop ? getHairlineWidth() : 0, shadowRight ? getHairlineWidth() : 0, shadowBottom ? getHairlineWidth() : 0);
            layers.add(layer);
        }
        LayerDrawable layerDrawable = new LayerDrawable(layers.toArray(new Drawable[0]));
        // Sides without a shadow are inset by 3dp, so the shadow stack stays clear of them.
        int emptySpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, EVAppController.getInstance().getResources().getDisplayMetrics());
        for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
            layerDrawable.setLayerInset(i, shadowLeft ? 0 : emptySpace, shadowTop ? 0 : emptySpace, shadowRight ? 0 : emptySpace, shadowBottom ? 0 : emptySpace);
        }
        return layerDrawable;
    }

    public static Drawable createGradientBackground(Context context) {
        // Fades from fully transparent at the top to opaque black at the bottom.
        int[] colors = {context.getResources().getColor(android.R.color.transparent), Color.parseColor("#000000")};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
