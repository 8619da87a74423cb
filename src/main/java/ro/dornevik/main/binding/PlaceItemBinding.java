/*
 * Binds a place to a tappable list item: the place's cover image, logo and name go to two image
 * views and a text view. setPlace and setListener store values in the parent's fields and set bits
 * 0x1 and 0x2, and invalidateAll sets 0x4. executeBindings uses a snapshot of these bits to choose
 * what to refresh. A tap anywhere on the root layout goes through PositionClickListener to
 * onItemClick, which hands the current place to the listener's onPlaceTap.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PlaceItemBinding extends PlacesItemBinding implements ro.dornevik.main.listeners.PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are looked up by id; all four slots come from tagged views in the layout.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final ro.dornevik.main.toolbox.ICSimpleDraweeView imageView;
    private final ro.dornevik.main.toolbox.ICSimpleDraweeView thumbnailView;
    private final ro.dornevik.main.toolbox.ICTextView nameText;
    // listeners
    private final android.view.View.OnClickListener mOnClickListener;

    /**
     * Stores the place, sets bit 0x1 and asks for a rebind; the id 11 matches the branch in
     * setVariable.
     */
    @Override
    public void setPlace(ro.dornevik.main.model.Place2 Place) {
        this.mPlace = Place;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // data binding id of this variable
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    

    public PlaceItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root) {
        // Four slots: 0 is the root layout, 1 the cover image, 2 the logo thumbnail and 3 the name
        // text.
        this(confirmDeleteDialogBinding, root, mapBindings(confirmDeleteDialogBinding, root, 4, sIncludes, sViewsWithIds));
    }
    private PlaceItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root, Object[] bindings) {
        super(confirmDeleteDialogBinding, root, 0);
        this.mDirtyFlags = -1L;
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView = (ro.dornevik.main.toolbox.ICSimpleDraweeView) bindings[1];
        this.imageView.setTag(null);
        this.thumbnailView = (ro.dornevik.main.toolbox.ICSimpleDraweeView) bindings[2];
        this.thumbnailView.setTag(null);
        this.nameText = (ro.dornevik.main.toolbox.ICTextView) bindings[3];
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        mOnClickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 covers both checks in executeBindings, because 0x4 & 0x5 is 0x4, so the
                // first pass binds the views and attaches the click listener.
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

    /**
     * Bit 0x2 is tested nowhere in executeBindings; a new listener takes effect when onItemClick
     * reads mListener.
     */
    @Override
    public void setListener(ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // data binding id of this variable
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Id 11 goes to setPlace and id 5 to setListener; other ids return false, and a value of the
     * wrong type fails in the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (11 == variableId) {
            setPlace((ro.dornevik.main.model.Place2) variable);
        }
        else if (5 == variableId) {
            setListener((ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks) variable);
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
        // The bits are read and cleared together, so changes made during binding queue a new pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String placeName = null;
        ro.dornevik.main.model.Place2 place = mPlace;
        android.net.Uri placeThumbnailUri = null;
        android.net.Uri placeSavedCoverUri = null;

        // Setting only the listener gives 0x2 & 0x5 = 0, so the place is not read again.
        if ((dirtyFlags & 0x5L) != 0) {
            if (place != null) {
                // read place.name
                placeName = place.getName();
                // read place.savedLogoUri
                placeThumbnailUri = place.getSavedLogoUri();
                // read place.savedCoverUri
                placeSavedCoverUri = place.getSavedCoverUri();
            }
        }
        // A later setPlace sets only 0x1, which leaves the attached listener untouched.
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(mOnClickListener);
        }
        // With a null place, both images and the name are given null.
        if ((dirtyFlags & 0x5L) != 0) {
            this.imageView.setActualImage(placeSavedCoverUri);
            // The thumbnail view shows the place's saved logo.
            this.thumbnailView.setActualImage(placeThumbnailUri);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, placeName);
        }
    }
    @Override
    public final void onItemClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        ro.dornevik.main.model.Place2 place = mPlace;
        // Copies are taken first, so the check and the call see the same listener.
        ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        // With no listener the tap does nothing; a null place is still passed on.
        if (listenerJavaLangObjectNull) {
            listener.onPlaceTap(place);
        }
    }
}
