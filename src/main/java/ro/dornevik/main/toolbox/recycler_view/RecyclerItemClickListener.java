/*
 * Turns touches on a RecyclerView into item click and long-click callbacks by feeding every
 * intercepted event to a GestureDetector and finding the child view under the touch point.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector gestureDetector;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
									 OnItemClickListener listener) {
		this.listener = listener;

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			public void onLongPress(MotionEvent event) {
				View child = recyclerView.findChildViewUnder(event.getX(), event.getY());

				if (child != null && listener != null) {
					listener.onItemLongClick(child, recyclerView.getChildPosition(child));
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				// Returning true here makes gestureDetector.onTouchEvent report true for the up
				// event that ends a tap, and that result is what triggers the click in
				// onInterceptTouchEvent.
				return true;
			}
		});
	}

	@Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {

		View child = view.findChildViewUnder(event.getX(), event.getY());
		if (child != null && listener != null && gestureDetector.onTouchEvent(event)) {
			listener.onItemClick(child, view.getChildPosition(child));
		}
		// Never intercepts, so the RecyclerView and its children keep handling scrolling and
		// touches, which is why onTouchEvent is empty.
		return false;
	}

	@Override public void onTouchEvent(RecyclerView view, MotionEvent event) {}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}
}
