/*
 * Shows a full-screen popup over a blurred snapshot of the activity window, wrapping the caller's
 * view in ICPopupWindowFullscreenView with an optional title bar and a close button. All the work
 * happens in the constructor, which ends by showing the popup, so creating an instance displays it
 * at once.
 */
package ro.dornevik.main.toolbox.d;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.StackBlur;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.views.popups.ICPopupWindowFullscreenView;

public class FullscreenPopup extends PopupWindow {

	/**
	 * Y position of the last ACTION_DOWN, kept between touch events so that the matching ACTION_UP
	 * can be compared against it.
	 */
	float touchDownY;

	public FullscreenPopup(View view, View parent, Activity activity, String title) {
		super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        Context context = activity.getApplicationContext();
		final ICPopupWindowFullscreenView view1 = new ICPopupWindowFullscreenView(context);
		view1.replaceContent(view);
		this.setContentView(view1);
		if(title == null) {
			view1.getPopupTitle().setVisibility(View.GONE);
			view1.getPopupTopBorder().setVisibility(View.GONE);
		} else {
			view1.getPopupTitle().setVisibility(View.VISIBLE);
			view1.getPopupTopBorder().setVisibility(View.VISIBLE);
			view1.getPopupTitle().setText(title);
		}
		view1.getPopupCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		int filterColor = EVAppController.getInstance().getResources().getColor(R.color.fullscreen_popup_background_filter);
		// The window is captured while the popup is being built, so the blurred background shows
		// the screen as it looked when the popup opened.
		this.setBackgroundDrawable(
				StackBlur.createBlurredDrawable(context, ImageUtils.captureWindow(activity), 10, 8f, filterColor));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// a downward swipe (release below the touch-down point) closes the popup
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int maskedAction = event.getActionMasked();
				switch (maskedAction) {
					case MotionEvent.ACTION_DOWN:
						touchDownY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						float y = event.getY();
						// For example, a touch down at y 200 and up at 350 dismisses the popup and
						// consumes the event, while a plain tap has equal values and returns false
						// so the content still receives it.
						if(touchDownY < y) {
							dismiss();
							return true;
						}
						break;
				}
				return false;
			}
		});
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
