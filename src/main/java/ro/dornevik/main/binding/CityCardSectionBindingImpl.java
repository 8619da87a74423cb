/*
 * Binds an EventSection onto a container that holds a title view and a description view. setItem
 * stores the item, marks bit 0x1 and requests a rebind, while invalidateAll marks bit 0x8.
 * executeBindings later snapshots and clears the flags under the object lock. If either bit is
 * set, it copies the name and description into the views and colors the description by section
 * type.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

public class CityCardSectionBindingImpl extends CityCardSectionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final android.widget.LinearLayout container;
  @NonNull
  private final ro.dornevik.main.toolbox.ICTextView descriptionView;
  @NonNull
  private final ro.dornevik.main.toolbox.ICTextView titleView;

  /**
   * Starts with every bit set, but the constructor's invalidateAll immediately narrows it to 0x8,
   * so the first executeBindings performs a full bind.
   */
  private long dirtyFlags = -1;
  public CityCardSectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a three-slot array, which the private constructor reads back as container
    // at index 0, title at 1 and description at 2.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private CityCardSectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.container = (android.widget.LinearLayout) bindings[0];
    this.container.setTag(null);
    this.titleView = (ro.dornevik.main.toolbox.ICTextView) bindings[1];
    this.titleView.setTag(null);
    this.descriptionView = (ro.dornevik.main.toolbox.ICTextView) bindings[2];
    this.descriptionView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so a full invalidation replaces any pending partial bits; 0x8
        // alone already satisfies the 0x9 checks in executeBindings.
        dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setItem(@Nullable ro.dornevik.main.model.EventSection Item) {
    this.item = Item;
    synchronized(this) {
      // Set under the same lock that executeBindings uses to clear the flags, so a setter racing
      // with a rebind cannot lose its bit and forces another pass if needed.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (18 == variableId) {
      setItem((ro.dornevik.main.model.EventSection) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing happen together, so a setter that runs while the views are being
      // updated leaves a fresh bit and schedules a new pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ro.dornevik.main.model.EventSection item = this.item;
    java.lang.String title = null;
    int descriptionColor = 0;
    java.lang.String description = null;
    int descriptionColorColorPrimaryDescriptionColorCityCardSectionDescriptionColor = 0;
    java.lang.String titleItemSectionType = null;

    // 0x9 covers a new item (0x1) or a full invalidation (0x8); with a null item, title and
    // description stay null and the section is treated as not a benefit.
    if ((dirtyFlags & 0x9L) != 0) {

        if (item != null) {
          // read item.sectionType
          titleItemSectionType = item.getSectionType();
          // read item.name
          title = item.getName();
          // read item.description
          description = item.getDescription();
        }

        // read "benefit".equals(item.sectionType)
        boolean itemSectionTypeBenefit = false;
        // Example: sectionType "benefit" selects R.color.primary_color, while "Benefit", any other
        // value or a null item selects R.color.city_card_section_description_color, because equals
        // is case-sensitive.
        if (item != null) {
          // read "benefit".equals(item.sectionType)
          itemSectionTypeBenefit = "benefit".equals(titleItemSectionType);
        }
        if((dirtyFlags & 0x9L) != 0) {
          if(itemSectionTypeBenefit) {
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }

        // read "benefit".equals(item.sectionType) ? @color/primary_color : @color/city_card_section_description_color
        descriptionColorColorPrimaryDescriptionColorCityCardSectionDescriptionColor = ((itemSectionTypeBenefit) ? (R.color.primary_color) : (R.color.city_card_section_description_color));
        // resolve the chosen color resource
        descriptionColor = getRoot().getContext().getResources().getColor(descriptionColorColorPrimaryDescriptionColorCityCardSectionDescriptionColor);
    }

    // The color resolved through the root view's context is applied under the same 0x9 condition
    // that computed it, so the default values above are never written on their own.
    if ((dirtyFlags & 0x9L) != 0) {
      TextViewBindingAdapter.setText(this.titleView, title);
      this.descriptionView.setTextColor(descriptionColor);
      TextViewBindingAdapter.setText(this.descriptionView, description);
    }
  }

  @Override
  public void setClickListener(@Nullable ro.dornevik.main.features.cityprofiles.CityProfilesAdapter.ProfileActionListener ClickListener) {
  }

  @Override
  public void setDisplayMode(int DisplayMode) {
  }
}
