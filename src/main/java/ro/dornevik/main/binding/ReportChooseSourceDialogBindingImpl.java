/*
 * Maps the inflated report-source dialog into a three-slot array, hands the two buttons to the
 * parent and marks the binding dirty. No data is bound: setVariable refuses every id and
 * executeBindings only clears the flag.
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

public class ReportChooseSourceDialogBindingImpl extends ReportChooseSourceDialogBinding {
  @Nullable
  private static final IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // The ids map to slots 1 and 2. The parent takes camera first, so the constructor reads slot 2
    // before slot 1.
    viewsWithIds.put(R.id.local_button, 1);
    viewsWithIds.put(R.id.camera_button, 2);
  }

  @NonNull
  private final LinearLayout root;

  public ReportChooseSourceDialogBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
  }
  private ReportChooseSourceDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ro.dornevik.main.toolbox.ICTextView) bindings[2]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[1]
        );
    this.root = (LinearLayout) bindings[0];
    // Slot 0 is the root; its tag is cleared and it is registered as this binding's root.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 is the only bit this binding uses; while it is set, hasPendingBindings returns
        // true.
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
