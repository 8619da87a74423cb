/*
 * Declares the typed binding for the delete-image prompt, exposing its cancel and delete text
 * views so the caller can attach click handling. It has no variables, and its inflate methods
 * never attach the view to a parent.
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

public abstract class IncidentNewDeleteImageBinding extends ViewDataBinding {
  @NonNull
  public final ICTextView cancelButton;
  @NonNull
  public final ICTextView deleteButton;

  protected IncidentNewDeleteImageBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, ICTextView cancelButton, ICTextView deleteButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
  }

  @NonNull
  public static IncidentNewDeleteImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncidentNewDeleteImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with a null parent and attachToRoot false, so the caller must place the returned
    // root view itself.
    return ViewDataBinding.<IncidentNewDeleteImageBinding>inflateInternal(inflater, R.layout.fragment_incident_new_delete_image, null, false, component);
  }
}
