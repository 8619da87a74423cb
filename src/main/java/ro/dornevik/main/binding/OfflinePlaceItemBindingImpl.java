/*
 * Binds a Place2 to a profile row. setPlace and setListener store the value, set a dirty bit and
 * request a rebind; executeBindings then fills two images and two texts from the place. Bits are
 * 0x1 for the listener, 0x2 for the place and 0x4 for a full invalidate. Clicks on the whole row
 * go through a PositionClickListener to onItemClick, which passes the current place to the current
 * listener.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ro.dornevik.main.profile.adapter.ProfileAdapter;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public class OfflinePlaceItemBindingImpl extends OfflinePlaceItemBinding implements PositionClickListener.ItemClickCallback {
  @Nullable
  private static final IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // No view is looked up by id, so the five slots are filled by mapBindings without an id table:
    // 0 root, 1 cover image, 2 secondary image, 3 name, 4 address text.
    viewsWithIds = null;
  }

  @NonNull
  private final LinearLayout root;

  @NonNull
  private final ICSimpleDraweeView imageView;
  @NonNull
  private final ICSimpleDraweeView secondaryImageView;
  @NonNull
  private final ICTextView nameText;
  @NonNull
  private final ICTextView addressText;
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  public OfflinePlaceItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
  }
  private OfflinePlaceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.root = (LinearLayout) bindings[0];
    this.root.setTag(null);
    this.imageView = (ICSimpleDraweeView) bindings[1];
    this.imageView.setTag(null);
    this.secondaryImageView = (ICSimpleDraweeView) bindings[2];
    this.secondaryImageView.setTag(null);
    this.nameText = (ICTextView) bindings[3];
    this.nameText.setTag(null);
    this.addressText = (ICTextView) bindings[4];
    this.addressText.setTag(null);
    setRootTag(root);
    // Callback id 1 comes back to onItemClick, which ignores it because the row has one click
    // target.
    clickListener = new PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (1 == variableId) {
      setListener((ProfileAdapter.ProfileActionListener) variable);
    }
    else if (11 == variableId) {
      setPlace((Place2) variable);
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
      // Flags are taken and reset under the lock, so a setter that runs during this pass sets its
      // bit again and causes another rebind.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // localize variables for thread safety
    // place
    Place2 place = mPlace;
    // place.getName()
    String placeName = null;
    // place.getSavedLogoUri()
    android.net.Uri placeSecondaryImageUri = null;
    // place.getCategoryLabels()
    String placeGetCategoryLabels = null;
    // place.getSavedCoverUri()
    android.net.Uri placeSavedCoverUri = null;
    // place != null
    boolean placeJavaLangObjectNull = false;

    // Only a place change or a full invalidate (0x6) reads the place. A null place leaves all four
    // values null, which clears the views.
    if ((dirtyFlags & 0x6L) != 0) {


        // place != null
        placeJavaLangObjectNull = (place) != (null);
        if (placeJavaLangObjectNull) {
            // read place.getName()
            placeName = place.getName();
            // read place.getSavedLogoUri()
            placeSecondaryImageUri = place.getSavedLogoUri();
            // read place.getCategoryLabels()
            placeGetCategoryLabels = place.getCategoryLabels();
            // read place.getSavedCoverUri()
            placeSavedCoverUri = place.getSavedCoverUri();
        }
    }
    // The click listener is attached to the root only on a full invalidate. It reads the listener
    // and place itself at click time, so a later setListener needs no rebind.
    if ((dirtyFlags & 0x4L) != 0) {

        this.root.setOnClickListener(clickListener);
    }
    // Example: after setPlace the flags are 0x2. Since 0x2 & 0x6 is non-zero, the images and texts
    // refresh; since 0x2 & 0x4 is zero, the click listener is left as it was.
    if ((dirtyFlags & 0x6L) != 0) {

        this.imageView.setActualImage(placeSavedCoverUri);
        this.secondaryImageView.setActualImage(placeSecondaryImageUri);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, placeName);
        // The address view shows the place's category labels, taken from getCategoryLabels.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressText, placeGetCategoryLabels);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public void setListener(@Nullable ProfileAdapter.ProfileActionListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setPlace(@Nullable Place2 Place) {
    this.mPlace = Place;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  /**
   * A null listener drops the click. The place is passed as stored and may be null if none was
   * set.
   */
  @Override
  public final void onItemClick(int callbackArg, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // listener
    ProfileAdapter.ProfileActionListener listener = mListener;
    // place
    Place2 place = mPlace;
    // listener != null
    boolean listenerJavaLangObjectNull = false;



    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {


        listener.onPlaceClick(place);
    }
  }
}
