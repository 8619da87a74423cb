/*
 * Binds an Event to a profile row. setEvent and setListener store the value, set a dirty bit and
 * request a rebind; executeBindings later copies the event's name, type label, cover URI and an
 * organiser-and-address line into the views. Dirty bits are 0x1 for the listener, 0x2 for the
 * event and 0x4 for a full invalidate. The bits are swapped out under the instance lock, so a
 * setter that runs during a rebind is kept for the next pass. Row clicks go through a
 * PositionClickListener back into onItemClick, which reads the current listener and event at click
 * time.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.profile.adapter.ProfileAdapter;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.toolbox.ICTextView;

public class OfflineEventItemBindingImpl extends OfflineEventItemBinding implements PositionClickListener.ItemClickCallback {
  @Nullable
  private static final IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    // Only the three date views have ids. They take slots 6 to 8, after the root in slot 0 and the
    // five bound views in slots 1 to 5.
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.date_day, 6);
    viewsWithIds.put(R.id.date_month, 7);
    viewsWithIds.put(R.id.date_detailed, 8);
  }

  @NonNull
  private final LinearLayout root;

  @NonNull
  private final RelativeLayout containerLayout;
  @NonNull
  private final ICTextView nameText;
  @NonNull
  private final ICTextView descriptionText;
  @NonNull
  private final ICTextView placeText;
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  public OfflineEventItemBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
  }
  private OfflineEventItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ro.dornevik.main.toolbox.ICTextView) bindings[6]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[8]
        , (ro.dornevik.main.toolbox.ICTextView) bindings[7]
        , (ro.dornevik.main.toolbox.ICSimpleDraweeView) bindings[2]
        );
    this.imageView.setTag(null);
    this.root = (LinearLayout) bindings[0];
    this.root.setTag(null);
    this.containerLayout = (RelativeLayout) bindings[1];
    this.containerLayout.setTag(null);
    this.nameText = (ICTextView) bindings[3];
    this.nameText.setTag(null);
    this.descriptionText = (ICTextView) bindings[4];
    this.descriptionText.setTag(null);
    this.placeText = (ICTextView) bindings[5];
    this.placeText.setTag(null);
    setRootTag(root);
    // Callback id 1 is handed back to onItemClick, which ignores it because this row has a single
    // click target.
    clickListener = new PositionClickListener(this, 1);
    // Sets bit 0x4 so the first executeBindings fills every view and also attaches the click
    // listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x4L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Ids 1 and 11 route to the typed setters and return true; any other id returns false, so the
    // caller knows the variable does not belong to this layout.
    if (1 == variableId) {
      setListener((ProfileAdapter.ProfileActionListener) variable);
    }
    else if (11 == variableId) {
      setEvent((Event) variable);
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
      // Copying and then zeroing under the lock means a setter that runs after this point sets its
      // bit again and triggers another pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // localize variables for thread safety
    // event
    Event event = mEvent;
    // event.getName()
    String eventName = null;
    // event.getEventTypeNameLabel()
    String eventGetEventTypeNameLabel = null;
    // event.getOrganizer()
    Place2 eventOrganizer = null;
    // event != null
    boolean eventJavaLangObjectNull = false;
    // event.getLocation()
    Venue eventLocation = null;
    // event.getSavedCoverUri()
    android.net.Uri eventSavedCoverUri = null;
    // event.getLocation().getAddress()
    String eventLocationAddress = null;
    // event.getOrganizer().getName() + " \u2022 " + (event.getLocation().getAddress())
    java.lang.String eventOrganizerNameAndEventGetLocationAddress = null;
    // event.getOrganizer().getName() + " \u2022 "
    java.lang.String eventOrganizerNameAndStringValue = null;
    // event.getOrganizer().getName()
    String eventOrganizerName = null;

    // Mask 0x6 covers an event change or a full invalidate. A listener-only change (0x1) skips
    // every view update, since the listener is read only when a click happens. Example: after
    // setEvent the flags are 0x2, and 0x2 & 0x6 is 2, so the texts and image are refreshed.
    if ((dirtyFlags & 0x6L) != 0) {


        // event != null
        eventJavaLangObjectNull = (event) != (null);
        // With a null event every value stays null, so the views below are cleared rather than
        // left showing the previous row's data.
        if (eventJavaLangObjectNull) {
            // read event.getName()
            eventName = event.getName();
            // read event.getEventTypeNameLabel()
            eventGetEventTypeNameLabel = event.getEventTypeNameLabel();
            // read event.getOrganizer()
            eventOrganizer = event.getOrganizer();
            // read event.getSavedCoverUri()
            eventSavedCoverUri = event.getSavedCoverUri();
            // read event.getLocation()
            eventLocation = event.getLocation();
        }


        // read event.getOrganizer().getName()
        if (eventOrganizer != null) {
            eventOrganizerName = eventOrganizer.getName();
        }
        // read event.getOrganizer().getName() + " \u2022 "
        eventOrganizerNameAndStringValue = (eventOrganizerName) + (" \u2022 ");


        // read event.getLocation().getAddress()
        if (eventLocation != null) {
            eventLocationAddress = eventLocation.getAddress();
        }


        // read event.getOrganizer().getName() + " \u2022 " + (event.getLocation().getAddress())
        if (eventOrganizerName != null && eventLocationAddress != null) {
            eventOrganizerNameAndEventGetLocationAddress = (eventOrganizerNameAndStringValue) + (eventLocationAddress);
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {

        this.imageView.setActualImage(eventSavedCoverUri);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, eventName);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, eventGetEventTypeNameLabel);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.placeText, eventOrganizerNameAndEventGetLocationAddress);
    }
    // Only a full invalidate attaches the click listener. It is created once in the constructor,
    // so later event changes need not reattach it.
    if ((dirtyFlags & 0x4L) != 0) {

        this.containerLayout.setOnClickListener(clickListener);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public void setListener(@Nullable ProfileAdapter.ProfileActionListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setEvent(@Nullable Event Event) {
    this.mEvent = Event;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    // Id 11 is the same id that setVariable routes to this setter.
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  /**
   * The view and the callback id are unused. The event is passed as currently stored, which may be
   * null if none was set yet.
   */
  @Override
  public final void onItemClick(int callbackArg, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // listener
    ProfileAdapter.ProfileActionListener listener = mListener;
    // event
    Event event = mEvent;
    // listener != null
    boolean listenerJavaLangObjectNull = false;



    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {


        listener.onEventClick(event);
    }
  }
}
