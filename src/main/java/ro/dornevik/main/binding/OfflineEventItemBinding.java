/*
 * Declares the binding for a profile list row showing an offline event. It holds the three date
 * text views and the cover image as final fields, plus the listener and event the row is bound to.
 * The setters are abstract; the concrete binding stores the value and schedules a rebind. The
 * static inflate methods create the binding from ev_fragment_profile_item_offline_event.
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
import ro.dornevik.main.model.Event;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class OfflineEventItemBinding extends ViewDataBinding {
  public final ICTextView dayText;

  public final ICTextView detailedDateText;

  public final ICTextView monthText;

  public final ICSimpleDraweeView imageView;

  /**
   * The concrete binding reads this at click time to forward row clicks; when it is null, clicks
   * are dropped.
   */
  protected ProfileAdapter.ProfileActionListener mListener;

  protected Event mEvent;

  protected OfflineEventItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ICTextView dayText, ICTextView detailedDateText, ICTextView monthText,
      ICSimpleDraweeView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayText = dayText;
    this.detailedDateText = detailedDateText;
    this.monthText = monthText;
    this.imageView = imageView;
  }

  public abstract void setListener(@Nullable ProfileAdapter.ProfileActionListener listener);

  public abstract void setEvent(@Nullable Event event);

  @NonNull
  public static OfflineEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OfflineEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A parent and attachToRoot are passed through, so a list adapter can inflate with the row's
    // parent and false.
    return ViewDataBinding.<OfflineEventItemBinding>inflateInternal(inflater, R.layout.ev_fragment_profile_item_offline_event, root, attachToRoot, component);
  }
}
