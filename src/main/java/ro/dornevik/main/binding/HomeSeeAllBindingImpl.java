/*
 * Shows a section's action label in one text view and forwards taps to the navigator. The bits are
 * 0x1 for a new item, 0x2 for a new listener and 0x4 for a full invalidation. executeBindings
 * updates the label on 0x5 and attaches the click listener only on 0x4. A tap reaches onItemClick
 * through PositionClickListener, and onItemClick reads the item and listener current at that
 * moment.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class HomeSeeAllBindingImpl extends HomeSeeAllBinding implements ro.dornevik.main.listeners.PositionClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final android.widget.FrameLayout frameLayout;
  @NonNull
  private final ro.dornevik.main.toolbox.ICTextView titleView;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  private long dirtyFlags = -1;
  public HomeSeeAllBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private HomeSeeAllBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.frameLayout = (android.widget.FrameLayout) bindings[0];
    this.frameLayout.setTag(null);
    this.titleView = (ro.dornevik.main.toolbox.ICTextView) bindings[1];
    this.titleView.setTag(null);
    setRootTag(root);
    // Created before invalidateAll so that the first full bind has a listener instance to attach.
    this.clickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0x4 reattaches the click listener, so it has to be set at construction for the
        // row to respond to taps at all.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setItem(@Nullable ro.dornevik.main.home.Homepage.Section Item) {
    this.item = Item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable ro.dornevik.main.home.HomeFragment.HomeNavigator Listener) {
    this.listener = Listener;
    synchronized(this) {
      // No check in executeBindings tests 0x2 on its own, so a new listener updates no view and
      // only changes what a later tap calls.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (18 == variableId) {
      setItem((ro.dornevik.main.home.Homepage.Section) variable);
    }
    else if (5 == variableId) {
      // A value of the wrong type throws ClassCastException at these casts instead of being
      // reported as unhandled.
      setListener((ro.dornevik.main.home.HomeFragment.HomeNavigator) variable);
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
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ro.dornevik.main.home.Homepage.Section item = this.item;
    java.lang.String titleViewActionLabel = null;

    if ((dirtyFlags & 0x5L) != 0) {

        // A null item leaves the label null, and that null is what the text view receives.
        if (item != null) {
          // read item.actionLabel
          titleViewActionLabel = item.getActionLabel();
        }
    }
    if ((dirtyFlags & 0x5L) != 0) {
      TextViewBindingAdapter.setText(this.titleView, titleViewActionLabel);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // The same listener instance is reused on every full rebind, so repeated invalidateAll calls
      // allocate nothing new.
      this.titleView.setOnClickListener(clickListener);
    }
  }
  // Listeners
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // localize variables for thread safety
        ro.dornevik.main.home.Homepage.Section item = this.item;
        ro.dornevik.main.home.HomeFragment.HomeNavigator listener = this.listener;
        // listener != null & item != null
        boolean javaLangObjectNullListenerJavaLangObjectNullItem = false;

        // The tap is dropped unless both a navigator and a section are set; the position argument
        // is never read, because this binding has a single click source.
        javaLangObjectNullListenerJavaLangObjectNullItem = ((listener) != (null)) && ((item) != (null));
        if (javaLangObjectNullListenerJavaLangObjectNullItem) {

            // Only the section's action, not the section itself, is handed to the navigator.
            listener.openAction(item.getAction());
        }
    }
}
