/*
 * Declares the binding for a profile row showing an offline place, holding the listener and the
 * place it is bound to. It exposes no view fields, so every view is reached through the concrete
 * binding. Static inflate methods create it from ev_fragment_profile_item_offline_place with the
 * caller's parent and attach choice.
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

import ro.dornevik.main.profile.adapter.ProfileAdapter;
import ro.dornevik.main.model.Place2;

public abstract class OfflinePlaceItemBinding extends ViewDataBinding {
  protected ProfileAdapter.ProfileActionListener mListener;

  /**
   * Read at rebind time to fill the images and texts, and at click time as the argument passed to
   * the listener.
   */
  protected Place2 mPlace;

  protected OfflinePlaceItemBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListener(@Nullable ProfileAdapter.ProfileActionListener listener);

  public abstract void setPlace(@Nullable Place2 place);

  @NonNull
  public static OfflinePlaceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OfflinePlaceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OfflinePlaceItemBinding>inflateInternal(inflater, R.layout.ev_fragment_profile_item_offline_place, root, attachToRoot, component);
  }
}
