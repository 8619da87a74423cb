/*
 * Wires the add-event host dialog's views into its binding. The constructor maps the inflated tree
 * into an array, hands the three buttons to the parent's fields and marks everything dirty. No
 * variables or expressions are bound, so setVariable always refuses and a rebind only clears the
 * dirty flag.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public class AddEventChooseHostBindingImpl extends AddEventChooseHostBinding {
  @Nullable
  private static final IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // Each id maps to its slot in the mapBindings array, with slot 0 for the root. The constructor
    // reads the slots in the parent's argument order (organiser, address, profile), which is 1, 3,
    // 2 rather than this put order.
    viewsWithIds.put(R.id.organiser_button, 1);
    viewsWithIds.put(R.id.pick_profile_button, 2);
    viewsWithIds.put(R.id.pick_address_button, 3);
  }

  @NonNull
  private final LinearLayout root;

  public AddEventChooseHostBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 4 slots: the root plus the three ids registered above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
  }
  private AddEventChooseHostBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ro.dornevik.main.toolbox.ICTextView) bindings[1]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[3]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[2]
        );
    this.root = (LinearLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0x2 is used here; while it is set, hasPendingBindings reports true until
        // executeBindings clears it.
        dirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
}
