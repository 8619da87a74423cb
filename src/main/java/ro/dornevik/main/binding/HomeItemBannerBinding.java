/*
 * Base binding for the home banner item layout ev_fragment_home_item_banner. It keeps the
 * HomeBanner to show and the HomeNavigator to notify, which a concrete subclass sets through the
 * two abstract setters.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.home.HomeBanner;
import ro.dornevik.main.home.HomeFragment.HomeNavigator;

public abstract class HomeItemBannerBinding extends ViewDataBinding {
    protected HomeNavigator bannerListener;
    protected HomeBanner bannerItem;

    protected HomeItemBannerBinding(Object _bindingComponent, View _root, int _localFieldCount
                                    , LinearLayout wrapper

    ) {
        super(_bindingComponent, _root, _localFieldCount);

    }

    public abstract void setBannerListener(HomeNavigator BannerListener);
    public abstract void setBannerItem(HomeBanner BannerItem);

    public static HomeItemBannerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the deprecated overload inflates through
        // inflateInternal.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeItemBannerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.ev_fragment_home_item_banner, root, attachToRoot, component);
    }
}
