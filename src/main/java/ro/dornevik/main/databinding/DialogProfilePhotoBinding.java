/*
 * Wraps the dialog_profile_photo layout: a LinearLayout root holding four ICTextView options. Both
 * inflate methods inflate the layout and pass the root to bind. bind looks up each option by id
 * and builds the binding only when all four are found, so the fields give direct, non-null access
 * to the options.
 */
package ro.dornevik.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

/**
 * View binding for dialog_profile_photo: the four options of the profile photo dialog.
 */
public final class DialogProfilePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ICTextView optionCamera;

  @NonNull
  public final ICTextView optionCancel;

  @NonNull
  public final ICTextView optionGallery;

  @NonNull
  public final ICTextView optionView;

  private DialogProfilePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull ICTextView optionCamera, @NonNull ICTextView optionCancel,
      @NonNull ICTextView optionGallery, @NonNull ICTextView optionView) {
    this.rootView = rootView;
    this.optionCamera = optionCamera;
    this.optionCancel = optionCancel;
    this.optionGallery = optionGallery;
    this.optionView = optionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfilePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root takes no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfilePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the view is added by hand below, and setting attachToParent
    // with a null parent throws.
    View root = inflater.inflate(R.layout.dialog_profile_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first of the four option ids the view does not hold.
   */
  @NonNull
  public static DialogProfilePhotoBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so breaking out of this block leaves id naming
    // the first absent view. For example, if option_gallery is missing, camera and cancel were
    // found and the message gives option_gallery's resource name.
    missingId: {
      id = R.id.option_camera;
      ICTextView optionCamera = ViewBindings.findChildViewById(rootView, id);
      if (optionCamera == null) {
        break missingId;
      }

      id = R.id.option_cancel;
      ICTextView optionCancel = ViewBindings.findChildViewById(rootView, id);
      if (optionCancel == null) {
        break missingId;
      }

      id = R.id.option_gallery;
      ICTextView optionGallery = ViewBindings.findChildViewById(rootView, id);
      if (optionGallery == null) {
        break missingId;
      }

      id = R.id.option_view;
      ICTextView optionView = ViewBindings.findChildViewById(rootView, id);
      if (optionView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another type throws
      // ClassCastException.
      return new DialogProfilePhotoBinding((LinearLayout) rootView, optionCamera, optionCancel,
          optionGallery, optionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
