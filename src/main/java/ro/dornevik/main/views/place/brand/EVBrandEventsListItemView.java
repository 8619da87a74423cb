/*
 * Builds one event card for a horizontal brand list. The Context constructor inflates the card
 * layout, gives the whole card a striped background and keeps the cover image and four text views
 * (day, month, title, host) that calling code fills through the getters. The two AttributeSet
 * constructors only forward to the superclass, so every getter returns null on those instances.
 */
package ro.dornevik.main.views.place.brand;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.place.place_details.PlaceDrawables;

public class EVBrandEventsListItemView extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView dateMonth;
    private ICTextView dateDay;
    private ICTextView title;
    private ICTextView host;

    public EVBrandEventsListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_events_list_item_view, this);

        // The striped background is set on the card itself. It is built from the linked-profile
        // border dimension in pixels and two fixed hex colours.
        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border), Color.parseColor("#CACACA"),
                        Color.parseColor("#FFFFFF")));

        this.cover = this.findViewById(R.id.cover);
        this.dateDay = this.findViewById(R.id.date_day);
        this.dateMonth = this.findViewById(R.id.date_month);
        this.title = this.findViewById(R.id.title);
        this.host = this.findViewById(R.id.host);
    }

    public ICSimpleDraweeView getCover() {
        return cover;
    }

    public ICTextView getDateDay() {
        return dateDay;
    }

    public ICTextView getDateMonth() {
        return dateMonth;
    }

    public ICTextView getHost() {
        return host;
    }

    public ICTextView getTitle() {
        return title;
    }

    public EVBrandEventsListItemView(Context context, AttributeSet set) {
        super(context, set);
    }

    public EVBrandEventsListItemView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }
}
