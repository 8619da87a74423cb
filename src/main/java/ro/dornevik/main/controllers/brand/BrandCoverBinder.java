/*
 * Fills a brand cover row by reusing or creating an EVBrandCoverView. It attaches the caller's
 * click listener to the cover image and loads the place's cover and logo URLs into the two images
 * through ImageLoader2.
 */
package ro.dornevik.main.controllers.brand;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.views.place.brand.EVBrandCoverView;

public class BrandCoverBinder {

    /**
     * item must be a Place2. A non-null view must be an EVBrandCoverView, because it is cast
     * before the null check; the new view is created only when none is given.
     */
    public View bindCover(View view,
                          Object item,
                          final Context context,
                          View.OnClickListener listener) {
        Place2 place = (Place2) item;

        EVBrandCoverView title = (EVBrandCoverView) view;

        if (view == null) {
            title = new EVBrandCoverView(context);
        }

        title.getCover().setOnClickListener(listener);

        Uri uri = Uri.parse(place.getCoverUrl());
        ImageLoader2.loadImage(title.getCover(), uri);

        Uri logoUri = Uri.parse(place.getLogoUrl());
        ImageLoader2.loadImage(title.getLogo(), logoUri);

        return title;
    }
}
