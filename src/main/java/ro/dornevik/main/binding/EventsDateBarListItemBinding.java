/*
 * Declares what a date-bar list item binding must provide. There are four bindable values: a month
 * click listener, a DateHelper, a selected flag and a position. Each has an abstract setter, and
 * two static factories inflate the ev_fragment_events_date_bar_list_item layout and return its
 * binding. A concrete subclass implements the setters and the view updates.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.calendar.MonthAdapter;
import ro.dornevik.main.helpers.dates.DateHelper;

public abstract class EventsDateBarListItemBinding extends ViewDataBinding {
  @Bindable
  protected MonthAdapter.OnMonthClickListener dateItem;

  @Bindable
  protected DateHelper dateInfo;

  @Bindable
  protected boolean selected;

  @Bindable
  protected int position;

  /**
   * The local field count goes unchanged to ViewDataBinding; the subclass picks it.
   */
  protected EventsDateBarListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setDateItem(@Nullable MonthAdapter.OnMonthClickListener dateItem);

  public abstract void setDateInfo(@Nullable DateHelper dateInfo);

  public abstract void setSelected(boolean selected);

  public abstract void setPosition(int position);

  /**
   * Uses DataBindingUtil's default component. If attachToRoot is false, root only supplies layout
   * parameters and the caller adds the view.
   */
  @NonNull
  public static EventsDateBarListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the given component to inflateInternal, which inflates the fixed item layout and
   * returns its binding cast to this type.
   */
  @NonNull
  @Deprecated
  public static EventsDateBarListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EventsDateBarListItemBinding>inflateInternal(inflater, R.layout.ev_fragment_events_date_bar_list_item, root, attachToRoot, component);
  }
}
