/*
 * Draws one feed entry as a board list row with a cover image, a name, a details line and, for
 * places, an open or closed indicator. The constructor inflates board_list_item, gives the wrapper
 * a bordered background and sets the remove icon once. bind reattaches the click handlers and
 * fills the views for whichever of Place2, Event or Offer the entry wraps. For those three types
 * every text view and the schedule row are set, so a reused view shows none of the previous
 * entry's values. The shared editing flag decides whether the remove button is shown and wired.
 */
package ro.dornevik.main.views.board;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.FeedEntry;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVBoardListItemView extends RelativeLayout {
    // Views
    private RelativeLayout itemWrapper;
    private ICTextView nameText;
    private ICTextView scheduleText;
    private ICTextView detailsText;
    private ICSimpleDraweeView coverImage;
    private ImageView scheduleIcon;
    private ImageView removeButton;

    /**********************
     * CONSTRUCTOR
     **********************/

    public EVBoardListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.board_list_item, this);

        itemWrapper = (RelativeLayout) findViewById(R.id.item_wrapper);
        ViewUtils.setBackgroundCompat(itemWrapper, DrawableFactory.createRectLayer(
                context.getResources().getDimensionPixelSize(R.dimen.ec_board_list_item_border_size),
                context.getResources().getColor(R.color.ev_board_border),
                context.getResources().getColor(R.color.ev_board_item_background)
        ));
        this.nameText = (ICTextView) findViewById(R.id.item_name);
        this.scheduleText = (ICTextView) findViewById(R.id.item_schedule);
        this.detailsText = (ICTextView) findViewById(R.id.item_details);
        this.coverImage = (ICSimpleDraweeView) findViewById(R.id.item_cover);
        this.scheduleIcon = (ImageView) findViewById(R.id.item_schedule_icon);
        this.removeButton = (ImageView) findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);
    }

    /**********************
     * PUBLIC METHODS
     **********************/

    public void bind(final ItemActionListener listener, FeedEntry entry, AtomicBoolean editing) {
        // Set item click
        itemWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick();
            }
        });

        // Set remove button
        if (editing.get()) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRemoveClick();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // Populate views based on item type
        if (entry.getItem() instanceof Place2) {
            nameText.setText(((Place2) entry.getItem()).getName());
            detailsText.setText(((Place2) entry.getItem()).getCategoryLabels());
            coverImage.setImageURI(Uri.parse(((Place2) entry.getItem()).getCoverUrl()));
            // getIsOpen() must not be null, since a switch on a null enum throws.
            switch (((Place2) entry.getItem()).getIsOpen()) {
                case OPEN:
                    // Open and closed use the same dot drawable, tinted with the now-open or
                    // now-closed color, and both show the label and the dot.
                    scheduleText.setText(getContext().getString(R.string.place_now_open_short_text));
                    Drawable dotGreen = DrawableTinter.getTintedDrawable(R.drawable.board_place_open_closed_dot,
                            getContext().getResources().getColor(R.color.ev_place_now_open));
                    scheduleIcon.setImageDrawable(dotGreen);
                    scheduleText.setVisibility(View.VISIBLE);
                    scheduleIcon.setVisibility(View.VISIBLE);
                    break;
                case CLOSED:
                    scheduleText.setText(getContext().getString(R.string.place_now_closed_short_text));
                    Drawable dotRed = DrawableTinter.getTintedDrawable(R.drawable.board_place_open_closed_dot,
                            getContext().getResources().getColor(R.color.ev_place_now_closed));
                    scheduleIcon.setImageDrawable(dotRed);
                    scheduleText.setVisibility(View.VISIBLE);
                    scheduleIcon.setVisibility(View.VISIBLE);
                    break;
                // With no schedule, the label and dot become INVISIBLE rather than GONE, so they
                // keep their space and the row layout does not shift.
                case NO_SCHEDULE:
                    scheduleText.setText("");
                    scheduleText.setVisibility(View.INVISIBLE);
                    scheduleIcon.setVisibility(View.INVISIBLE);
            }
        } else if (entry.getItem() instanceof Event) {
            nameText.setText(((Event) entry.getItem()).getName());
            detailsText.setText(((Event) entry.getItem()).getEventTypeNameLabel());
            coverImage.setImageURI(Uri.parse(((Event) entry.getItem()).getCoverUrl()));
            // Events and offers have no schedule, so the schedule row is cleared and hidden the
            // same way as for a place without one.
            scheduleText.setText("");
            scheduleText.setVisibility(View.INVISIBLE);
            scheduleIcon.setVisibility(View.INVISIBLE);
        } else if (entry.getItem() instanceof Offer) {
            nameText.setText(((Offer) entry.getItem()).getName());
            String details = ((Offer) entry.getItem()).getOfferTypeLabel();
            // Only the first character is upper-cased, so "discount" becomes "Discount"; a null or
            // empty label passes through unchanged.
            if (details != null && details.length() > 0) {
                details = details.substring(0, 1).toUpperCase() + details.substring(1);
            }
            detailsText.setText(details);
            coverImage.setImageURI(Uri.parse(((Offer) entry.getItem()).getPhotoUrl()));
            scheduleText.setText("");
            scheduleText.setVisibility(View.INVISIBLE);
            scheduleIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**********************
     * INTERFACES
     **********************/

    public interface ItemActionListener {
        /**
         * Fired when the row itself is tapped.
         */
        void onItemClick();

        /**
         * Fired from the remove button, which is only wired in edit mode.
         */
        void onRemoveClick();
    }
}
