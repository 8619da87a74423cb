/*
 * Exposes the camera and local buttons of the dialog_report_choose_source layout as typed final
 * fields, with static factories that inflate the layout into a concrete binding. The one-argument
 * inflate passes the library's default component on to the deprecated overload.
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

public abstract class ReportChooseSourceDialogBinding extends ViewDataBinding {
  public final ICTextView cameraButton;

  public final ICTextView localButton;

  protected ReportChooseSourceDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ICTextView cameraButton, ICTextView localButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraButton = cameraButton;
    this.localButton = localButton;
  }

  @NonNull
  public static ReportChooseSourceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReportChooseSourceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent and not attached, so the caller places the root view, for example
    // in a dialog.
    return ViewDataBinding.<ReportChooseSourceDialogBinding>inflateInternal(inflater, R.layout.dialog_report_choose_source, null, false, component);
  }
}
