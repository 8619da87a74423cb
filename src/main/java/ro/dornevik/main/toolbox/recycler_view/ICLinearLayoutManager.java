/*
 * Saves and restores a list's scroll position as the first visible item plus its pixel offset from
 * the left padding edge, kept in a Serializable holder.
 */
package ro.dornevik.main.toolbox.recycler_view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.Serializable;

public class ICLinearLayoutManager extends LinearLayoutManager {

	public static class SavedState implements Serializable{
		private static final long serialVersionUID = -2470064463236933110L;
		private int savedPosition=-1;
		private int savedOffset=-1;
		public void saveState(ICLinearLayoutManager linearLayoutManager) {
			savedPosition = linearLayoutManager.findFirstVisibleItemPosition();
			View firstVisibleItemView = linearLayoutManager.getChildAt(0);
			// Measured from the first child's left edge, so the offset suits horizontal lists; for
			// example, a left edge of 30 with padding 10 saves 20.
			savedOffset = firstVisibleItemView!=null? firstVisibleItemView.getLeft() -
					linearLayoutManager.getPaddingLeft():0;
		}
	}
	public ICLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	public void restoreState(SavedState savedState) {
		if(savedState==null) {
			return;
		}
		// Both fields start at -1, so a state that was never saved is skipped.
		if(savedState.savedOffset!=-1 || savedState.savedPosition!=-1) {
			scrollToPositionWithOffset(savedState.savedPosition,savedState.savedOffset);
		}
	}
}
