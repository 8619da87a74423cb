/*
 * Declares the binding for a generic event list item. It exposes nine view references and two
 * bindable values: the Event shown and the row's click listener. A concrete subclass locates the
 * inflated views and passes them to the constructor. It then fills those views from the Event
 * during its binding pass. The static inflate methods build the ev_events_generic_list_item layout
 * and return its binding.
 */
package ro.dornevik.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

public abstract class EventsGenericListItemBinding extends ViewDataBinding {
  @NonNull
  public final ICSimpleDraweeView image;

  @NonNull
  public final ICTextView subtitle;

  @NonNull
  public final LinearLayout dateBox;

  @NonNull
  public final ICTextView timeText;

  @NonNull
  public final ICTextView dateText;

  @NonNull
  public final ICTextView dayText;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final ICSimpleDraweeView coverImage;

  @NonNull
  public final ICTextView titleText;

  /**
   * Source of every text, image, width and visibility in the item. When it is null, the texts and
   * images receive null and the badge box and more-events text are hidden.
   */
  @Bindable
  protected Event mItem;

  /**
   * Applied to the inner RelativeLayout, not to the outermost root view.
   */
  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Receives the views the subclass located, in the subclass's slot order, and keeps those this
   * class exposes as public fields.
   */
  protected EventsGenericListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ICSimpleDraweeView image, ICTextView subtitle, LinearLayout dateBox, ICTextView timeText,
      ICTextView dateText, ICTextView dayText, LinearLayout dateContainer, LinearLayout detailsWrapper,
      ICTextView dummyText, ICSimpleDraweeView coverImage, ICTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.subtitle = subtitle;
    this.dateBox = dateBox;
    this.timeText = timeText;
    this.dateText = dateText;
    this.dayText = dayText;
    this.dateContainer = dateContainer;
    this.coverImage = coverImage;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable Event item);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  /**
   * Uses DataBindingUtil's default component. With attachToRoot false, the caller must add the
   * returned root view itself.
   */
  @NonNull
  public static EventsGenericListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EventsGenericListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EventsGenericListItemBinding>inflateInternal(inflater, R.layout.ev_events_generic_list_item, root, attachToRoot, component);
  }
}
