/*
 * EditText that always draws with a FontManager typeface, chosen by a font attribute or by
 * setFont. It also tracks the text watchers added through it so they can be removed together.
 * Every constructor reads the attributes and then applies the font; the setTypeface override
 * ignores its arguments and uses the stored style.
 */
package ro.dornevik.main.toolbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

import ro.dornevik.main.StyleableIds;

public class ICEditText extends EditText {


    /**
     * Kept when the font attribute is absent, because the lookup then returns -1 and the switch is
     * skipped.
     */
    private FontManager.FontStyle fontStyle = FontManager.FontStyle.ROBOTO_REGULAR;
    /**
     * Created lazily by the first addTextChangedListener and set back to null by
     * clearTextWatchers.
     */
    private ArrayList<TextWatcher> textWatchers = null;

    public ICEditText(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public ICEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public ICEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ICEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the font enum at index 2 of StyleableIds.ICTextView, then applies the resulting
     * typeface.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ICTextView, defStyleAttr, defStyleRes);

        try {
            int fontId = a.getInt(2, -1);
            if (fontId >= 0) {
                // Values 0 to 17 map in the order listed, for example 13 gives ROBOTO_MEDIUM. Any
                // value of 18 or more falls back to ROBOTO_REGULAR.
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
            // Recycled in finally so the TypedArray is returned even if reading it throws.
            a.recycle();
        }

        // The arguments are ignored by the override; this call only applies the fontStyle just
        // chosen.
        setTypeface(null, 0);
    }

    /**
     * Stores the style and reapplies it immediately through the overridden setTypeface.
     */
    public void setFont(FontManager.FontStyle font) {
        this.fontStyle = font;
        setTypeface(null, 0);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Records the watcher before handing it to TextView, so clearTextWatchers can later detach
        // exactly the watchers added through this method.
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            // Removes only the first occurrence, so a watcher added twice keeps one entry here.
            int i = textWatchers.indexOf(watcher);
            if (i >= 0) {
                textWatchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    /**
     * Calls super.removeTextChangedListener rather than this class's override, because the
     * override would remove entries from textWatchers during the for-each loop.
     */
    public void clearTextWatchers() {
        if (textWatchers != null) {
            for (TextWatcher w : textWatchers) {
                super.removeTextChangedListener(w);
            }

            textWatchers.clear();
            // Reset to null so the next addTextChangedListener creates a new list.
            textWatchers = null;
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In the layout editor (edit mode) nothing is applied, and the view keeps its default
        // typeface.
        if (!isInEditMode()) {
            // The single-argument form is used, so the style argument is dropped; weight and
            // italic come only from the chosen FontStyle.
            super.setTypeface(FontManager.getInstance().getTypeface(fontStyle));
        }
    }
}
