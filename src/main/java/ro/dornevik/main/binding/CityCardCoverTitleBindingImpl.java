/*
 * Renders one PageCard into the city cover card. setCityCover stores the card and marks it dirty,
 * and a later executeBindings pushes its cover URL, logo URL, logo ratio and name into the two
 * image views and the title text. A long of dirty bits, guarded by synchronized(this), records
 * what changed between a setter and the rebind: bit 0x1 is the card and bit 0x2 means refresh
 * everything. The constructor looks up the views once, from the five-slot array that mapBindings
 * fills.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.PageCard;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class CityCardCoverTitleBindingImpl extends CityCardCoverTitleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();
    static {
        // The view with id logo_wrapper is found by id and fills slot 4, which the constructor
        // passes up as the CardView argument.
        sViewsWithIds.put(R.id.logo_wrapper, 4);
    }
    private final RelativeLayout logoWrapper;

    private final ICTextView titleText;

    /**
     * Starts with every bit set, but invalidateAll in the constructor replaces this with 0x2
     * before any binding runs.
     */
    private long mDirtyFlags = -1L;
    public CityCardCoverTitleBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CityCardCoverTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ICSimpleDraweeView) bindings[1]
                , (ICSimpleDraweeView) bindings[2]
                , (CardView) bindings[4]
        );
        this.coverImage.setTag(null);
        this.titleImage.setTag(null);
        this.logoWrapper = (RelativeLayout) bindings[0];
        this.logoWrapper.setTag(null);
        this.titleText = (ICTextView) bindings[3];
        this.titleText.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to apply every value, even while cityCover is still
        // null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public void setCityCover(PageCard CityCover) {
        this.cityCover = CityCover;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings pass the 0x3 mask. notifyPropertyChanged uses
            // id 2, the same id that setVariable maps to this setter.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any id other than 2 returns false, which tells the caller this layout has no such
        // variable.
        if (2 == variableId) {
            setCityCover((PageCard) variable);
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
            // Flags are copied and cleared under the lock, so a setter that runs during this pass
            // sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PageCard cityCover = this.cityCover;
        String cityCoverName = null;
        String cityCoverLogoUrl = null;
        String cityCoverCoverUrl = null;
        float cityCoverLogoRatio = 0f;

        // With a null card the defaults stay in place: both images get null URLs, the title gets
        // null text and the logo ratio becomes 0f.
        if ((dirtyFlags & 0x3L) != 0) {

                if (cityCover != null) {
                    // read cityCover.name
                    cityCoverName = cityCover.getName();
                    // read cityCover.logoUrl
                    cityCoverLogoUrl = cityCover.getLogoUrl();
                    // read cityCover.logoRatio
                    cityCoverLogoRatio = cityCover.getLogoRatio();
                    // read cityCover.coverUrl
                    cityCoverCoverUrl = cityCover.getCoverUrl();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.coverImage.setActualImage(cityCoverCoverUrl);
            this.titleImage.setViewAspectRatio(cityCoverLogoRatio);
            this.titleImage.setActualImage(cityCoverLogoUrl);
            TextViewBindingAdapter.setText(this.titleText, cityCoverName);
        }
    }
}
