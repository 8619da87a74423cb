package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Blurred backgrounds for popups, made from a capture of the screen beneath them. The blur weighs
 * neighbours by a triangle (a pixel at distance d counts radius + 1 - d times), applied along rows
 * and then along columns.
 */
public class StackBlur {

    /**
     * The bitmap is scaled down by downscale first, which keeps the blur cheap and widens it, then
     * blurred and covered with filterColor. Without a bitmap only the filter colour remains.
     */
    public static Drawable createBlurredDrawable(Context context, Bitmap source, int radius, float downscale, int filterColor) {
        ColorDrawable filter = new ColorDrawable(filterColor);
        if (source == null) {
            return filter;
        }
        int width = Math.max(1, Math.round(source.getWidth() / downscale));
        int height = Math.max(1, Math.round(source.getHeight() / downscale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap blurred = blur(scaled, radius);
        return new LayerDrawable(new Drawable[] {new BitmapDrawable(context.getResources(), blurred), filter});
    }

    private static Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            // Rows into the buffer, then columns back into pixels.
            blurPass(pixels, buffer, width, height, 1, width, radius);
            blurPass(buffer, pixels, height, width, width, 1, radius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blurs `lines` lines of `length` pixels each. step is the distance between neighbours on a
     * line, lineStep the distance between the starts of two lines. Edges repeat their last pixel.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int divisor = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int d = -radius; d <= radius; d++) {
                    int index = Math.min(length - 1, Math.max(0, i + d));
                    int pixel = in[start + index * step];
                    int weight = radius + 1 - Math.abs(d);
                    a += (long) ((pixel >>> 24) & 0xFF) * weight;
                    r += (long) ((pixel >> 16) & 0xFF) * weight;
                    g += (long) ((pixel >> 8) & 0xFF) * weight;
                    b += (long) (pixel & 0xFF) * weight;
                }
                out[start + i * step] = (int) ((a / divisor) << 24 | (r / divisor) << 16 | (g / divisor) << 8 | (b / divisor));
            }
        }
    }
}
