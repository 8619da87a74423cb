/*
 * Binds a YouTube section row. The thumbnail URL derived from the section URL is loaded into the
 * image, and a tap passes the extracted video id to the page listener. The play icon and the
 * overlay color are set up once in the constructor because they do not depend on the video.
 */
package ro.dornevik.main.destination;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.R;

import ro.dornevik.main.model.ProfileSection;
import ro.dornevik.main.helpers.ColorUtils;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;

final class VideoViewHolder {

  final void bind(final ProfileSection section, final PageDestinationAdapter.Listener listener) {
    Uri uri = Uri.parse(YoutubeUtils.getThumbnailUrl(section.getUrl()));
    imageView.setImageURI(uri);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The id is extracted only at tap time, from the section bound most recently to this
        // holder.
        listener.onVideoClick(YoutubeUtils.extractYoutubeId(section.getUrl()));
      }
    });
  }

  VideoViewHolder(View itemView) {
    ICSimpleDraweeView imageView = (ICSimpleDraweeView) itemView.findViewById(R.id.image);
    this.imageView = imageView;
    ImageView playButton =
        (ImageView) itemView.findViewById(com.dornevik.android.tablesoccer.R.id.play_button);
    Drawable playIcon = DrawableTinter.getTintedDrawable(
        com.dornevik.android.tablesoccer.R.drawable.play_video_icon,
        Color.parseColor("#FFFFFF"));
    playButton.setImageDrawable(playIcon);
    // The overlay color is built with ColorUtils.withAlpha from 120 and a fixed color, once per
    // inflated view.
    itemView.findViewById(com.dornevik.android.tablesoccer.R.id.overlay)
        .setBackgroundColor(ColorUtils.withAlpha(120, Color.parseColor("#000000")));
  }

  private ICSimpleDraweeView imageView;
}
