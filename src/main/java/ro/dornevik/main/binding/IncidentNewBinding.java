package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.EVToolbar;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Binding for the new-incident screen. It holds no variables and only exposes view references that
 * are looked up once at inflation.
 */
public abstract class IncidentNewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView addressAutocompleteRecycler;
  @NonNull
  public final CardView addressAutocompleteWrapper;
  @NonNull
  public final EVBlackLoadingButton addressButton;
  @NonNull
  public final FrameLayout addressButtonWrapper;
  @NonNull
  public final ICEditText addressEditText;
  @NonNull
  public final View addressTextClickArea;
  @NonNull
  public final ICTextView addressTextView;
  @NonNull
  public final RelativeLayout addressWrapper;
  @NonNull
  public final ExpandableListView categoriesList;
  @NonNull
  public final ImageView checkboxImage;
  @NonNull
  public final LinearLayout confirmCheckboxWrapper;
  @NonNull
  public final RecyclerView confirmPageRecycler;
  @NonNull
  public final EVBlackLoadingButton confirmSendButton;
  @NonNull
  public final RelativeLayout confirmWrapper;
  @NonNull
  public final EVBlackLoadingButton imagesAddFirstButton;
  @NonNull
  public final LinearLayout imagesAddFirstWrapper;
  @NonNull
  public final EVBlackLoadingButton imagesAddedButton;
  @NonNull
  public final RecyclerView imagesAddedRecycler;
  @NonNull
  public final RelativeLayout imagesAddedWrapper;
  @NonNull
  public final ICTextView imagesSkipButton;
  @NonNull
  public final RelativeLayout imagesWrapper;
  @NonNull
  public final EVProgressBar loadingScreen;
  @NonNull
  public final FrameLayout mapOverlay;
  @NonNull
  public final EVBlackLoadingButton messageButton;
  @NonNull
  public final ICEditText messageInput;
  @NonNull
  public final RelativeLayout messagePageWrapper;
  @NonNull
  public final EVToolbar toolbar;

  /**
   * Parameters follow the layout's binding slots, not the order of the fields. Subclasses must
   * pass the views in exactly this sequence and with these types.
   */
  protected IncidentNewBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, RecyclerView addressAutocompleteRecycler,
      CardView addressAutocompleteWrapper, EVBlackLoadingButton addressButton,
      FrameLayout addressButtonWrapper, ICEditText addressEditText,
      CardView addressEditTextWrapper, View addressTextClickArea, ICTextView addressTextView,
      RelativeLayout addressWrapper, ExpandableListView categoriesList, ImageView checkboxImage,
      ICTextView checkboxText, LinearLayout confirmCheckboxAndButton,
      LinearLayout confirmCheckboxWrapper, RecyclerView confirmPageRecycler,
      EVBlackLoadingButton confirmSendButton, RelativeLayout confirmWrapper,
      EVBlackLoadingButton imagesAddFirstButton, LinearLayout imagesAddFirstWrapper,
      EVBlackLoadingButton imagesAddedButton, RecyclerView imagesAddedRecycler,
      RelativeLayout imagesAddedWrapper, ICTextView imagesSkipButton,
      RelativeLayout imagesWrapper, EVProgressBar loadingScreen, FrameLayout mapOverlay,
      FrameLayout mapPlaceholder, EVBlackLoadingButton messageButton,
      FrameLayout messageButtonWrapper, ICEditText messageInput, ICTextView messageLabel,
      RelativeLayout messagePageWrapper, EVToolbar toolbar) {
    // The subclass passes 0 here because this screen watches no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressAutocompleteRecycler = addressAutocompleteRecycler;
    this.addressAutocompleteWrapper = addressAutocompleteWrapper;
    this.addressButton = addressButton;
    this.addressButtonWrapper = addressButtonWrapper;
    this.addressEditText = addressEditText;
    this.addressTextClickArea = addressTextClickArea;
    this.addressTextView = addressTextView;
    this.addressWrapper = addressWrapper;
    this.categoriesList = categoriesList;
    this.checkboxImage = checkboxImage;
    this.confirmCheckboxWrapper = confirmCheckboxWrapper;
    this.confirmPageRecycler = confirmPageRecycler;
    this.confirmSendButton = confirmSendButton;
    this.confirmWrapper = confirmWrapper;
    this.imagesAddFirstButton = imagesAddFirstButton;
    this.imagesAddFirstWrapper = imagesAddFirstWrapper;
    this.imagesAddedButton = imagesAddedButton;
    this.imagesAddedRecycler = imagesAddedRecycler;
    this.imagesAddedWrapper = imagesAddedWrapper;
    this.imagesSkipButton = imagesSkipButton;
    this.imagesWrapper = imagesWrapper;
    this.loadingScreen = loadingScreen;
    this.mapOverlay = mapOverlay;
    this.messageButton = messageButton;
    this.messageInput = messageInput;
    this.messagePageWrapper = messagePageWrapper;
    this.toolbar = toolbar;
  }

  @NonNull
  public static IncidentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params for the inflated view. With attachToRoot true, the view is also
    // added to root. With a null root, the layout root's own params are not applied.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncidentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Lets a caller supply a specific binding component instead of the default one.
    return ViewDataBinding.<IncidentNewBinding>inflateInternal(inflater, R.layout.fragment_incident_new, root, attachToRoot, component);
  }
}
