/*
 * Drives the home screen from four values. The loading state shows the page loader or the
 * RecyclerView, and homeData, listData and bannerData are handed on to the included toolbar
 * binding as its handler, item and listener. Dirty bits are loadingState 0x2, listData 0x4,
 * bannerData 0x8, homeData 0x10 and full refresh 0x20, and each group in executeBindings runs when
 * its bit or 0x20 is set. The toolbar and page loader are nested bindings of included layouts, so
 * invalidateAll and hasPendingBindings reach into them, and every executeBindings pass ends by
 * running theirs.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.home.HomeFragment.HomeNavigator;
import ro.dornevik.main.location.LocatableItem;

public class HomeFragmentBindingImpl extends HomeFragmentBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots: slot 0 includes the toolbar layout at slot 6, slot 1 includes the loading
        // layout at slot 7, and the three error views are found by id in slots 3 to 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[]{"ev_fragment_home_toolbar"}, new int[]{6}, new int[]{R.layout.ev_fragment_home_toolbar});
        sIncludes.setIncludes(1, new String[]{"ev_page_loading"}, new int[]{7}, new int[]{R.layout.ev_page_loading});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.error_no_internet, 3);
        sViewsWithIds.put(R.id.error_404, 4);
        sViewsWithIds.put(R.id.error_no_item_found, 5);
    }
    private final LinearLayout mboundView0;
    private final FrameLayout mboundView1;
    private final VisibilityBinding pageLoading;
    private long mDirtyFlags = -1L;
    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 4, 3 and 5 feed the error404, errorNoInternet and errorNoItemFound
        // arguments, 2 is the RecyclerView and 6 the toolbar binding.
        super(bindingComponent, root, 1
                , (View) bindings[4]
                , (View) bindings[3]
                , (View) bindings[5]
                , (RecyclerView) bindings[2]
                , (NotificationItemBinding) bindings[6]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.pageLoading = (VisibilityBinding) bindings[7];
        // pageLoading is an included binding kept only in this class. Registering it as contained
        // ties its rebind requests to this binding, as with the toolbar.
        setContainedBinding(this.pageLoading);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        // The child bindings are invalidated too, so the next pass rebuilds the toolbar and loader
        // in full.
        toolbar.invalidateAll();
        pageLoading.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending for the whole screen.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (pageLoading.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLoadingState(EVMainActivity.ContentState LoadingState) {
        this.loadingState = LoadingState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setListData(LocatableItem ListData) {
        this.listData = ListData;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setBannerData(HomeNavigator BannerData) {
        this.bannerData = BannerData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setHomeData(SessionManager HomeData) {
        this.homeData = HomeData;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (15 == variableId) {
            setLoadingState((EVMainActivity.ContentState) variable);
        }
        else if (3 == variableId) {
            setListData((LocatableItem) variable);
        }
        else if (5 == variableId) {
            setBannerData((HomeNavigator) variable);
        }
        else if (20 == variableId) {
            setHomeData((SessionManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EVMainActivity.ContentState loadingState = this.loadingState;
        LocatableItem listData = this.listData;
        HomeNavigator bannerData = this.bannerData;
        SessionManager homeData = this.homeData;
        boolean loadingStateShowContent = false;
        boolean loadingStateLoading = false;
        int loadingStateShowContentAndroid3VISIBLEAndroid3GONE = 0;

        // Example: SHOW_CONTENT makes the RecyclerView VISIBLE and passes false to
        // pageLoading.setVisible, and LOADING passes true and sets the RecyclerView GONE. Any
        // other state, including null, sets the RecyclerView GONE and passes false.
        if ((dirtyFlags & 0x22L) != 0) {

                    // read loadingState == ContentState.SHOW_CONTENT
                    loadingStateShowContent = (loadingState) == (EVMainActivity.ContentState.SHOW_CONTENT);
                    // read loadingState == ContentState.LOADING
                    loadingStateLoading = (loadingState) == (EVMainActivity.ContentState.LOADING);
                if((dirtyFlags & 0x22L) != 0) {
                    if(loadingStateShowContent) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                // read loadingState == ContentState.SHOW_CONTENT ? View.VISIBLE : View.GONE
                loadingStateShowContentAndroid3VISIBLEAndroid3GONE = ((loadingStateShowContent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x22L) != 0) {

            this.pageLoading.setVisible(loadingStateLoading);
            this.recyclerView.setVisibility(loadingStateShowContentAndroid3VISIBLEAndroid3GONE);
        }
        // Values are handed to the toolbar's setters here and applied when executeBindingsOn runs
        // it at the end of this pass.
        if ((dirtyFlags & 0x30L) != 0) {

            this.toolbar.setHandler(homeData);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            this.toolbar.setItem(listData);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            this.toolbar.setListener(bannerData);
        }
        // The children run after the setters above, so the toolbar can show the new values within
        // the same pass.
        ViewDataBinding.executeBindingsOn(toolbar);
        ViewDataBinding.executeBindingsOn(pageLoading);
    }
}
