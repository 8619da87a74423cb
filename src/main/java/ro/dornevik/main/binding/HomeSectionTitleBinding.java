/*
 * Declares the typed binding for the home section title layout, exposing a title string that the
 * generated implementation writes into its text view. Inflation goes through
 * ViewDataBinding.inflateInternal, with the three-argument overload supplying the default binding
 * component.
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

public abstract class HomeSectionTitleBinding extends ViewDataBinding {
  @NonNull
  public static HomeSectionTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeSectionTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeSectionTitleBinding>inflateInternal(inflater, R.layout.ev_fragment_home_item_section_title, root, attachToRoot, component);
  }

  /**
   * The implementation stores the string in the protected field below and schedules a rebind.
   */
  public abstract void setTitle(@Nullable String newItem);

  /**
   * The title to be displayed
   */
  @Nullable
  protected String title;

  protected HomeSectionTitleBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
