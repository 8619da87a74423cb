/*
 * SimpleDraweeView that can take its image from a layout attribute and offers setActualImage
 * overloads that turn resource ids, strings and URI objects into a Uri for setImageURI. Attribute
 * reading runs in every constructor except the one that takes a hierarchy.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URI;

import ro.dornevik.main.StyleableIds;

public class ICSimpleDraweeView extends SimpleDraweeView {
    public ICSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ICSimpleDraweeView(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public ICSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public ICSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ICSimpleDraweeView, defStyleAttr, defStyleRes);

        try {
            // Index 0 is read both as a resource id and as a string, so one attribute can hold a
            // drawable, a string resource, or a literal URL.
            int resId = a.getResourceId(0, 0);
            String url = a.getString(0);

            if (resId != 0 || url != null) {
                // With no resource id the value is a literal string and is parsed as a URI.
                if (resId == 0) {
                    setActualImage(url);
                } else {
                    String resType = getResources().getResourceTypeName(resId);
                    if (resType != null) {
                        // A drawable resource is loaded through a res-scheme URI, and a string
                        // resource uses its resolved text as the URL; any other resource type
                        // leaves the view unchanged.
                        if (resType.compareTo("drawable") == 0) {
                            setActualImage(resId);
                        } else if (resType.compareTo("string") == 0) {
                            setActualImage(url);
                        }
                    }
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Forwards to the drawee's setAspectRatio, which sets the view's width-to-height ratio.
     */
    public void setViewAspectRatio(float aspectRatio) {
        setAspectRatio(aspectRatio);
    }

    public void setViewAspectRatio(double aspectRatio) {
        setAspectRatio((float) aspectRatio);
    }

    /**
     * Id 0 is ignored. Otherwise the URI has the res scheme and the numeric id as its path.
     */
    public void setActualImage(int resource) {
        if (resource == 0) {
            return;
        }
        Uri uri = (new Uri.Builder())
                .scheme("res")
                .path(String.valueOf(resource))
                .build();
        setImageURI(uri);
    }

    public void setActualImage(String url) {
        // A null string leaves the current image in place, whereas a null URI in the next overload
        // clears it.
        if (url == null) {
            return;
        }

        Uri uri = Uri.parse(url);
        setImageURI(uri);
    }

    public void setActualImage(URI url) {
        if (url == null) {
            // The cast picks the Uri overload of setImageURI, so null clears the image.
            setImageURI((Uri) null);
            return;
        }
        Uri uri = Uri.parse(url.toString());
        setImageURI(uri);
    }

    public void setActualImage(Uri uri) {
        setImageURI(uri);
    }
}
