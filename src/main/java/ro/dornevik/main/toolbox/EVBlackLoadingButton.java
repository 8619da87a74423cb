/*
 * Builds a black card-style button that swaps its label for a white spinner while loading. Every
 * constructor ends in init, which inflates the layout into this frame, finds the label, spinner
 * and card, reads the text attribute and then colors the card from the enabled state. Loading
 * state lives only in the spinner's visibility: setIsLoading writes it and isLoading reads it
 * back.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.StyleableIds;

public class EVBlackLoadingButton extends FrameLayout {

    private ProgressBar progressBar;

    private ICTextView  textView;

    private CardView    cardView;

    public EVBlackLoadingButton(Context context) {
        this(context, null);
    }

    public EVBlackLoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EVBlackLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passes the light card style as the fallback style resource for the attribute lookup in
        // init.
        init(context, attrs, defStyleAttr, R.style.CardView_Light);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_button_black, this);

        textView = (ICTextView) findViewById(R.id.text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        cardView = (CardView) findViewById(R.id.card_view);

        // SRC_ATOP paints white over only the spinner drawable's opaque pixels, so the spinner
        // keeps its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        // Must come after the child lookups above because it touches the spinner and label; the
        // button starts with its text showing and clickable.
        setIsLoading(false);

        if (attrs != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.EVBlackLoadingButton, defStyleAttr, defStyleRes);
            final int N = arr.getIndexCount();
            for (int i = 0; i < N; i++) {
                int index = arr.getIndex(i);
                switch (index) {
                    // text attribute
                    case 0:
                        setText(arr.getText(index));
                        break;
                }
            }
            arr.recycle();
        }

        setFontColor(isEnabled());
    }

    /**
     * Sets the card background, not the text color: black when enabled and grey when disabled.
     */
    private void setFontColor(boolean enabled) {
        int cardColor = enabled ?  Color.parseColor("#000000") : Color.parseColor("#606060");

        cardView.setCardBackgroundColor(cardColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setFontColor(enabled);
    }

    public void setIsLoading(boolean isLoading) {
        progressBar.setVisibility( isLoading ?
                VISIBLE : INVISIBLE);
        textView.setVisibility( isLoading ?
                INVISIBLE : VISIBLE);
        // While loading, the view is not clickable, so its click listener does not fire.
        setClickable(!isLoading);
    }

    public boolean isLoading() {
        // Derives the state from the spinner's visibility, so it always matches what setIsLoading
        // last set.
        return progressBar.getVisibility() == VISIBLE;
    }

    public void setText(CharSequence text) {
        // The text must be non-null, since toString is called on it.
        textView.setText(text.toString());
    }

}
