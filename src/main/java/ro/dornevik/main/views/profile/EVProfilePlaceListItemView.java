/*
 * List row for one place in a profile's RecyclerView. A PlaceItemViewHolder creates one row view
 * per holder. bind is then called on that view with a listener for the two clicks, the place, and
 * an AtomicBoolean saying whether rows may be removed. The constructor sets the parts that never
 * change: the framed background with its padding, the tinted address icon and the remove icon.
 * bind sets everything that depends on the place. Clicks are not handled here; both are passed on
 * to the listener with no arguments.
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

import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * List row for one place: cover, name, upper-cased category label and address. The remove button
 * shows only when removable.
 */
public class EVProfilePlaceListItemView extends RelativeLayout {

    private RelativeLayout itemBackground;

    private ICSimpleDraweeView coverView;
    private ImageView locationImage;
    private ImageView removeButton;

    private ICTextView nameText;
    private ICTextView typeText;
    private ICTextView locationText;

    public EVProfilePlaceListItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_place_list_item, this);

        // The inner item_background, not this outer view, carries the frame, the padding and the
        // row click.
        itemBackground = (RelativeLayout) findViewById(R.id.item_background);

        ViewUtils.setBackgroundCompat(itemBackground,
                DrawableFactory.createRectLayer(context.getResources().getDimensionPixelSize(R.dimen.ec_profile_memento_item_border_size),
                        context.getResources().getColor(R.color.ev_profile_mementos_item_border),
                        context.getResources().getColor(R.color.ev_profile_mementos_item_background)));

        // Padding is applied after the background, because setting a background drawable can
        // replace the view's padding with the drawable's.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ec_profile_memento_item_padding);
        itemBackground.setPadding(padding, padding, padding, padding);

        coverView = (ICSimpleDraweeView) findViewById(R.id.cover);

        // The address icon is tinted only once, here; bind only switches its visibility together
        // with the address text.
        locationImage = (ImageView) findViewById(R.id.location_image);
        locationImage.setImageDrawable(DrawableTinter.tint(R.drawable.place_contact_address,
                context.getResources().getColor(R.color.ev_profile_mementos_item_details_icon)));

        removeButton = (ImageView) findViewById(R.id.remove_button);
        removeButton.setImageResource(R.drawable.board_delete_icon);

        nameText = (ICTextView) findViewById(R.id.name);
        typeText = (ICTextView) findViewById(R.id.type);
        locationText = (ICTextView) findViewById(R.id.location_text);
    }

    /**
     * Called on recycled rows. Remove button visibility, both click listeners and the address row
     * are set on every call, and removable is read only once.
     */
    public void bind(final PlaceItemListener listener, final Place2 place, final AtomicBoolean removable) {

        // The flag is read here and not stored, so a change to it reaches a row only when that row
        // is bound again.
        if (removable.get()) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // Each bind replaces the listeners from the row's previous place, so clicks always go to
        // the listener passed last.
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

        // The place must have a cover URL, since Uri.parse throws on null.
        coverView.setImageURI(Uri.parse(place.getCoverUrl()));

        nameText.setText(place.getName());

        // toUpperCase() uses the device's default locale, so a label such as "Bar" shows as "BAR".
        typeText.setText(place.getCategoryLabels().toUpperCase());

        // A place without a location hides the address row.
        if (place.getLocation() != null) {
            locationText.setText(place.getLocation().getAddress());
            locationText.setVisibility(VISIBLE);
            locationImage.setVisibility(VISIBLE);
        } else {
            locationText.setVisibility(GONE);
            locationImage.setVisibility(GONE);
        }
    }

    /**
     * The holder's item view is always a new EVProfilePlaceListItemView, which is why getItemView
     * can cast it without a check.
     */
    public static class PlaceItemViewHolder extends RecyclerView.ViewHolder {

        public PlaceItemViewHolder(Context context) {
            super(new EVProfilePlaceListItemView(context));
        }

        public EVProfilePlaceListItemView getItemView() {
            return (EVProfilePlaceListItemView) itemView;
        }
    }

    /**
     * The callbacks carry no place or position, so anything that identifies the row must live in
     * the listener passed to bind.
     */
    public interface PlaceItemListener {
        public void onRemoveClick();

        public void onItemClick();
    }
}
