/*
 * Declares the binding for a layout with a search field, a results RecyclerView, a clear button, a
 * progress bar, a page wrapper and a title, all exposed as public view references. Three bindable
 * values drive it: a click listener, a flag that hides a hint, and a loading flag. The concrete
 * subclass turns these into visibilities and a click handler. Inflation always happens without a
 * parent, so the caller decides where the root view goes.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class PopupLocationTagsBinding extends ViewDataBinding {

  @NonNull
  public final ICEditText searchEditText;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final EVProgressBar progressBar;

  @NonNull
  public final LinearLayout selectPageWrapper;

  @NonNull
  public final ICTextView titleText;

  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * When true, the subclass sets the hint view to GONE.
   */
  @Bindable
  protected boolean mHideHint;

  /**
   * Swaps between showing the progress bar and showing the empty container.
   */
  @Bindable
  protected boolean mLoading;

  protected PopupLocationTagsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ICEditText searchEditText, RelativeLayout autocompleteWrapper, RecyclerView recycler,
      ImageView clearButton, EVProgressBar progressBar, LinearLayout selectPageWrapper,
      ICTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchEditText = searchEditText;
    this.recycler = recycler;
    this.clearButton = clearButton;
    this.progressBar = progressBar;
    this.selectPageWrapper = selectPageWrapper;
    this.titleText = titleText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  public abstract void setHideHint(boolean hideHint);

  public abstract void setLoading(boolean loading);

  /**
   * Inflates with no parent and attachToRoot false, so no parent layout parameters apply and the
   * caller must place getRoot() itself.
   */
  @NonNull
  public static PopupLocationTagsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PopupLocationTagsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PopupLocationTagsBinding>inflateInternal(inflater, R.layout.ev_popup_location_tags, null, false, component);
  }
}
