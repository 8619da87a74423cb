package ro.dornevik.main.views.left_menu;

import android.content.Context;
import android.util.TypedValue;

/**
 * Child row under an expanded group. It shows like a group item, indented by 20dp.
 */
public class EVLeftMenuChildView extends EVLeftMenuGroupItemView {

    public EVLeftMenuChildView(Context context) {
        super(context);

        int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // The padding is on this view, outside the row background, so selection marks only the
        // row itself.
        setPadding(indent, 0, 0, 0);
    }
}
