/*
 * Declares the typed binding for the new-incident screen, whose layout holds wrappers for a
 * message step, an address step with search results, an images step and a confirm step. It also
 * contains a category list, a loading view and a toolbar. The binding carries no variables and
 * only hands out direct references to these views, so the screen's code drives them itself. The
 * protected constructor receives every view already located by the implementation.
 */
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

public abstract class IncidentNewBinding extends ViewDataBinding {
  /**
   * The public fields use their own names rather than the layout's view names; the constructor
   * below is the one place that records which view each field holds.
   */
  @NonNull
  public final RecyclerView addressResultsList;
  @NonNull
  public final CardView addressResultsLayout;
  @NonNull
  public final EVBlackLoadingButton addressConfirmButton;
  @NonNull
  public final FrameLayout addressActionsLayout;
  @NonNull
  public final ICEditText addressEditText;
  @NonNull
  public final View addressSearchButton;
  @NonNull
  public final ICTextView addressText;
  @NonNull
  public final RelativeLayout addressLayout;
  @NonNull
  public final ExpandableListView categoriesList;
  @NonNull
  public final ImageView notifyCheckbox;
  @NonNull
  public final LinearLayout notifyCheckboxLayout;
  @NonNull
  public final RecyclerView confirmList;
  @NonNull
  public final EVBlackLoadingButton submitButton;
  @NonNull
  public final RelativeLayout confirmLayout;
  @NonNull
  public final EVBlackLoadingButton addImageButton;
  @NonNull
  public final LinearLayout noImagesLayout;
  @NonNull
  public final EVBlackLoadingButton imagesNextButton;
  @NonNull
  public final RecyclerView imagesList;
  @NonNull
  public final RelativeLayout imagesLayout;
  @NonNull
  public final ICTextView imagesSkipButton;
  @NonNull
  public final RelativeLayout imagesStepLayout;
  @NonNull
  public final EVProgressBar loadingView;
  @NonNull
  public final FrameLayout searchOverlay;
  @NonNull
  public final EVBlackLoadingButton messageNextButton;
  @NonNull
  public final ICEditText messageInput;
  @NonNull
  public final RelativeLayout messageLayout;
  @NonNull
  public final EVToolbar toolbar;

  /**
   * Parameters arrive in the layout's naming, in alphabetical order, and are stored under the
   * public names. For example, addressAutocompleteRecycler becomes addressResultsList,
   * addressTextClickArea becomes addressSearchButton and addressButton becomes
   * addressConfirmButton.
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
    super(_bindingComponent, _root, _localFieldCount);
    this.addressResultsList = addressAutocompleteRecycler;
    this.addressResultsLayout = addressAutocompleteWrapper;
    this.addressConfirmButton = addressButton;
    this.addressActionsLayout = addressButtonWrapper;
    this.addressEditText = addressEditText;
    // addressSearchButton is typed as a plain View, so only View methods such as
    // setOnClickListener are available without a cast.
    this.addressSearchButton = addressTextClickArea;
    this.addressText = addressTextView;
    this.addressLayout = addressWrapper;
    this.categoriesList = categoriesList;
    this.notifyCheckbox = checkboxImage;
    // notifyCheckboxLayout holds the checkbox wrapper, while the image inside it is
    // notifyCheckbox.
    this.notifyCheckboxLayout = confirmCheckboxWrapper;
    this.confirmList = confirmPageRecycler;
    this.submitButton = confirmSendButton;
    this.confirmLayout = confirmWrapper;
    this.addImageButton = imagesAddFirstButton;
    this.noImagesLayout = imagesAddFirstWrapper;
    this.imagesNextButton = imagesAddedButton;
    this.imagesList = imagesAddedRecycler;
    this.imagesLayout = imagesAddedWrapper;
    this.imagesSkipButton = imagesSkipButton;
    this.imagesStepLayout = imagesWrapper;
    // loadingView and searchOverlay come from loadingScreen and mapOverlay respectively.
    this.loadingView = loadingScreen;
    this.searchOverlay = mapOverlay;
    this.messageNextButton = messageButton;
    this.messageInput = messageInput;
    this.messageLayout = messagePageWrapper;
    this.toolbar = toolbar;
  }

  @NonNull
  public static IncidentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IncidentNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Because the layout declares no variables, the returned binding needs no setter calls before
    // its views are used.
    return ViewDataBinding.<IncidentNewBinding>inflateInternal(inflater, R.layout.fragment_incident_new, root, attachToRoot, component);
  }
}
