/*
 * Declares the typed binding for the home "see all" row. It holds a Homepage section whose action
 * label is shown, and a HomeNavigator that receives the tap. Both live in protected fields that
 * the implementation reads when rebinding and again at click time.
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

import ro.dornevik.main.home.HomeFragment.HomeNavigator;
import ro.dornevik.main.home.Homepage.Section;

public abstract class HomeSeeAllBinding extends ViewDataBinding {
  @NonNull
  public static HomeSeeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeSeeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout resource passed here determines which generated implementation inflateInternal
    // returns.
    return ViewDataBinding.<HomeSeeAllBinding>inflateInternal(inflater, R.layout.ev_fragment_home_item_see_all, root, attachToRoot, component);
  }

  public abstract void setItem(@Nullable Section newItem);

  /**
   * The navigator is consulted only when the row is tapped; setting it changes no view.
   */
  public abstract void setListener(@Nullable HomeNavigator newItem);

  /**
   * The section information
   */
  @Nullable
  protected Section item;
  /**
   * The reference to the navigator
   */
  @Nullable
  protected HomeNavigator listener;

  protected HomeSeeAllBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
