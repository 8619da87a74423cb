/*
 * Shows a static map image for a venue, sized to the screen width, and forwards row taps to the
 * given listener.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.MapUrlBuilder;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class MapViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView image;

    public MapViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_contact_map, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        image = itemView.findViewById(com.facebook.R.id.image);
    }

    public void bind(Venue venue, View.OnClickListener listener) {
        itemView.setOnClickListener(listener);

        // With no venue the click listener is still set, but the image is not reloaded.
        if (venue != null) {
            TypedValue value1 = new TypedValue();
            // The true flag resolves references, so a ratio defined through another resource still
            // yields a float.
            itemView.getResources().getValue(R.dimen.ec_place_contact_map_ratio, value1, true);
            float ratio = value1.getFloat();
            int imageWidth = DeviceInfo.getInstance().getScreenWidth();
            // Height follows the ratio: a 1080 px screen with a ratio of 2 asks for a 1080 by 540
            // image, and the cast cuts off any fraction.
            int imageHeight = (int) (imageWidth / ratio);
            String url = MapUrlBuilder.build(imageWidth, imageHeight, venue.getLat(), venue.getLon());
            Uri uri = Uri.parse(url);
            image.setImageURI(uri);
        }
    }

}
