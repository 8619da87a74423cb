/*
 * Declares the views and variables shared by an event row binding, and creates one by inflating
 * the events vertical item layout. Subclasses implement setItem and setListener to fill mItem and
 * mListener. The view fields are assigned once in the constructor. Both inflate methods end in
 * inflateInternal, and the shorter one supplies the default binding component.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public abstract class EventsVerticalItemBinding extends ViewDataBinding {

	// views
	public final ro.dornevik.main.toolbox.ICTextView dayText;
	public final ro.dornevik.main.toolbox.ICTextView detailedText;
	public final ro.dornevik.main.toolbox.ICTextView monthText;
	public final android.widget.LinearLayout dateWrapper;
	public final ro.dornevik.main.toolbox.ICSimpleDraweeView imageView;
	// variables
	protected ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks mListener;
	/**
	 * Held for the subclass: mItem feeds the views and is passed on taps, and mListener receives
	 * those taps.
	 */
	protected ro.dornevik.main.model.Event mItem;

	protected EventsVerticalItemBinding(Object confirmDeleteDialogBinding, View root, int localFieldCount, ro.dornevik.main.toolbox.ICTextView dayText, ro.dornevik.main.toolbox.ICTextView detailedText, ro.dornevik.main.toolbox.ICTextView monthText, android.widget.LinearLayout dateWrapper, ro.dornevik.main.toolbox.ICSimpleDraweeView imageView) {
		super(confirmDeleteDialogBinding, root, localFieldCount);
		this.dayText = dayText;
		this.detailedText = detailedText;
		this.monthText = monthText;
		this.dateWrapper = dateWrapper;
		this.imageView = imageView;
	}
	public abstract void setListener(ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks listener);
    public abstract void setItem(ro.dornevik.main.model.Event item);

	public static EventsVerticalItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static EventsVerticalItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		return ViewDataBinding.<EventsVerticalItemBinding>inflateInternal(inflater, R.layout.ev_fragment_offline_home_item_events_vertical_item, root, attachToRoot, bindingComponent);
	}
}
