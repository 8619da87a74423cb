/*
 * Base binding for one profile header list item. It holds the selected flag, the click listener
 * and the Permission header that a concrete subclass turns into view state. Its inflate methods
 * create the fragment_city_card_profiles_header_list_item layout together with its binding.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Permission;

public abstract class CityCardProfilesHeaderListItemBinding extends ViewDataBinding {
    protected boolean selected;
    protected View.OnClickListener clickListener;
    protected Permission profileHeader;

    protected CityCardProfilesHeaderListItemBinding(Object _bindingComponent, View _root, int _localFieldCount

    ) {
        super(_bindingComponent, _root, _localFieldCount);

    }

    public abstract void setSelected(boolean Selected);
    public abstract void setClickListener(View.OnClickListener ClickListener);
    public abstract void setProfileHeader(Permission ProfileHeader);

    public static CityCardProfilesHeaderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the deprecated overload performs the inflation
        // through inflateInternal.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CityCardProfilesHeaderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_city_card_profiles_header_list_item, root, attachToRoot, component);
    }
}
