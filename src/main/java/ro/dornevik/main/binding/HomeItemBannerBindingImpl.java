/*
 * Shows a HomeBanner as a background image with three text lines, and sends a click on the root
 * layout to a HomeNavigator. setBannerItem sets dirty bit 0x1, setBannerListener sets 0x2 and
 * invalidateAll sets 0x4. executeBindings refreshes the image and texts on 0x5 and attaches the
 * click listener only on 0x4. The listener needs no view update, because onItemClick reads
 * bannerListener and bannerItem when the click arrives.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.home.HomeBanner;
import ro.dornevik.main.home.HomeFragment.HomeNavigator;
import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class HomeItemBannerBindingImpl extends HomeItemBannerBinding implements PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();
    static {
        // The view with id wrapper fills slot 5 and is passed up as the base class's LinearLayout.
        // The field named wrapper below is slot 0, the root.
        sViewsWithIds.put(R.id.wrapper, 5);
    }
    private final RelativeLayout wrapper;

    private final ICSimpleDraweeView bannerImage;

    private final ICTextView titleText;

    private final ICTextView subtitleText;

    private final ICTextView detailText;

    private final View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;
    public HomeItemBannerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private HomeItemBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[5]
        );
        this.wrapper = (RelativeLayout) bindings[0];
        this.wrapper.setTag(null);
        this.bannerImage = (ICSimpleDraweeView) bindings[1];
        this.bannerImage.setTag(null);
        this.titleText = (ICTextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (ICTextView) bindings[3];
        this.subtitleText.setTag(null);
        this.detailText = (ICTextView) bindings[4];
        this.detailText.setTag(null);
        setRootTag(root);
        mCallback1 = new PositionClickListener(this, 1);
        // Sets 0x4, so the first pass fills every view and attaches mCallback1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBannerListener(HomeNavigator BannerListener) {
        this.bannerListener = BannerListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Ids 5 and 11 match setVariable. A listener change only affects later clicks, since no
        // mask in executeBindings includes 0x2.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setBannerItem(HomeBanner BannerItem) {
        this.bannerItem = BannerItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (5 == variableId) {
            setBannerListener((HomeNavigator) variable);
        }
        else if (11 == variableId) {
            setBannerItem((HomeBanner) variable);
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
        HomeBanner bannerItem = this.bannerItem;
        String bannerItemBgUrl = null;
        String bannerItemTitle = null;
        String bannerItemBtnLabel = null;
        String bannerItemDescription = null;

        if ((dirtyFlags & 0x5L) != 0) {

                // A null banner leaves all four strings null, so the image gets a null URL and the
                // three texts are cleared.
                if (bannerItem != null) {
                    // read bannerItem.bgUrl
                    bannerItemBgUrl = bannerItem.getBgUrl();
                    // read bannerItem.title
                    bannerItemTitle = bannerItem.getTitle();
                    // read bannerItem.btnLabel
                    bannerItemBtnLabel = bannerItem.getBtnLabel();
                    // read bannerItem.description
                    bannerItemDescription = bannerItem.getDescription();
                }
        }
        // Description goes to subtitleText and btnLabel to detailText, which is not the order in
        // which the getters are read.
        if ((dirtyFlags & 0x5L) != 0) {

            this.bannerImage.setActualImage(bannerItemBgUrl);
            TextViewBindingAdapter.setText(this.titleText, bannerItemTitle);
            TextViewBindingAdapter.setText(this.subtitleText, bannerItemDescription);
            TextViewBindingAdapter.setText(this.detailText, bannerItemBtnLabel);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.wrapper.setOnClickListener(mCallback1);
        }
    }
    /**
     * The click reaches openAction only when both the listener and the item are non-null, and the
     * position argument is not used. The banner's getAction() value is passed on as is.
     */
    @Override
    public final void onItemClick(int position, View clickView) {
        // bannerListener != null
        boolean bannerListenerJavaLangObjectNull = false;
        // bannerItem != null
        boolean bannerItemJavaLangObjectNull = false;
        HomeBanner bannerItem = this.bannerItem;
        HomeNavigator bannerListener = this.bannerListener;



        bannerListenerJavaLangObjectNull = (bannerListener) != (null);
        if (bannerListenerJavaLangObjectNull) {

            bannerItemJavaLangObjectNull = (bannerItem) != (null);
            if (bannerItemJavaLangObjectNull) {


                bannerListener.openAction(bannerItem.getAction());
            }
        }
    }
}
