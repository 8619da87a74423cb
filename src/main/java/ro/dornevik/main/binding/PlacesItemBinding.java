/*
 * Declares the listener and place held by a place item binding, and creates one by inflating the
 * horizontal places list item layout. A subclass implements setListener and setPlace to fill those
 * fields and redraw. The three-argument inflate supplies the default binding component and
 * delegates to the four-argument one.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public abstract class PlacesItemBinding extends ViewDataBinding {

	// variables
	protected ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks mListener;
	protected ro.dornevik.main.model.Place2 mPlace;

	protected PlacesItemBinding(Object confirmDeleteDialogBinding, View root, int localFieldCount) {
		super(confirmDeleteDialogBinding, root, localFieldCount);
	}
	public abstract void setListener(ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks listener);
    public abstract void setPlace(ro.dornevik.main.model.Place2 place);

	public static PlacesItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static PlacesItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		return ViewDataBinding.<PlacesItemBinding>inflateInternal(inflater, R.layout.ev_fragment_offline_home_item_places_horizontal_list_item, root, attachToRoot, bindingComponent);
	}
}
