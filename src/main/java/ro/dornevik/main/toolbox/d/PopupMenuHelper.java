/*
 * Builds an anchored popup menu on the appcompat MenuBuilder and MenuPopupHelper, showing item
 * icons, and forwards item selection to one listener. Callers construct it, fill the menu through
 * inflate2 or getMenu, set the listener, then call show. The menu reports selections back through
 * the MenuBuilder.Callback methods on this class.
 */
package ro.dornevik.main.toolbox.d;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.facebook.R;

public class PopupMenuHelper implements MenuBuilder.Callback {

	private Context context;
	private MenuBuilder menu;
	private MenuPopupHelper popupHelper;
	private OnMenuItemClickListener listener;

	public PopupMenuHelper(Context context, View anchor) {
		this(context, anchor, 0);
	}

	public PopupMenuHelper(Context context, View anchor, int gravity) {
		// Uses the popupMenuStyle attribute from the imported R class as the default style.
		this(context,anchor,gravity, R.attr.popupMenuStyle, 0);
	}

	public Menu getMenu() {
		return menu;
	}

	public MenuInflater getMenuInflater() {
		// Returns a new inflater on each call, bound to the context given at construction.
		return new SupportMenuInflater(context);
	}

	public void dismiss() {
		popupHelper.dismiss();
	}

	public void show() {
		popupHelper.show();
	}

	public PopupMenuHelper(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
		this.context = context;
		menu = new MenuBuilder(context);
		menu.setCallback(this);

		popupHelper = new MenuPopupHelper(context, menu, anchor, false, popupStyleAttr, popupStyleRes);
		popupHelper.setGravity(gravity);
		popupHelper.setForceShowIcon(true);
	}

	public void inflate2(int menuRes){
		getMenuInflater().inflate(menuRes, menu);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnMenuItemClickListener{
		boolean onMenuItemClick(MenuItem item);
	}

	@Override
	public void onMenuModeChange(MenuBuilder menu) {

	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// With no listener set, the selection is reported as unhandled.
		if (listener!=null)
			return listener.onMenuItemClick(item);
		return false;
	}
}
