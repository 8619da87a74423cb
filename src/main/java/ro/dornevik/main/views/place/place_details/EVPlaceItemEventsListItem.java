/*
 * Event card for a place's horizontal list. The constructor inflates the layout, sets the striped
 * card background and finds the five child views. bind fills them from one Event: it loads the
 * cover through the image loader, splits the start date into a day and an upper-cased short month,
 * and picks the line under the title. Every field is overwritten on each call.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Card in the place's horizontal list of events: cover, start day and month, name and host, on the
 * brand events' item layout.
 */
public class EVPlaceItemEventsListItem extends RelativeLayout {

    private ICSimpleDraweeView cover;
    private ICTextView dateMonth;
    private ICTextView dateDay;
    private ICTextView title;
    private ICTextView host;

    public EVPlaceItemEventsListItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_brand_events_list_item_view, this);

        ViewUtils.setBackgroundCompat(this, PlaceDrawables.createStripedBackground
                (getContext().getResources().getDimensionPixelSize(R.dimen.ec_place_linked_profile_item_border),
                        getResources().getColor(R.color.ev_place_linked_profile_item_title),
                        getResources().getColor(R.color.ev_place_section_background)));

        this.cover = this.findViewById(R.id.cover);
        this.dateDay = this.findViewById(R.id.date_day);
        this.dateMonth = this.findViewById(R.id.date_month);
        this.title = this.findViewById(R.id.title);
        this.host = this.findViewById(R.id.host);
    }

    /**
     * The host's name takes precedence over the location's. The cover URL must be non-null, since
     * Uri.parse throws on a null string.
     */
    public void bind(Event event) {
        ImageLoader2.loadImage(this.cover, Uri.parse(event.getCoverUrl()));
        this.title.setText(event.getName());

        // A new DateHelper is built on each bind around the event's start date, and both date
        // texts come from it.
        DateHelper dates = new DateHelper(event.getStartDate());
        this.dateDay.setText(dates.getDayOfMonth());
        this.dateMonth.setText(dates.getShortMonthName().toUpperCase());

        // The host comes first, then the location, otherwise nothing. An event with both shows "@
        // " and the host's name. With neither, the line is cleared so a reused card keeps no old
        // text.
        if (event.getHost() != null) {
            this.host.setText("@ " + event.getHost().getName());
        } else if (event.getLocation() != null) {
            this.host.setText("@ " + event.getLocation().getName());
        } else {
            this.host.setText(null);
        }
    }
}
