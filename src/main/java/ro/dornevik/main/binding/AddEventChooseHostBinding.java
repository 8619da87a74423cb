/*
 * Exposes the three buttons of the dialog_add_event_choose_host layout as typed final fields, with
 * static factories that inflate that layout into a concrete binding. Callers use the one-argument
 * inflate, which passes the library's default binding component on to the deprecated two-argument
 * form.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public abstract class AddEventChooseHostBinding extends ViewDataBinding {
  public final ICTextView organiserButton;

  public final ICTextView pickAddressButton;

  public final ICTextView pickProfileButton;

  protected AddEventChooseHostBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ICTextView organiserButton, ICTextView pickAddressButton, ICTextView pickProfileButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.organiserButton = organiserButton;
    this.pickAddressButton = pickAddressButton;
    this.pickProfileButton = pickProfileButton;
  }

  @NonNull
  public static AddEventChooseHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AddEventChooseHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must place the returned root
    // view itself, for example as a dialog's content.
    return ViewDataBinding.<AddEventChooseHostBinding>inflateInternal(inflater, R.layout.dialog_add_event_choose_host, null, false, component);
  }
}
