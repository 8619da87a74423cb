// Stands in for PhotoDraweeView (me.relex.photodraweeview), which no registry serves: a Fresco
// image view that shows the picture and lets the user zoom it with two fingers or a double tap,
// and move the zoomed picture about.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Zooms through a matrix applied in onDraw, with the scale held between 1 and 3. Unlike the
 * library, a double tap here jumps straight between 1 and 3, with no middle step, no animation and
 * no fling. The zoomed picture is also kept inside the view's own bounds rather than the bounds of
 * the drawn image.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private int imageWidth;
    private int imageHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    zoomBy(1f / scale, e.getX(), e.getY());
                } else {
                    zoomBy(MAX_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                translateX -= distanceX;
                translateY -= distanceY;
                applyZoom();
                return true;
            }
        });
    }

    /** Takes the loaded picture's size; the view starts unzoomed on it. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        scale = 1f;
        translateX = 0;
        translateY = 0;
        applyZoom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float applied = newScale / scale;
        // Keeps the point under the focus where it is.
        translateX = focusX - (focusX - translateX) * applied;
        translateY = focusY - (focusY - translateY) * applied;
        scale = newScale;
        applyZoom();
    }

    /** Keeps the zoomed picture covering the view, and redraws. */
    private void applyZoom() {
        float width = getWidth();
        float height = getHeight();
        translateX = Math.min(0, Math.max(width - width * scale, translateX));
        translateY = Math.min(0, Math.max(height - height * scale, translateY));
        zoom.setScale(scale, scale);
        zoom.postTranslate(translateX, translateY);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
