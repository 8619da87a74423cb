/*
 * TextView that applies a FontManager typeface chosen by attribute or setFont, and can cap the
 * size of its compound drawables. The caps come from attributes or setters. They are applied
 * whenever drawables are set or a cap changes, shrinking each drawable's bounds while keeping its
 * aspect ratio. The font setup is the same as in ICEditText.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.dornevik.main.StyleableIds;

public class ICTextView extends TextView {
    private FontManager.FontStyle fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
    /**
     * A cap in pixels; -1 or any value of 0 or less disables it. Read from styleable index 1,
     * while the height cap comes from index 0.
     */
    private int maxDrawableWidth;
    private int maxDrawableHeight;

    public ICTextView(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public ICTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public ICTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ICTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ICTextView, defStyleAttr, defStyleRes);

        try {
            maxDrawableWidth = a.getDimensionPixelSize(1, -1);
            maxDrawableHeight = a.getDimensionPixelSize(0, -1);

            int fontId = a.getInt(2, -1);
            if (fontId >= 0) {
                switch (fontId) {
                    case 0:
                        fontStyle = FontManager.FontStyle.ROBOTO_BLACK;
                        break;
                    case 1:
                        fontStyle = FontManager.FontStyle.ROBOTO_BLACK_ITALIC;
                        break;
                    case 2:
                        fontStyle = FontManager.FontStyle.ROBOTO_BOLD;
                        break;
                    case 3:
                        fontStyle = FontManager.FontStyle.ROBOTO_BOLD_ITALIC;
                        break;
                    case 4:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_BOLD;
                        break;
                    case 5:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_BOLD_ITALIC;
                        break;
                    case 6:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_ITALIC;
                        break;
                    case 7:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_LIGHT;
                        break;
                    case 8:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_LIGHT_ITALIC;
                        break;
                    case 9:
                        fontStyle = FontManager.FontStyle.ROBOTO_CONDENSED_REGULAR;
                        break;
                    case 10:
                        fontStyle = FontManager.FontStyle.ROBOTO_ITALIC;
                        break;
                    case 11:
                        fontStyle = FontManager.FontStyle.ROBOTO_LIGHT;
                        break;
                    case 12:
                        fontStyle = FontManager.FontStyle.ROBOTO_LIGHT_ITALIC;
                        break;
                    case 13:
                        fontStyle = FontManager.FontStyle.ROBOTO_MEDIUM;
                        break;
                    case 14:
                        fontStyle = FontManager.FontStyle.ROBOTO_MEDIUM_ITALIC;
                        break;
                    case 15:
                        fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
                        break;
                    case 16:
                        fontStyle = FontManager.FontStyle.ROBOTO_THIN;
                        break;
                    case 17:
                        fontStyle = FontManager.FontStyle.ROBOTO_THIN_ITALIC;
                        break;
                    default:
                        fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
                }
            }
        } finally {
            a.recycle();
        }

        // Caps drawables given in the layout, which TextView has already placed by the time these
        // attributes are read.
        if (maxDrawableWidth > 0 || maxDrawableHeight > 0) {
            constrainCompoundDrawables();
        }

        setTypeface(null, 0);
    }

    /**
     * Setting a non-positive height while the width cap is also non-positive skips constraining,
     * so bounds already shrunk stay at their shrunk size.
     */
    public void setCompoundDrawableHeight(int height) {
        maxDrawableHeight = height;
        if (maxDrawableWidth > 0 || maxDrawableHeight > 0) {
            constrainCompoundDrawables();
        }
    }

    public void setCompoundDrawableWidth(int width) {
        maxDrawableWidth = width;
        if (maxDrawableWidth > 0 || maxDrawableHeight > 0) {
            constrainCompoundDrawables();
        }
    }

    /**
     * Drawables with empty bounds receive their intrinsic size before being handed to TextView, so
     * they have a real size to draw and to scale.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        ensureDrawableBounds(left);
        ensureDrawableBounds(top);
        ensureDrawableBounds(right);
        ensureDrawableBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);

        if (maxDrawableWidth > 0 || maxDrawableHeight > 0) {
            constrainCompoundDrawables();
        }
    }

    public void setFont(FontManager.FontStyle font) {
        this.fontStyle = font;
        setTypeface(null, 0);
    }

    /**
     * Scales each drawable down while keeping its ratio. The width cap is applied first, then the
     * height cap. Example: bounds 100×50 with caps 40 and 10 give ratio 0.5; width 40 makes height
     * 20, then height 10 makes width 20, so the result is 20×10. Drawables are only ever shrunk,
     * never enlarged.
     */
    private void constrainCompoundDrawables() {
        Drawable[] allDrawables = getCompoundDrawables();
        for (Drawable currentDrawable : allDrawables) {
            if (currentDrawable != null) {
                // The Rect from getBounds may be the drawable's own bounds, so its right and
                // bottom are edited and then written back with setBounds.
                Rect bounds = currentDrawable.getBounds();

                float width = bounds.width();
                float height = bounds.height();

                float ratio = height / width;

                if (maxDrawableWidth > 0 && width > maxDrawableWidth) {
                    width = maxDrawableWidth;
                    height = width * ratio;
                }

                if (maxDrawableHeight > 0 && height > maxDrawableHeight) {
                    height = maxDrawableHeight;
                    width = height / ratio;
                }

                // Keeps the left and top edges and moves right and bottom to the rounded new size.
                bounds.right = bounds.left + Math.round(width);
                bounds.bottom = bounds.top + Math.round(height);

                currentDrawable.setBounds(bounds);
            }
        }
        // Calls super so the override, which would call this method again, is bypassed; it
        // re-applies the drawables with their new bounds.
        super.setCompoundDrawables(
                allDrawables[0],
                allDrawables[1],
                allDrawables[2],
                allDrawables[3]);
    }

    private void ensureDrawableBounds(Drawable d) {
        if (d == null) return;

        Rect bounds = d.getBounds();
        // Only fully empty bounds are replaced; a drawable with explicit bounds keeps them.
        if (bounds == null || (bounds.height() == 0 && bounds.width() == 0)) {
            bounds = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.setBounds(bounds);
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In edit mode the default typeface stays. The single-argument call drops the style, so
        // weight and italic come only from fontStyle.
        if (!isInEditMode()) {
            super.setTypeface(FontManager.getInstance().getTypeface(fontStyle));
        }
    }
}
