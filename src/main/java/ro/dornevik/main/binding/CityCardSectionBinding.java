/*
 * Declares the typed binding for the city-card section layout. The static inflate methods create a
 * concrete binding through ViewDataBinding.inflateInternal. Callers then push an EventSection, a
 * click listener and a display mode through the abstract setters. The protected item field is
 * shared with the generated implementation, which reads it each time it rebinds.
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

import ro.dornevik.main.features.cityprofiles.CityProfilesAdapter.ProfileActionListener;
import ro.dornevik.main.model.EventSection;

public abstract class CityCardSectionBinding extends ViewDataBinding {
  @NonNull
  public static CityCardSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, so callers that pass none get whatever
    // component DataBindingUtil currently holds as its default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CityCardSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CityCardSectionBinding>inflateInternal(inflater, R.layout.fragment_city_card_section, root, attachToRoot, component);
  }

  public abstract void setItem(@Nullable EventSection newItem);

  public abstract void setClickListener(@Nullable ProfileActionListener newItem);

  public abstract void setDisplayMode(int newItem);

  /**
   * The section information
   */
  @Nullable
  protected EventSection item;

  protected CityCardSectionBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
