/*
 * Binds the page's cover row, showing the cover image at the place's cover ratio together with the
 * place name, and reports taps on the image through the page listener.
 */
package ro.dornevik.main.destination;

import android.net.Uri;
import android.view.View;

import com.facebook.R;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

final class CoverViewHolder {

  final void bind(final Place2 place, final PageDestinationAdapter.Listener listener) {
    imageView.setAspectRatio(place.getCoverRatio());
    imageView.setImageURI(Uri.parse(place.getCoverUrl()));
    titleView.setText(place.getName());
    // A new listener replaces the old one on each bind, so a recycled cover row calls the listener
    // passed in this time.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onCoverClick();
      }
    });
  }

  CoverViewHolder(View view) {
    this.imageView = (ICSimpleDraweeView) view.findViewById(R.id.image);
    this.titleView = (ICTextView) view.findViewById(R.id.title);
    // The bottom-shadow background is set once per inflated view, built from the page background
    // color resource.
    ViewUtils.setBackgroundCompat(view, DrawableFactory
        .getBottomShadowDrawable(view.getResources()
            .getColor(com.dornevik.android.tablesoccer.R.color.destination_page_background)));
  }

  private ICSimpleDraweeView imageView;
  private ICTextView titleView;
}
