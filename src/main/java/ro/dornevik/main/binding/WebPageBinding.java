/*
 * Switches a page between a container view and a web view according to one boolean.
 * setWebViewShown stores the flag and sets bit 0x1, and invalidateAll sets 0x2. On either bit,
 * executeBindings makes the web view visible and the container gone when the flag is true, and the
 * reverse when it is false. Because the flag starts false, the first pass after construction shows
 * the container and hides the web view.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public class WebPageBinding extends PrivacyPolicyDialogBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The progress bar is found by id into slot 3; the root, web view and container come from tags
     * into slots 0, 1 and 2.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loading_screen_progress_bar, 3);
    }
    private long mDirtyFlags;
    // views
    private final android.widget.FrameLayout rootLayout;

    @Override
    public void setWebViewShown(boolean WebViewShown) {
        this.mWebViewShown = WebViewShown;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // data binding id of this variable
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    
    public WebPageBinding(DataBindingComponent confirmDeleteDialogBinding, View root) {
        // Four slots: 0 is the root, 1 the web view, 2 the container and 3 the progress bar.
        this(confirmDeleteDialogBinding, root, mapBindings(confirmDeleteDialogBinding, root, 4, sIncludes, sViewsWithIds));
    }
    private WebPageBinding(DataBindingComponent confirmDeleteDialogBinding, View root, Object[] bindings) {
        super(confirmDeleteDialogBinding, root, 0
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ProgressBar) bindings[3]
            , (android.webkit.WebView) bindings[1]
            );
        this.mDirtyFlags = -1L;
        // Only views found by tag have their tags cleared; the progress bar, found by id, keeps
        // its tag.
        this.container.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.webView.setTag(null);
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
     * Id 6 goes to setWebViewShown; the cast unboxes a Boolean, so a null value throws. Other ids
     * return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (6 == variableId) {
            setWebViewShown((boolean) variable);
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
        int webViewShownViewVISIBLEViewGONE = 0;
        int webViewShownViewGONEViewVISIBLE = 0;
        boolean webViewShown = false;

        webViewShown = mWebViewShown;

        // Bits 0x1 or 0x2 trigger the update. For example, after setWebViewShown(true) the bits
        // are 0x1, and 0x1 & 0x3 is 1, so the web view becomes VISIBLE and the container GONE.
        if ((dirtyFlags & 0x3L) != 0) {
            if (webViewShown) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
            }


            // read webViewShown ? View.VISIBLE : View.GONE
            webViewShownViewVISIBLEViewGONE = ((webViewShown) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read webViewShown ? View.GONE : View.VISIBLE
            webViewShownViewGONEViewVISIBLE = ((webViewShown) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The two views get opposite visibility in both branches, so exactly one of them is
            // shown.
            this.container.setVisibility(webViewShownViewGONEViewVISIBLE);
            this.webView.setVisibility(webViewShownViewVISIBLEViewGONE);
        }
    }
}
