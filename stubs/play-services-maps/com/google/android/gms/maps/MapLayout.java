package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The view of the map stand-in (GoogleMap): holds the shown info window, reports its size, and
 * turns a tap into a marker or map click and a drag into a camera pan. Its controls layer (a
 * RelativeLayout, as in the SDK's map view) holds the my-location button, tagged
 * "GoogleMapMyLocationButton", shown while my-location and its button are enabled.
 */
final class MapLayout extends FrameLayout {
    GoogleMap map;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;

    final ImageView myLocationButton;

    MapLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        RelativeLayout controls = new RelativeLayout(context);
        myLocationButton = new ImageView(context);
        myLocationButton.setTag("GoogleMapMyLocationButton");
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setVisibility(GONE);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    map.moveToMyLocation();
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button stays in the view's top-right corner whatever padding GoogleMap.setPadding
        // sets, whereas the SDK moves its controls inside the padding.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        controls.addView(myLocationButton, params);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null) {
            map.onSizeChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.layoutInfoWindow();
        }
    }

    /**
     * Only one-finger drags and taps are handled, and a second finger is ignored. Pinch,
     * double-tap and fling do nothing here, where the SDK's map view zooms or flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                    map.onPanStarted();
                }
                if (panning) {
                    map.onPan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    map.onPanEnded();
                } else {
                    map.onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    map.onPanEnded();
                }
                return true;
            default:
                return true;
        }
    }
}
