/*
 * A title bar view that inflates a title layout into itself and hands out its title text view. The
 * constructor turns the theme's action bar size into pixels so setRightSidePadding can reserve
 * that width on the title's right side.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.facebook.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVActionBarTitleView extends LinearLayout {

    private ICTextView title;
    private int actionBarHeight;

    public EVActionBarTitleView(Context context) {
        super(context);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Needs actionBarSize to resolve to a dimension resource; 56dp at density 2.0 would give
        // 112px.
        actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(com.dornevik.android.tablesoccer.R.layout.action_bar_title_view, this);

        title = (ICTextView) findViewById(R.id.title);
    }

    public ICTextView getTitle() {
        return title;
    }

    public void setRightSidePadding(boolean rightSidePadding) {
        // Also sets left, top and bottom padding to zero either way; false clears all four sides.
        title.setPadding(0, 0, rightSidePadding ? actionBarHeight : 0, 0);
    }
}
