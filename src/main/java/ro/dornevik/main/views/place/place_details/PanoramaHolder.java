/*
 * Shows a single panorama image in a section card; the whole row is clickable and reports taps to
 * the listener passed to bind.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;

public class PanoramaHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView panoramaImage;

    public PanoramaHolder(Context c, ViewGroup parent) {
        super(LayoutInflater.from(c).inflate(R.layout.fragment_place_item_details_panorama, parent, false));

        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(itemView.getContext()));
        panoramaImage = (SimpleDraweeView) itemView.findViewById(R.id.panorama_image);
    }

    /**
     * The path is parsed as a Uri and loaded through ImageLoader2; the click listener is replaced
     * on each bind, so a recycled row reports to the current caller.
     */
    public void bind(String imagePath, final View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        Uri uri = Uri.parse(imagePath);
        ImageLoader2.loadImage(panoramaImage, uri);
    }
}
