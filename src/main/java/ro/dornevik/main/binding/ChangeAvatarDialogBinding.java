/*
 * Exposes the four buttons of the dialog_change_avatar layout as typed final fields, with static
 * factories that inflate that layout into a concrete binding. The one-argument inflate passes the
 * library's default binding component on.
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

/**
 * Fields are set once in the constructor from views the subclass has already located, so they
 * never change for a binding instance.
 */
public abstract class ChangeAvatarDialogBinding extends ViewDataBinding {
  public final ICTextView cameraButton;

  public final ICTextView cancelButton;

  public final ICTextView localButton;

  public final ICTextView viewButton;

  protected ChangeAvatarDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ICTextView cameraButton, ICTextView cancelButton, ICTextView localButton,
      ICTextView viewButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraButton = cameraButton;
    this.cancelButton = cancelButton;
    this.localButton = localButton;
    this.viewButton = viewButton;
  }

  @NonNull
  public static ChangeAvatarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChangeAvatarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and attachToRoot false, so the returned root is detached and the caller
    // decides where it is shown.
    return ViewDataBinding.<ChangeAvatarDialogBinding>inflateInternal(inflater, R.layout.dialog_change_avatar, null, false, component);
  }
}
