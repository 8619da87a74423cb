/*
 * Builds a fullscreen popup frame from a layout and lets callers swap their own view into the slot
 * held by a placeholder. The constructor inflates the layout into this LinearLayout and caches the
 * title, close button, placeholder and top border. The getters hand those views out so callers can
 * set text, listeners or visibility on them.
 */
package ro.dornevik.main.views.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class ICPopupWindowFullscreenView extends LinearLayout {

    private ICTextView titleView;
    private ICTextView closeButton;
    private RelativeLayout contentPlaceholder;
    private View topBorder;

    public ICPopupWindowFullscreenView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_window_fullscreen, this);

        this.titleView = (ICTextView) findViewById(R.id.popup_title);
        this.closeButton = (ICTextView) findViewById(R.id.popup_cancel_button);
        this.contentPlaceholder = (RelativeLayout) findViewById(R.id.content_placeholder);
        this.topBorder = findViewById(R.id.popup_top_border);
    }

    /**
     * Swaps the placeholder for contentView at the same child index, so it keeps its place among
     * its siblings. This works once per instance: after the swap the placeholder has no parent, so
     * a second call gets null from getParent(). contentView must not already have a parent, or
     * addView throws.
     */
    public void replaceContent(View contentView) {
        ViewGroup parentView = (ViewGroup) contentPlaceholder.getParent();
        int placeholderIndex = parentView.indexOfChild(contentPlaceholder);
        parentView.removeView(contentPlaceholder);
        parentView.addView(contentView, placeholderIndex);
    }

    public ICTextView getPopupCloseButton() {
        return closeButton;
    }

    public ICTextView getPopupTitle() {
        return titleView;
    }

    public View getPopupTopBorder() {
        return topBorder;
    }
}
