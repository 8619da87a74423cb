package ro.dornevik.main.helpers.files;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Image loading through Fresco's pipeline, which caches in memory and on disk.
 */
public class ImageLoader2 {

    /**
     * Shows the image at uri in the view; a null uri clears it.
     */
    public static void loadImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void load(SimpleDraweeView view, Uri uri) {
        loadImage(view, uri);
    }

    /**
     * Starts downloading into the disk cache, so a later load of the same uri is served locally.
     */
    public static void prefetch(Uri uri) {
        if (uri != null) {
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
        }
    }
}
