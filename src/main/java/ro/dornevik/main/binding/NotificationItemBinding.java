/*
 * Declares the typed binding for a row that shows a LocatableItem's name between a leading icon
 * and a trailing icon, alongside a badge view. A HomeNavigator receives the row's taps. The item
 * and the navigator are held in protected fields that the implementation reads.
 */
package ro.dornevik.main.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.home.HomeFragment.HomeNavigator;
import ro.dornevik.main.location.LocatableItem;

public abstract class NotificationItemBinding extends ViewDataBinding {
  @NonNull
  public final View badgeView;
  @NonNull
  public final ImageView leadingIcon;
  @NonNull
  public final ImageView trailingIcon;

  /**
   * Keeps profilePhoto as leadingIcon and settingsButton as trailingIcon, so the public names
   * differ from the layout's view names.
   */
  protected NotificationItemBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, ImageView locationArrow, ImageView profilePhoto, View badgeView,
      ImageView settingsButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leadingIcon = profilePhoto;
    this.badgeView = badgeView;
    this.trailingIcon = settingsButton;
  }

  public abstract void setHandler(@Nullable SessionManager newItem);

  public abstract void setListener(@Nullable HomeNavigator newItem);

  public abstract void setItem(@Nullable LocatableItem newItem);

  /**
   * The item whose name is displayed
   */
  @Nullable
  protected LocatableItem item;
  /**
   * The reference to the navigator
   */
  @Nullable
  protected HomeNavigator listener;
}
