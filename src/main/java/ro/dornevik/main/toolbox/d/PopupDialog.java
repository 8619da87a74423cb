package ro.dornevik.main.toolbox.d;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the whole window showing the given content. The constructor shows it right away,
 * placed on the anchor's window with the given gravity; callers close it with dismiss().
 */
public class PopupDialog extends PopupWindow {

	public PopupDialog(View content, View anchor, int gravity) {
		super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.setOutsideTouchable(true);
		// Shown from the constructor, so anchor must already be attached to a window.
		this.showAtLocation(anchor, gravity, 0, 0);
	}
}
