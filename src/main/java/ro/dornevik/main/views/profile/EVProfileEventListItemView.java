/*
 * Renders one event in a profile list as a padded, bordered card with a cover image, a name, an
 * upper-cased type label, a location row, a date row and a remove button, and wraps it in a
 * RecyclerView view holder. The constructor inflates the layout, sets the background and tints the
 * clock and place icons once. bind() then writes every per-event field and click handler. Taps are
 * forwarded to the EventItemListener passed with each bind.
 */
package ro.dornevik.main.views.profile;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.dates.MatchSchedule;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVProfileEventListItemView extends RelativeLayout {

    private RelativeLayout itemBackground;

    private ICSimpleDraweeView coverView;
    private ImageView dateImage;
    private ImageView locationImage;
    private ImageView removeButton;

    private ICTextView nameText;
    private ICTextView typeText;
    private ICTextView locationText;
    private ICTextView dateText;

    public EVProfileEventListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_event_list_item, this);

        itemBackground = (RelativeLayout) findViewById(R.id.item_background);

        ViewUtils.setBackgroundCompat(itemBackground,
                DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_memento_item_border_size),
                        context.getResources().getColor(R.color.ev_profile_mementos_item_border),
                        context.getResources().getColor(R.color.ev_profile_mementos_item_background)));

        // Padding is set after the background because setting a background drawable can replace a
        // view's padding with the drawable's own.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_profile_memento_item_padding);
        itemBackground.setPadding(padding, padding, padding, padding);

        coverView = (ICSimpleDraweeView) findViewById(R.id.cover);

        dateImage = (ImageView) findViewById(R.id.date_image);
        dateImage.setImageDrawable(DrawableTinter.tint(R.drawable.event_clock,
                context.getResources().getColor(R.color.ev_profile_mementos_item_details_icon)));

        locationImage = (ImageView) findViewById(R.id.location_image);
        locationImage.setImageDrawable(DrawableTinter.tint(R.drawable.place_contact_address,
                context.getResources().getColor(R.color.ev_profile_mementos_item_details_icon)));

        removeButton = (ImageView) findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);

        nameText = (ICTextView) findViewById(R.id.name);
        typeText = (ICTextView) findViewById(R.id.type);
        locationText = (ICTextView) findViewById(R.id.location_text);
        dateText = (ICTextView) findViewById(R.id.date_text);
    }

    /**
     * removable is read once per bind. Both listeners are replaced on every call, so a recycled
     * view only reports taps for the event it currently shows.
     */
    public void bind(final Event event, final AtomicBoolean removable, final EventItemListener listener) {

        if (removable.get()) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        itemBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick();
            }
        });

        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemoveClick();
            }
        });

        coverView.setImageURI(Uri.parse(event.getCoverUrl()));

        nameText.setText(event.getName());

        // toUpperCase() with no argument uses the device's default locale.
        typeText.setText(event.getEventTypeNameLabel().toUpperCase());

        // A host takes priority over a location: when both are present, the host name is shown.
        // When neither is present, the text keeps its old value, but the row is hidden just below.
        if (event.getHost() != null) {
            locationText.setText(event.getHost().getName());
        } else if (event.getLocation() != null) {
            locationText.setText(event.getLocation().getAddress());
        }
        // The location row shows only when there is a host or location; the date row is forced visible on every bind.
        int locationVisibility = (event.getHost() != null || event.getLocation() != null) ? VISIBLE : GONE;
        locationText.setVisibility(locationVisibility);
        locationImage.setVisibility(locationVisibility);

        // The date line comes from a MatchSchedule built from the start and end dates and is
        // formatted with this view's context.
        MatchSchedule schedule = new MatchSchedule(event.getStartDate(), event.getEndDate());
        dateText.setText(schedule.getTitle(this.getContext()));

        dateText.setVisibility(VISIBLE);
        dateImage.setVisibility(VISIBLE);
    }

    public static class EventItemViewHolder extends RecyclerView.ViewHolder {

        public EventItemViewHolder(Context context) {
            super(new EVProfileEventListItemView(context));
        }

        public EVProfileEventListItemView getItemView() {
            return (EVProfileEventListItemView) itemView;
        }
    }

    /**
     * Taps on the remove button and on the card background. The methods carry no event, so an
     * implementer must capture which event it bound.
     */
    public interface EventItemListener {
        public void onRemoveClick();

        public void onItemClick();
    }
}
