/*
 * Locates the 33 child views of the new-incident layout plus its root frame and passes them to the
 * parent constructor; no data is ever bound. The static table assigns each view id a slot in the
 * array that mapBindings fills. The private constructor reads those slots back in the parent's
 * parameter order. executeBindings only clears the dirty flag that invalidateAll sets.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public class IncidentNewBindingImpl extends IncidentNewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each entry maps a view id to its index in the bindings array. The indexes run from 1 to 33
    // without gaps and index 0 holds the root, which is why mapBindings is asked for 34 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.loading_screen, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.categories_expandable_list, 3);
    sViewsWithIds.put(R.id.message_page_wrapper, 4);
    sViewsWithIds.put(R.id.message_label, 5);
    sViewsWithIds.put(R.id.message_button_wrapper, 6);
    sViewsWithIds.put(R.id.message_button, 7);
    sViewsWithIds.put(R.id.message_input, 8);
    sViewsWithIds.put(R.id.address_wrapper, 9);
    sViewsWithIds.put(R.id.map_placeholder, 10);
    sViewsWithIds.put(R.id.map_overlay, 11);
    sViewsWithIds.put(R.id.address_button_wrapper, 12);
    sViewsWithIds.put(R.id.address_button, 13);
    sViewsWithIds.put(R.id.address_edit_text_wrapper, 14);
    sViewsWithIds.put(R.id.address_edit_text, 15);
    sViewsWithIds.put(R.id.address_text_view, 16);
    sViewsWithIds.put(R.id.address_text_click_area, 17);
    sViewsWithIds.put(R.id.address_autocomplete_recycler_wrapper, 18);
    sViewsWithIds.put(R.id.address_autocomplete_recycler, 19);
    sViewsWithIds.put(R.id.images_wrapper, 20);
    sViewsWithIds.put(R.id.images_add_first_wrapper, 21);
    sViewsWithIds.put(R.id.images_add_first_button, 22);
    sViewsWithIds.put(R.id.images_skip_button, 23);
    sViewsWithIds.put(R.id.images_added_wrapper, 24);
    sViewsWithIds.put(R.id.images_added_button, 25);
    sViewsWithIds.put(R.id.images_added_recycler, 26);
    sViewsWithIds.put(R.id.confirm_wrapper, 27);
    sViewsWithIds.put(R.id.confirm_checkbox_and_button, 28);
    sViewsWithIds.put(R.id.confirm_checkbox_wrapper, 29);
    sViewsWithIds.put(R.id.checkbox_image, 30);
    sViewsWithIds.put(R.id.checkbox_text, 31);
    sViewsWithIds.put(R.id.confirm_send_button, 32);
    sViewsWithIds.put(R.id.confirm_page_recycler, 33);
  }
  // views
  @NonNull
  private final android.widget.FrameLayout root;

  private long dirtyFlags = -1;
  public IncidentNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count must exceed the largest index in the table. Adding a view means adding a
    // table entry, raising this count and passing the new slot in the constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
  }
  private IncidentNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are read in the parent's alphabetical parameter order, not in index order, so each
    // cast must match the view type behind that id. A mismatch fails with ClassCastException when
    // the binding is created.
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[19]
        , (androidx.cardview.widget.CardView) bindings[18]
        , (ro.dornevik.main.toolbox.EVBlackLoadingButton) bindings[13]
        , (android.widget.FrameLayout) bindings[12]
        , (ro.dornevik.main.toolbox.ICEditText) bindings[15]
        , (androidx.cardview.widget.CardView) bindings[14]
        , (android.view.View) bindings[17]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[16]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.ExpandableListView) bindings[3]
        , (android.widget.ImageView) bindings[30]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[31]
        , (android.widget.LinearLayout) bindings[28]
        , (android.widget.LinearLayout) bindings[29]
        , (androidx.recyclerview.widget.RecyclerView) bindings[33]
        , (ro.dornevik.main.toolbox.EVBlackLoadingButton) bindings[32]
        , (android.widget.RelativeLayout) bindings[27]
        , (ro.dornevik.main.toolbox.EVBlackLoadingButton) bindings[22]
        , (android.widget.LinearLayout) bindings[21]
        , (ro.dornevik.main.toolbox.EVBlackLoadingButton) bindings[25]
        , (androidx.recyclerview.widget.RecyclerView) bindings[26]
        , (android.widget.RelativeLayout) bindings[24]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[23]
        , (android.widget.RelativeLayout) bindings[20]
        , (ro.dornevik.main.toolbox.EVProgressBar) bindings[1]
        , (android.widget.FrameLayout) bindings[11]
        , (android.widget.FrameLayout) bindings[10]
        , (ro.dornevik.main.toolbox.EVBlackLoadingButton) bindings[7]
        , (android.widget.FrameLayout) bindings[6]
        , (ro.dornevik.main.toolbox.ICEditText) bindings[8]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[5]
        , (android.widget.RelativeLayout) bindings[4]
        , (ro.dornevik.main.helpers.EVToolbar) bindings[2]
        );
    // The field named root is the FrameLayout at slot 0; the setRootTag call below uses the
    // constructor parameter, which shadows this field.
    this.root = (android.widget.FrameLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    // Sets the single dirty bit, so hasPendingBindings reports true until the first rebind runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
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
    // With no variables declared, every id is rejected and nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound, so the only work is clearing the flag; hasPendingBindings then returns
      // false until the next invalidateAll.
      this.dirtyFlags = 0;
    }
  }
}
