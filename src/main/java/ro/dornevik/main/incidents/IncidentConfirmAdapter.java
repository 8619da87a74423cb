/*
 * Shows a confirmation list for a new incident: an address row with a static map image, then the
 * summary text, then one row per attached image thumbnail. getItemViewType turns a position into
 * type 0, 1 or 2, onCreateViewHolder builds a holder for that type, and onBindViewHolder picks the
 * bind call by holder class. These three methods must agree on the same numbering, and image rows
 * are offset by the two fixed rows.
 */
package ro.dornevik.main.incidents;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import ro.dornevik.main.helpers.MapUrlBuilder;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class IncidentConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final EVIncidentNewItem newItem;
    private final Context context;

    public IncidentConfirmAdapter(EVIncidentNewItem newItem, Context context) {
        this.newItem = newItem;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // There are two fixed rows (address and description) plus one per image, so three images
        // give 5 rows and no images give just the 2 fixed rows.
        return newItem.getImages().size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddressViewHolder) {
            ((AddressViewHolder) holder).bind(newItem);
        } else if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bind(newItem);
        } else if (holder instanceof ImageViewHolder) {
            // Image rows start at position 2, so position 2 reads image index 0 and position 4
            // reads index 2. The cast throws a ClassCastException if an element is not an
            // EVCreateItemImage.
            EVCreateItemImage image = (EVCreateItemImage) newItem.getImages().get(position - 2);
            ((ImageViewHolder) holder).bind(image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gives an image row and type 0 gives the address row. Type 1, and any other value,
        // falls through to the description row.
        if (viewType == 2) {
            return new ImageViewHolder(LayoutInflater.from(context), parent);
        } else if (viewType == 0) {
            return new AddressViewHolder(LayoutInflater.from(context), parent);
        } else {
            return new DescriptionViewHolder(LayoutInflater.from(context), parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the address and position 1 is the description. Every position from 2 on is
        // an image.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        return 2;
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView imageView;

        public ImageViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_confirm_image, parent, false));

            imageView = itemView.findViewById(R.id.image);
        }

        public void bind(EVCreateItemImage image) {
            // Shows the image's thumbnail URI rather than a full-size image.
            imageView.setImageURI(image.getThumbnailUri());
        }
    }

    private static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        private ICTextView descriptionText;

        public DescriptionViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_confirm_description, parent, false));

            descriptionText = itemView.findViewById(R.id.text);
        }

        public void bind(EVIncidentNewItem newItem) {
            descriptionText.setText(newItem.getSummary());
        }
    }

    private static class AddressViewHolder extends RecyclerView.ViewHolder {

        private ICSimpleDraweeView mapImage;
        private ICTextView addressText;

        public AddressViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(com.dornevik.android.tablesoccer.R.layout.fragment_incident_new_confirm_address, parent, false));

            mapImage = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.map_drawee);
            addressText = itemView.findViewById(com.dornevik.android.tablesoccer.R.id.address);
        }

        public void bind(EVIncidentNewItem newItem) {
            // The map size is always 640x320. The scale parameter goes from 1 to 2 only when
            // DeviceInfo reports a screen width above 640, so a 1080-wide screen requests scale=2
            // and a 480-wide one requests scale=1.
            int width = 640;
            int height = 320;
            int scaleMultiplier = 1;
            if (DeviceInfo.getInstance().getScreenWidth() > 640) {
                scaleMultiplier = 2;
            }

            // For example, this appends
            // "&center=44.4,26.1&zoom=18&size=640x320&maptype=roadmap&scale=2" to the builder's
            // start.
            String url = MapUrlBuilder.newBuilder()
                    .append("&center=").append(newItem.getLocation().latitude).append(",").append(newItem.getLocation().longitude)
                    .append("&zoom=").append(18)
                    .append("&size=").append(width).append("x").append(height)
                    .append("&maptype=").append("roadmap")
                    .append("&scale=").append(scaleMultiplier)
                    .toString();

            // The built string is parsed as a URI and handed to the drawee to load. The address
            // text comes straight from the new item.
            mapImage.setImageURI(Uri.parse(url));
            addressText.setText(newItem.getAddress());
        }
    }
}
