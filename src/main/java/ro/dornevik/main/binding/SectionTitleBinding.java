/*
 * Declares the title text held by a section heading binding, and creates one by inflating the
 * section title layout. A subclass implements setTitle to store the text and redraw; the short
 * inflate supplies the default binding component.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public abstract class SectionTitleBinding extends ViewDataBinding {

	// variables
	protected String mTitle;

	protected SectionTitleBinding(Object confirmDeleteDialogBinding, View root, int localFieldCount) {
		super(confirmDeleteDialogBinding, root, localFieldCount);
	}
    public abstract void setTitle(String title);

	public static SectionTitleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}
	@Deprecated
	public static SectionTitleBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
		return ViewDataBinding.<SectionTitleBinding>inflateInternal(inflater, R.layout.ev_fragment_offline_home_item_section_title, root, attachToRoot, bindingComponent);
	}
}
