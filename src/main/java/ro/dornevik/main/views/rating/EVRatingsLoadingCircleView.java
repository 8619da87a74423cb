/*
 * Shows a loading placeholder for the ratings section. It inflates a layout into this
 * RelativeLayout, gives it the section background and then adds a loading list item.
 */
package ro.dornevik.main.views.rating;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVRatingsLoadingCircleView extends RelativeLayout {

    public EVRatingsLoadingCircleView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ratings_loading_circle, this);

        ViewUtils.setBackgroundCompat(this , PlaceDrawables.createSectionBackground(getContext()));
        // Added after inflation, so it is the last child. With no layout params it uses the
        // RelativeLayout defaults.
        addView(new EVLoadingListItem(context));
    }
}
