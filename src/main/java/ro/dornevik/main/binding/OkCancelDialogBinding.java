/*
 * Holds the views of a dialog with an ok button and a cancel button, and binds no data. Its only
 * state is mDirtyFlags: the constructor and invalidateAll set it to 0x2 and executeBindings clears
 * it, so hasPendingBindings reports true only between those two steps. setVariable rejects every
 * id.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public class OkCancelDialogBinding extends IncidentNewDeleteImageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 1 is found by the ok button id, and slot 2 by a cancel button id taken from the
     * Facebook library's resources.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ok_button, 1);
        sViewsWithIds.put(com.facebook.R.id.cancel_button, 2);
    }
    private long mDirtyFlags;
    // views
    private final android.widget.LinearLayout rootLayout;

    public OkCancelDialogBinding(DataBindingComponent confirmDeleteDialogBinding, View root) {
        // Three slots: the root layout in 0 and the two buttons in 1 and 2.
        this(confirmDeleteDialogBinding, root, mapBindings(confirmDeleteDialogBinding, root, 3, sIncludes, sViewsWithIds));
    }
    private OkCancelDialogBinding(DataBindingComponent confirmDeleteDialogBinding, View root, Object[] bindings) {
        // The parent receives the cancel-button slot 2 first and the ok-button slot 1 second.
        super(confirmDeleteDialogBinding, root, 0
            , (ro.dornevik.main.toolbox.ICTextView) bindings[2]
            , (ro.dornevik.main.toolbox.ICTextView) bindings[1]
            );
        this.mDirtyFlags = -1L;
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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

    /**
     * No variables exist here, so every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
        protected void executeBindings() {
        // nothing is bound here, only the pending flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
