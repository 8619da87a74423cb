package ro.dornevik.main.helpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Backgrounds built in code: bordered rectangles, soft shadows and rounded buttons. Every drawable
 * is a stack of layers where each layer's padding insets the layers above it, so a border is a
 * coloured layer padded by the border width with the fill on top.
 */
public class DrawableFactory {

    private static final int SHADOW_LAYERS = 6;

    private static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    // One device-independent pixel, at least one physical pixel
    private static int getHairlineWidth() {
        return Math.max(1, (int) dpToPx(1f));
    }

    private static ShapeDrawable createRect(int color, int left, int top, int right, int bottom) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(color);
        drawable.setPadding(left, top, right, bottom);
        return drawable;
    }

    /**
     * borderColor shows as a frame borderWidth px wide on all sides around fillColor.
     */
    public static Drawable createRectLayer(int borderWidth, int borderColor, int fillColor) {
        return new LayerDrawable(new Drawable[] {
                createRect(borderColor, borderWidth, borderWidth, borderWidth, borderWidth),
                createRect(fillColor, 0, 0, 0, 0)
        });
    }

    public static Drawable getBorderDrawable(int borderWidth, int borderColor, int fillColor) {
        return createRectLayer(borderWidth, borderColor, fillColor);
    }

    /**
     * A hairline border of borderColor around fillColor.
     */
    public static Drawable getBorderDrawable(int fillColor, int borderColor) {
        return createRectLayer(getHairlineWidth(), borderColor, fillColor);
    }

    public static Drawable createBorderedBackground(int fillColor, int borderColor) {
        return getBorderDrawable(fillColor, borderColor);
    }

    /**
     * Hairline borders on the left, right and bottom only, so rows stacked under each other share
     * one line between them.
     */
    public static Drawable getLeftRightBottomBorderDrawable(int fillColor, int borderColor) {
        int hairline = getHairlineWidth();
        return new LayerDrawable(new Drawable[] {
                createRect(borderColor, hairline, 0, hairline, hairline),
                createRect(fillColor, 0, 0, 0, 0)
        });
    }

    public static Drawable getLeftRightBorderDrawable(int fillColor, int borderColor) {
        int hairline = getHairlineWidth();
        return new LayerDrawable(new Drawable[] {
                createRect(borderColor, hairline, 0, hairline, 0),
                createRect(fillColor, 0, 0, 0, 0)
        });
    }

    /**
     * A soft shadow under the bottom edge, then a hairline border around fillColor.
     */
    public static Drawable getBorderAndShadowDrawable(int fillColor, int borderColor) {
        int hairline = getHairlineWidth();
        ArrayList<Drawable> layers = createShadowLayers(false, true);
        layers.add(createRect(borderColor, hairline, hairline, hairline, hairline));
        layers.add(createRect(fillColor, 0, 0, 0, 0));
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }

    public static Drawable getTopShadowDrawable(int fillColor) {
        return createShadowedFill(fillColor, true, false);
    }

    public static Drawable getBottomShadowDrawable(int fillColor) {
        return createShadowedFill(fillColor, false, true);
    }

    public static Drawable getTopBottomShadowDrawable(int fillColor) {
        return createShadowedFill(fillColor, true, true);
    }

    /**
     * The plain colour behind the notification cards.
     */
    public static Drawable getNotificationsBackground(int color) {
        return new ColorDrawable(color);
    }

    private static Drawable createShadowedFill(int fillColor, boolean top, boolean bottom) {
        ArrayList<Drawable> layers = createShadowLayers(top, bottom);
        layers.add(createRect(fillColor, 0, 0, 0, 0));
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }

    // Stacked layers, each a little darker and inset by a hairline on the shadowed edges, so the
    // shadow fades out away from the content.
    private static ArrayList<Drawable> createShadowLayers(boolean top, boolean bottom) {
        int hairline = getHairlineWidth();
        ArrayList<Drawable> layers = new ArrayList<>();
        for (int i = 0; i < SHADOW_LAYERS; i++) {
            int color = Color.argb((int) ((i + 1) * (16 / (float) SHADOW_LAYERS)), 0, 0, 0);
            layers.add(createRect(color, 0, top ? hairline : 0, 0, bottom ? hairline : 0));
        }
        return layers;
    }

    /**
     * Puts a circle of color behind the view with a faint shadow below it. The view is padded by
     * borderSize, so its content sits inside the circle with a ring of color around it.
     */
    public static void setCircleShadow(View view, int borderSize, int color) {
        int hairline = getHairlineWidth();
        ShapeDrawable shadow = new ShapeDrawable(new OvalShape());
        shadow.getPaint().setColor(Color.argb(40, 0, 0, 0));
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        LayerDrawable background = new LayerDrawable(new Drawable[] {shadow, circle});
        background.setLayerInset(1, hairline, 0, hairline, 2 * hairline);
        view.setBackground(background);
        view.setPadding(borderSize, borderSize, borderSize, borderSize);
    }

    /**
     * A rectangle of backgroundColor with a border of fillColor on the chosen sides and rounded
     * chosen corners. Without sides no border shows; without corners the rectangle is square.
     */
    public static class BackgroundBuilder {

        public enum Side {
            TOP, BOTTOM, LEFT, RIGHT
        }

        public enum Corner {
            TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
        }

        private final int backgroundColor;
        private int fillColor = Color.TRANSPARENT;
        private final EnumSet<Side> sides = EnumSet.noneOf(Side.class);
        private final EnumSet<Corner> corners = EnumSet.noneOf(Corner.class);

        public BackgroundBuilder(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public BackgroundBuilder setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public BackgroundBuilder addSide(Side side) {
            sides.add(side);
            return this;
        }

        public BackgroundBuilder setSide(Side side) {
            return addSide(side);
        }

        public BackgroundBuilder roundCorner(Corner corner) {
            corners.add(corner);
            return this;
        }

        public BackgroundBuilder addCorner(Corner corner) {
            return roundCorner(corner);
        }

        public BackgroundBuilder setCorner(Corner corner) {
            return roundCorner(corner);
        }

        public Drawable build() {
            int border = getHairlineWidth();
            float radius = dpToPx(5f);

            GradientDrawable outer = new GradientDrawable();
            outer.setColor(fillColor);
            outer.setCornerRadii(getRadii(radius));

            GradientDrawable inner = new GradientDrawable();
            inner.setColor(backgroundColor);
            inner.setCornerRadii(getRadii(Math.max(0f, radius - border)));

            LayerDrawable layers = new LayerDrawable(new Drawable[] {outer, inner});
            layers.setLayerInset(1,
                    sides.contains(Side.LEFT) ? border : 0,
                    sides.contains(Side.TOP) ? border : 0,
                    sides.contains(Side.RIGHT) ? border : 0,
                    sides.contains(Side.BOTTOM) ? border : 0);
            return layers;
        }

        // Radii in the order GradientDrawable reads them: top-left, top-right, bottom-right,
        // bottom-left, each as an x and y pair.
        private float[] getRadii(float radius) {
            float topLeft = corners.contains(Corner.TOP_LEFT) ? radius : 0f;
            float topRight = corners.contains(Corner.TOP_RIGHT) ? radius : 0f;
            float bottomRight = corners.contains(Corner.BOTTOM_RIGHT) ? radius : 0f;
            float bottomLeft = corners.contains(Corner.BOTTOM_LEFT) ? radius : 0f;
            return new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        }
    }
}
