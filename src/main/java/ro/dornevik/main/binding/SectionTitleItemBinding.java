/*
 * Shows a section title in a single text view that is also the layout's root. setTitle stores the
 * text and sets bit 0x1, invalidateAll sets 0x2, and executeBindings writes the title whenever
 * either bit was pending.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SectionTitleItemBinding extends SectionTitleBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags;
    // views
    private final ro.dornevik.main.toolbox.ICTextView titleText;

    @Override
    public void setTitle(String Title) {
        this.mTitle = Title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // data binding id of this variable
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    

    public SectionTitleItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root) {
        // One slot: the root itself is the title view, found by its tag.
        this(confirmDeleteDialogBinding, root, mapBindings(confirmDeleteDialogBinding, root, 1, sIncludes, sViewsWithIds));
    }
    private SectionTitleItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root, Object[] bindings) {
        super(confirmDeleteDialogBinding, root, 0);
        this.mDirtyFlags = -1L;
        this.titleText = (ro.dornevik.main.toolbox.ICTextView) bindings[0];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone passes the 0x3 check in executeBindings, so the first pass writes
                // the title even if none was set, in which case mTitle is null.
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
     * Only id 21 is accepted, matching the id that setTitle announces; a value that is not a
     * String fails in the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (21 == variableId) {
            setTitle((String) variable);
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
        java.lang.String title = null;

        // The field is read outside the lock; a title set after the snapshot sets 0x1 again and
        // requests another pass.
        title = mTitle;

        // For example, after only setTitle the bits are 0x1, and 0x1 & 0x3 is 1, so the text is
        // written.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
}
