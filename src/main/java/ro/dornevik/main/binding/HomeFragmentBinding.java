/*
 * Base binding for the home screen layout ev_fragment_home. It exposes the RecyclerView and the
 * included toolbar binding, and keeps the four values loadingState, listData, bannerData and
 * homeData, which a concrete subclass applies through the abstract setters.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.home.HomeFragment.HomeNavigator;
import ro.dornevik.main.location.LocatableItem;

public abstract class HomeFragmentBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final NotificationItemBinding toolbar;
    protected EVMainActivity.ContentState loadingState;
    protected LocatableItem listData;
    protected HomeNavigator bannerData;
    protected SessionManager homeData;

    protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
                                  , View error404
                                  , View errorNoInternet
                                  , View errorNoItemFound
                                  , RecyclerView recyclerView
                                  , NotificationItemBinding toolbar

    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        // Registers the toolbar binding as a child of this one, so the library routes the child's
        // rebind requests through this parent.
        setContainedBinding(this.toolbar);
    }

    public abstract void setLoadingState(EVMainActivity.ContentState LoadingState);
    public abstract void setListData(LocatableItem ListData);
    public abstract void setBannerData(HomeNavigator BannerData);
    public abstract void setHomeData(SessionManager HomeData);

    public static HomeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the deprecated overload inflates through
        // inflateInternal.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HomeFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.ev_fragment_home, root, attachToRoot, component);
    }
}
