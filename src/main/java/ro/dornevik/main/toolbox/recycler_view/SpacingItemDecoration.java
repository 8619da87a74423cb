/*
 * Adds a fixed gap after each item except the last: below items in vertical lists, to the right in
 * horizontal ones.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{

	private int spacing;
	private int orientation;

	public SpacingItemDecoration(int orientation, int spacing) {
		this.spacing = spacing;
		setOrientation(orientation);
	}

	private void setOrientation(int orientation) {
		switch (orientation) {
			case RecyclerView.HORIZONTAL:
			case RecyclerView.VERTICAL:
				this.orientation = orientation;
				break;
			default:
				// Any orientation other than the two RecyclerView constants is rejected when the
				// decoration is built.
				throw new IllegalArgumentException("invalid orientation");
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		int itemCount = parent.getAdapter().getItemCount();
		// With 5 items, positions 0 to 3 get the gap and position 4 keeps a zero offset.
		if(itemPosition < itemCount - 1) {
			if(orientation == RecyclerView.VERTICAL) {
				outRect.set(0, 0, 0, spacing);
			} else {
				outRect.set(0, 0, spacing, 0);
			}
		}
	}
}
