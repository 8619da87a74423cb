package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small view and window helpers shared by screens, popups and list cells.
 */
public class ViewUtils {

    public static void setBackgroundCompat(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void setBackground(View view, Drawable background) {
        setBackgroundCompat(view, background);
    }

    /**
     * Meant to be called from inside onGlobalLayout, so a listener runs only once.
     */
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Stretches a dialog's window over the whole screen. Call it once the dialog is shown, since
     * showing resets the window size.
     */
    public static void setFullscreen(Window window) {
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Reads the EXIF block of a picked or captured image, e.g. its orientation tag.
     */
    public static ExifInterface readExif(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return new ExifInterface(input);
        } finally {
            input.close();
        }
    }

    public static void translateView(View view, int translationY) {
        view.setTranslationY(translationY);
    }

    /**
     * From Lollipop on, small notification icons must be white silhouettes, so those versions get
     * the second resource.
     */
    public static int selectForLollipop(int defaultResId, int lollipopResId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? lollipopResId : defaultResId;
    }
}
