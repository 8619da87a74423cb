package ro.dornevik.main;

import com.dornevik.android.tablesoccer.R;

/**
 * The attribute sets the custom views read with obtainStyledAttributes, declared in
 * res/values/attrs.xml. Each view reads its set by index, in the order declared there.
 */
public final class StyleableIds {
    /** 0 max drawable height, 1 max drawable width, 2 font (ICEditText reads only the font). */
    public static final int[] ICTextView = R.styleable.ICTextView;
    /** 0 a drawable, a string resource or a URL. */
    public static final int[] ICSimpleDraweeView = R.styleable.ICSimpleDraweeView;
    /** 0 orientation, 1 background, 2 centered, 3 fill colour, 4 page colour, 5 radius, 6 snap,
     *  7 stroke colour, 8 stroke width. */
    public static final int[] ICCircleIndicator = R.styleable.ICCircleIndicator;
    /** 0 ellipsize, 1 hint, 2 IME options, 3 input type, 4 lines. */
    public static final int[] EVFormTextField = R.styleable.EVFormTextField;
    /** 0 text. */
    public static final int[] EVButtonPredominantColorBorder = R.styleable.EVButtonPredominantColorBorder;
    /** 0 text. */
    public static final int[] EVBlackLoadingButton = R.styleable.EVBlackLoadingButton;

    private StyleableIds() {
    }
}
