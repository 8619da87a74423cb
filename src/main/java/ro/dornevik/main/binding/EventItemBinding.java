/*
 * Binds one event to a list row: setItem and setListener store values in the parent's fields, set
 * bits in mDirtyFlags and ask for a rebind, and executeBindings later reads a snapshot of those
 * bits to decide which views to refresh. Bit 0x1 marks a new item, 0x2 a new listener and 0x4 a
 * full invalidation, and only 0x4 attaches the click listener. The event's cover, name, type label
 * and an organizer-plus-address line go to the image view and three text views. A tap on the row
 * container goes through PositionClickListener to onItemClick, which hands the current item to the
 * listener's onEventTap.
 */
package ro.dornevik.main.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dornevik.android.tablesoccer.R;

public class EventItemBinding extends EventsVerticalItemBinding implements ro.dornevik.main.listeners.PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array that mapBindings fills; slots 6 to 9 hold the date
     * views, found by id rather than by tag, and are passed to the parent constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.date_wrapper, 6);
        sViewsWithIds.put(R.id.date_day, 7);
        sViewsWithIds.put(R.id.date_month, 8);
        sViewsWithIds.put(R.id.date_detailed, 9);
    }
    /**
     * Pending-change bits, read and written only under the lock on this; zero means the views
     * already match the variables.
     */
    private long mDirtyFlags;
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.RelativeLayout clickContainer;
    private final ro.dornevik.main.toolbox.ICTextView titleText;
    private final ro.dornevik.main.toolbox.ICTextView subtitleText;
    private final ro.dornevik.main.toolbox.ICTextView metaText;
    // listeners
    private final android.view.View.OnClickListener mOnClickListener;

    /**
     * Stores the event, sets bit 0x1 and schedules a rebind, so the views change only when
     * executeBindings runs. The id 11 sent to observers is the same id that setVariable routes
     * here.
     */
    @Override
    public void setItem(ro.dornevik.main.model.Event Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // data binding id of this variable
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    

    /**
     * mapBindings walks the layout under root and fills ten slots: 0 to 5 from tagged views and 6
     * to 9 from the ids in sViewsWithIds.
     */
    public EventItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root) {
        this(confirmDeleteDialogBinding, root, mapBindings(confirmDeleteDialogBinding, root, 10, sIncludes, sViewsWithIds));
    }
    private EventItemBinding(DataBindingComponent confirmDeleteDialogBinding, View root, Object[] bindings) {
        super(confirmDeleteDialogBinding, root, 0
            , (ro.dornevik.main.toolbox.ICTextView) bindings[7]
            , (ro.dornevik.main.toolbox.ICTextView) bindings[9]
            , (ro.dornevik.main.toolbox.ICTextView) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (ro.dornevik.main.toolbox.ICSimpleDraweeView) bindings[2]
            );
        // All bits stay set until invalidateAll narrows them to 0x4 at the end of construction.
        this.mDirtyFlags = -1L;
        // Each tag used to locate a view is cleared once that view is held in a field.
        this.imageView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.clickContainer = (android.widget.RelativeLayout) bindings[1];
        this.clickContainer.setTag(null);
        this.titleText = (ro.dornevik.main.toolbox.ICTextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (ro.dornevik.main.toolbox.ICTextView) bindings[4];
        this.subtitleText.setTag(null);
        this.metaText = (ro.dornevik.main.toolbox.ICTextView) bindings[5];
        this.metaText.setTag(null);
        setRootTag(root);
        // listeners
        mOnClickListener = new ro.dornevik.main.listeners.PositionClickListener(this, 1);
        // This must come after the listener is created, because the first executeBindings pass
        // attaches mOnClickListener.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set, but that covers both checks in executeBindings: 0x4 & 0x5 is
                // 0x4, so the views are refreshed and the click listener is attached.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bit 0x2, which no check in executeBindings tests, so no view changes; the new listener
     * is read when a click reaches onItemClick.
     */
    @Override
    public void setListener(ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // data binding id of this variable
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Routes a variable by its binding id: 11 goes to setItem and 5 to setListener, and any other
     * id returns false and changes nothing. A value of the wrong type fails in the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (11 == variableId) {
            setItem((ro.dornevik.main.model.Event) variable);
        }
        else if (5 == variableId) {
            setListener((ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No observable fields are watched, since the local field count passed up is 0, so there is
     * never a field change to report.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
        protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are read and cleared in one locked step, so a setter called during binding sets
        // fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String stringSubtitleMetaTextAppText = null;
        ro.dornevik.main.model.Place2 organizer = null;
        android.net.Uri savedCoverUri = null;
        ro.dornevik.main.model.Venue location = null;
        java.lang.String organizerName = null;
        java.lang.String eventTypeNameLabel = null;
        java.lang.String name = null;
        java.lang.String locationAddress = null;
        java.lang.String stringSubtitleText = null;

        ro.dornevik.main.model.Event item = mItem;

        // Either 0x1 or 0x4 requires the item to be read. Setting only the listener gives 0x2 &
        // 0x5 = 0 and skips this block.
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null item every value stays null, and the views below are given nulls.
            if (item != null) {
                // read item.organizer
                organizer = item.getOrganizer();
                // read item.savedCoverUri
                savedCoverUri = item.getSavedCoverUri();
                // read item.location
                location = item.getLocation();
                // read item.name
                name = item.getName();
                // read item.eventTypeNameLabel
                eventTypeNameLabel = item.getEventTypeNameLabel();
            }


            if((dirtyFlags & 0x5L) != 0) {
                if(organizer != null) {
                    // read item.organizer.name
                    organizerName = organizer.getName();
                }
            }

            if((dirtyFlags & 0x5L) != 0) {
                if(location != null) {
                    // read item.location.address
                    locationAddress = location.getAddress();
                }
            }
                // A missing organizer, name or address leaves the text null. For example, "Club"
                // and "Main St 1" give "Club • Main St 1".
                if((dirtyFlags & 0x5L) != 0) {
                    // read (item.organizer.name) + (" \u2022 ")
                    stringSubtitleText = (organizerName) + (" \u2022 ");
                }
                // metaText gets a value only when both parts exist; the separator string built
                // just above is used only here.
                if((dirtyFlags & 0x5L) != 0 && organizerName != null && locationAddress != null) {
                    // read ((item.organizer.name) + (" \u2022 ")) + (item.location.address)
                    stringSubtitleMetaTextAppText = (stringSubtitleText) + (locationAddress);
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.imageView.setActualImage(savedCoverUri);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, name);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, eventTypeNameLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.metaText, stringSubtitleMetaTextAppText);
        }
        // Only a full invalidation attaches the listener, so a later setItem (bit 0x1) leaves the
        // listener already attached in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.clickContainer.setOnClickListener(mOnClickListener);
        }
    }
    @Override
    public final void onItemClick(int sourceId, android.view.View view) {
        // localize variables for thread safety
        ro.dornevik.main.model.Event item = mItem;
        // Both fields are copied to locals first, so the null check and the call see the same
        // listener.
        ro.dornevik.main.controllers.offline.OfflineHomeFragment.HomeCallbacks listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        // With no listener the tap is ignored; the item is passed on even when it is null.
        if (listenerJavaLangObjectNull) {
            listener.onEventTap(item);
        }
    }
}
