package ro.dornevik.main.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ro.dornevik.main.EVAppController;

/**
 * Recolours the app's single-colour icons. Resources are loaded through the application, so these
 * work from any thread that may touch resources and need no context from the caller.
 */
public class DrawableTinter {

    /**
     * A fresh, mutated copy of the drawable, so tinting it leaves other users of the same resource
     * untouched. Its bounds are set to the intrinsic size, which setCompoundDrawables needs.
     */
    public static Drawable getTintedDrawable(int drawableResId, int color) {
        Drawable drawable = ContextCompat.getDrawable(EVAppController.getInstance(), drawableResId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return tint(drawable, color);
    }

    public static Drawable tint(int drawableResId, int color) {
        return getTintedDrawable(drawableResId, color);
    }

    public static Drawable tintDrawable(int drawableResId, int color) {
        return getTintedDrawable(drawableResId, color);
    }

    public static Drawable tintedDrawable(int drawableResId, int color) {
        return getTintedDrawable(drawableResId, color);
    }

    /**
     * Tints the given drawable in place and returns it. Every opaque pixel takes the colour.
     */
    public static Drawable tint(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public static void tint(View view, int color) {
        tintBackground(view, color);
    }

    /**
     * Views without a background are left as they are.
     */
    public static void tintBackground(View view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
            tint(background.mutate(), color);
        }
    }

    public static void tintTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public static void applyTint(TextView textView, int color) {
        tintTextColor(textView, color);
    }

    /**
     * Colours as sent by the server, with or without the leading '#'. An empty or malformed value
     * gives transparent.
     */
    public static int parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return Color.TRANSPARENT;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * The tinted drawable drawn into a bitmap of its intrinsic size, e.g. for map markers.
     */
    public static Bitmap createTintedBitmap(int drawableResId, int color) {
        return toBitmap(getTintedDrawable(drawableResId, color));
    }

    /**
     * Draws the overlay over the background, both centred, into a bitmap as large as the larger
     * of the two.
     */
    public static Bitmap combineToBitmap(Drawable background, Drawable overlay) {
        int width = Math.max(background.getIntrinsicWidth(), overlay.getIntrinsicWidth());
        int height = Math.max(background.getIntrinsicHeight(), overlay.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawCentered(canvas, background, width, height);
        drawCentered(canvas, overlay, width, height);
        return bitmap;
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, int width, int height) {
        // Drawables without an intrinsic size (plain colours and shapes) fill the whole bitmap.
        int drawableWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int drawableHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        int left = (width - drawableWidth) / 2;
        int top = (height - drawableHeight) / 2;
        drawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
        drawable.draw(canvas);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
