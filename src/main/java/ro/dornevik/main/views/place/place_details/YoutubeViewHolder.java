/*
 * Shows a place's video as a thumbnail with a dark overlay and a white play icon. The overlay and
 * the icon are set once in the constructor. bind only swaps the thumbnail, which it derives from
 * the place's video URL, and sends taps on the thumbnail area to the listener's more callback
 * rather than opening the URL itself.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.place.adapters.PlaceDetailsAdapter;
import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

public class YoutubeViewHolder extends RecyclerView.ViewHolder {

    private ICSimpleDraweeView thumbnail;
    private RelativeLayout thumbnailWrapper;

    public YoutubeViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_youtube, parent, false));
        ViewUtils.setBackgroundCompat(itemView, PlaceDrawables.createSectionBackground(context));
        thumbnail = itemView.findViewById(R.id.youtube_thumbnail_view);
        thumbnailWrapper = itemView.findViewById(R.id.youtube_thumbnail_view_wrapper);

        int overlayColor = Color.parseColor("#000000");
        // The overlay is black with 120 passed as the alpha, which dims the thumbnail so the white
        // play icon stands out.
        overlayColor = ColorUtils.withAlpha(120, overlayColor);
        itemView.findViewById(R.id.youtube_overlay).setBackgroundColor(overlayColor);

        ImageView playIcon = itemView.findViewById(R.id.youtube_play_icon);
        playIcon.setImageDrawable(DrawableTinter.tint(R.drawable.play_video_icon, Color.parseColor("#FFFFFF")));
    }

    public void bind(final Place2 place, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        // A new thumbnail URL is set on each bind, so a recycled holder shows the current place's
        // video.
        thumbnail.setImageURI(Uri.parse(YoutubeUtils.getThumbnailUrl(place.getVideoUrl())));
        thumbnailWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick();
            }
        });
    }
}
