/*
 * Displays one zoomable gallery picture through Fresco in a PhotoDraweeView, with an optional
 * caption under it. newInstance sets the URL and caption directly on the fields, not in fragment
 * arguments. onSaveInstanceState saves both values and onCreate restores them, so a fragment the
 * system recreates with the empty constructor still knows its image. Once the final image is set,
 * the view is given the image's size so zooming matches the picture.
 */
package ro.dornevik.main.controllers.gallery;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import me.relex.photodraweeview.PhotoDraweeView;

import ro.dornevik.main.toolbox.ICTextView;

public class GalleryPictureFragment extends Fragment {

    private String imageUrl;
    private PhotoDraweeView photoView;
    private String caption;

    /**
     * Empty constructor the framework uses to recreate the fragment; the fields are then restored
     * in onCreate from the saved state.
     */
    public GalleryPictureFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a bundle containing "image_url" restores both fields, so a fresh fragment keeps the
        // values set by newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey("image_url")) {
            imageUrl = savedInstanceState.getString("image_url");
            caption = savedInstanceState.getString("caption_text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery_picture_page, container, false);
        photoView = (PhotoDraweeView) root.findViewById(R.id.image_container);
        ICTextView captionView = (ICTextView) root.findViewById(R.id.caption);
        // A null or empty caption hides the caption view entirely, so it takes no space under the
        // image.
        String caption = this.caption;
        if (caption == null || caption.isEmpty()) {
            captionView.setVisibility(View.GONE);
        }else {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(caption);
        }

        PipelineDraweeControllerBuilder cB = Fresco.newDraweeControllerBuilder();
        //setup the controller
        cB.setUri(Uri.parse(imageUrl));
        // Passing the view's current controller lets Fresco reuse it, not build a new one each
        // time the view is created.
        cB.setOldController(photoView.getController());
        cB.setControllerListener(new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // Without image info there is no size to report, so the view is left as it is.
                if (imageInfo == null) {
                    return;
                }
                // Tells the photo view the loaded image's pixel width and height so its zoom and
                // scaling match the picture.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        photoView.setController(cB.build());
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_url", imageUrl);
        outState.putString("caption_text", caption);
    }

    /**
     * Sets the fields straight on the new instance; they last through recreation only because
     * onSaveInstanceState stores them.
     */
    public static GalleryPictureFragment newInstance(String imageUrl, String caption) {
        GalleryPictureFragment fragment = new GalleryPictureFragment();
        fragment.imageUrl = imageUrl;
        fragment.caption = caption;
        return fragment;
    }

}
