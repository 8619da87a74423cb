package ro.dornevik.main.helpers;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeHelper {

    /**
     * Width in pixels; views not laid out yet keep it for their first layout.
     */
    public static void setLayoutWidth(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = (int) width;
        view.setLayoutParams(params);
    }
}
