/*
 * Implements the search layout binding. Each setter stores its value, sets its dirty bit and
 * requests a rebind, and executeBindings applies only what changed. Bits 0x1, 0x2 and 0x4 mark the
 * click listener, the hint flag and the loading flag, and 0x8 marks a full refresh. The loading
 * flag shows one of the progress bar and the empty container and hides the other. The hint flag
 * controls the hint view, which also receives the click listener.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class PopupLocationTagsBindingImpl extends PopupLocationTagsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by a binding expression fill slots 4 to 9 of the 10-entry
        // array.
        sViewsWithIds.put(R.id.select_page_wrapper, 4);
        sViewsWithIds.put(com.facebook.R.id.title, 5);
        sViewsWithIds.put(R.id.autocomplete_edit_text_wrapper, 6);
        sViewsWithIds.put(R.id.clear_button, 7);
        sViewsWithIds.put(R.id.autocomplete_edit_text, 8);
        sViewsWithIds.put(R.id.autocomplete_recycler, 9);
    }
    // views
    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final ICTextView hint;
    @NonNull
    private final FrameLayout emptyContainer;

    public PopupLocationTagsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PopupLocationTagsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
            ) {
        super(bindingComponent, root, 0
            , (ICEditText) bindings[8]
            , (RelativeLayout) bindings[6]
            , (RecyclerView) bindings[9]
            , (ImageView) bindings[7]
            , (EVProgressBar) bindings[1]
            , (LinearLayout) bindings[4]
            , (ICTextView) bindings[5]
            );
        // Among the views passed up, only the progress bar has a binding expression, so only its
        // tag is cleared.
        this.progressBar.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.emptyContainer = (FrameLayout) bindings[2];
        this.emptyContainer.setTag(null);
        this.hint = (ICTextView) bindings[3];
        this.hint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial value with the full-refresh bit alone, so the
                // first pass runs every block.
                mDirtyFlags = 0x8L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The boolean casts unbox their value, so a null value for id 8 or 7 throws
        // NullPointerException.
        if (14 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else if (8 == variableId) {
            setHideHint((boolean) variable);
        }
        else if (7 == variableId) {
            setLoading((boolean) variable);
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
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setHideHint(boolean HideHint) {
        this.mHideHint = HideHint;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setLoading(boolean Loading) {
        this.mLoading = Loading;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags in one locked step, so a setter that runs during this
            // pass marks bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        boolean hideHint = mHideHint;
        int visibilityGoneHideHintVisibility = 0;
        boolean loading = mLoading;
        int emptyContainerVisibilityVisibilityGone = 0;
        int progressBarVisibilityVisibilityGone = 0;

        // 0xa means the hint bit or a full refresh. setHideHint(true) sets 0x2 and the hint
        // becomes GONE; false makes it VISIBLE.
        if ((dirtyFlags & 0xaL) != 0) {
                if (hideHint) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            visibilityGoneHideHintVisibility = ((hideHint) ? (View.GONE) : (View.VISIBLE));
        }
        // 0xc means the loading bit or a full refresh. Loading true shows the progress bar and
        // hides the empty container, false does the reverse, so exactly one of the two is visible.
        if ((dirtyFlags & 0xcL) != 0) {
                if (loading) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            if((dirtyFlags & 0xcL) != 0) {
                if(loading) {
                        dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
            emptyContainerVisibilityVisibilityGone = ((loading) ? (View.GONE) : (View.VISIBLE));
            progressBarVisibilityVisibilityGone = ((loading) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.emptyContainer.setVisibility(emptyContainerVisibilityVisibilityGone);
            this.progressBar.setVisibility(progressBarVisibilityVisibilityGone);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.hint.setVisibility(visibilityGoneHideHintVisibility);
        }
        // 0x9 means the listener bit or a full refresh. The listener goes on the hint view, so
        // passing null clears its handler.
        if ((dirtyFlags & 0x9L) != 0) {
            this.hint.setOnClickListener(clickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
