/*
 * Shows a LocatableItem's name in a row and routes taps on the row and on its two icons to a
 * HomeNavigator. Three PositionClickListener instances, created with ids 1 to 3, call back into
 * onItemClick, which picks a navigator method by id. The dirty bits are 0x1 for a new item, 0x2
 * for a new listener and 0x8 for a full invalidation. The name is rebound on 0x9, while click
 * listeners are attached only on 0x8.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

public class NotificationItemBindingImpl extends NotificationItemBinding implements ro.dornevik.main.listeners.PositionClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Only the badge and the location arrow are registered by id, at slots 5 and 6; the remaining
    // views fill slots 0 to 4, so seven slots are mapped in total.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.notifications_badge, 5);
    sViewsWithIds.put(R.id.location_arrow, 6);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout notificationsRow;
  @NonNull
  private final ro.dornevik.main.toolbox.ICTextView titleView;
  @NonNull
  private final android.widget.RelativeLayout rootLayout;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener trailingClickListener;
  @Nullable
  private final android.view.View.OnClickListener rowClickListener;
  @Nullable
  private final android.view.View.OnClickListener leadingClickListener;

  private long dirtyFlags = -1;
  public NotificationItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private NotificationItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 6, 1, 5 and 2 fill the parent's parameters in order; the parent stores slot 1 as
    // leadingIcon and slot 2 as trailingIcon.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[1]
        , (android.view.View) bindings[5]
        , (android.widget.ImageView) bindings[2]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.notificationsRow = (android.widget.RelativeLayout) bindings[3];
    this.notificationsRow.setTag(null);
    this.titleView = (ro.dornevik.main.toolbox.ICTextView) bindings[4];
    this.titleView.setTag(null);
    // leadingIcon and trailingIcon are parent fields already assigned by the super call, so their
    // tags can be cleared here.
    this.leadingIcon.setTag(null);
    this.trailingIcon.setTag(null);
    setRootTag(root);
    // Ids 1, 2 and 3 match the cases in onItemClick. The leading icon toggles the side menu, the
    // trailing icon opens the search, and the row the location picker.
    this.trailingClickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 2);
    this.rowClickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 3);
    this.leadingClickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A full invalidation replaces pending bits, and 0x8 alone satisfies both checks in
        // executeBindings.
        dirtyFlags = 0x8L;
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
  public void setItem(@Nullable ro.dornevik.main.location.LocatableItem Item) {
    this.item = Item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable ro.dornevik.main.home.HomeFragment.HomeNavigator Listener) {
    this.listener = Listener;
    synchronized(this) {
      // No rebind step tests 0x2, so a new navigator affects only which object later taps reach.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (3 == variableId) {
      setItem((ro.dornevik.main.location.LocatableItem) variable);
    }
    else if (5 == variableId) {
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
      // Snapshot and clear under the lock, so a setter called while the views are being updated
      // schedules a new pass instead of being lost.
      this.dirtyFlags = 0;
    }
    ro.dornevik.main.location.LocatableItem item = this.item;
    java.lang.String titleViewName = null;

    // A null item leaves the name null, and that null is what the text view receives.
    if ((dirtyFlags & 0x9L) != 0) {

        if (item != null) {
          // read item.name
          titleViewName = item.getName();
        }
    }
    // Listeners are attached only during a full bind, which the constructor's invalidateAll
    // guarantees for the first pass; later item changes leave them in place.
    if ((dirtyFlags & 0x8L) != 0) {
      this.notificationsRow.setOnClickListener(rowClickListener);
      this.leadingIcon.setOnClickListener(leadingClickListener);
      this.trailingIcon.setOnClickListener(trailingClickListener);
    }
    if ((dirtyFlags & 0x9L) != 0) {
      TextViewBindingAdapter.setText(this.titleView, titleViewName);
    }
  }
  // Listeners
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // The id picks the call: 1 (leading icon) calls refresh, 2 (trailing icon) calls closeMenu
        // and 3 (row) calls openMenu, and any other id does nothing. Each case does nothing when
        // no navigator is set.
        switch(position) {
            case 1: {
                // localize variables for thread safety
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener
                ro.dornevik.main.home.HomeFragment.HomeNavigator listener = this.listener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.refresh();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener
                ro.dornevik.main.home.HomeFragment.HomeNavigator listener = this.listener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.closeMenu();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener
                ro.dornevik.main.home.HomeFragment.HomeNavigator listener = this.listener;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.openMenu();
                }
            }
        }
    }

  @Override
  public void setHandler(@Nullable ro.dornevik.main.helpers.SessionManager Handler) {
  }
}
