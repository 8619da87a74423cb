/*
 * Declares the binding for the row layout ev_fragment_offline_home_item_see_all, whose only bound
 * value is a click listener. It provides static inflate methods that pass the caller's parent and
 * attach choice.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public abstract class SeeAllItemBinding extends ViewDataBinding {
  /**
   * The concrete setter stores this and applies it to the root view on the next rebind; null is
   * applied as is.
   */
  protected View.OnClickListener mClickListener;

  protected SeeAllItemBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SeeAllItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeeAllItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SeeAllItemBinding>inflateInternal(inflater, R.layout.ev_fragment_offline_home_item_see_all, root, attachToRoot, component);
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
