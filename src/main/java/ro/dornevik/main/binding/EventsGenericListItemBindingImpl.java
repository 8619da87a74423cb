package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.IconLabel;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.ViewSizeHelper;
import ro.dornevik.main.helpers.DateHelper;
import ro.dornevik.main.helpers.dates.DateRange;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Fills an event list item from an Event and wires its click listener. Several views show
 * something other than their names say: dayText gets the month, monthText the type label,
 * multipleDatesText the location.
 */
public class EventsGenericListItemBindingImpl extends EventsGenericListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These two ids have no bindings and take slots 14 and 15 of the 16-slot binding array.
        sViewsWithIds.put(R.id.details_wrapper, 14);
        sViewsWithIds.put(R.id.dummy_text, 15);
    }
    // views
    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final ICTextView monthText;
    @NonNull
    private final ICTextView multipleDatesText;
    @NonNull
    private final ICTextView moreEventsText;
    @NonNull
    private final FrameLayout rootLayout;

    public EventsGenericListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 view slots, indices 0 through 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private EventsGenericListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
            ) {
        // Slot indices follow the layout's view order. Each cast must match the view type in its
        // slot, otherwise construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (ICSimpleDraweeView) bindings[5]
            , (ICTextView) bindings[4]
            , (LinearLayout) bindings[3]
            , (ICTextView) bindings[8]
            , (ICTextView) bindings[12]
            , (ICTextView) bindings[9]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[14]
            , (ICTextView) bindings[15]
            , (ICSimpleDraweeView) bindings[2]
            , (ICTextView) bindings[10]
            );
        this.image.setTag(null);
        this.subtitle.setTag(null);
        this.dateBox.setTag(null);
        this.timeText.setTag(null);
        this.dateText.setTag(null);
        this.dayText.setTag(null);
        this.dateContainer.setTag(null);
        this.coverImage.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.root = (RelativeLayout) bindings[1];
        this.root.setTag(null);
        this.monthText = (ICTextView) bindings[11];
        this.monthText.setTag(null);
        this.multipleDatesText = (ICTextView) bindings[13];
        this.multipleDatesText.setTag(null);
        this.moreEventsText = (ICTextView) bindings[6];
        this.moreEventsText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit. Both the item mask (0x5) and the listener mask (0x6)
                // include it.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 11 is the item and 13 the click listener. Any other id returns false and changes
        // nothing.
        if (11 == variableId) {
            setItem((Event) variable);
        }
        else if (13 == variableId) {
            setClickListener((View.OnClickListener) variable);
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
    public void setItem(@Nullable Event Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x1 marks the item as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // 0x2 marks the listener as changed, which rebinds only the root's click listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock. A setter that runs during this pass marks new
        // bits and requests another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Event item = mItem;
        View.OnClickListener clickListener = mClickListener;
        Venue location;
        String eventTypeNameLabel;
        boolean locationIsNull;
        boolean isGroup;
        String moreEventsString;
        boolean eventTypeNameLabelIsNull;
        boolean isSameMonth;
        String badgeIcon;
        String badgeLabel;
        boolean singleDay;
        float dateContainerWidth;
        String coverUrl;
        String eventTypeNameLabelUpper;
        String name;
        int badgeVisibility;
        int moreEventsVisibility;

        // Runs when the item or everything is dirty. The extra bits set below record which branch
        // each condition took, so later blocks fetch only values that will be shown.
        if ((dirtyFlags & 0x5L) != 0) {
            DateRange dateRange;
            Boolean isGroupValue;
            int subeventsCount;
            IconLabel badge;
            if (item != null) {
                location = item.getLocation();
                coverUrl = item.getCoverUrl();
                dateRange = item.getDateRange();
                isGroupValue = item.getIsGroup();
                subeventsCount = item.getSubeventsCount();
                name = item.getName();
                badge = item.getBadge();
                eventTypeNameLabel = item.getEventTypeNameLabel();
            } else {
                location = null;
                coverUrl = null;
                dateRange = null;
                isGroupValue = null;
                name = null;
                badge = null;
                eventTypeNameLabel = null;
                // A null item counts as zero sub-events, which hides the more-events text.
                subeventsCount = 0;
            }
            locationIsNull = location == null;
            // A null isGroup becomes false.
            isGroup = ViewDataBinding.safeUnbox(isGroupValue);
            // The string is formatted even for a count of 0; it is then hidden.
            moreEventsString = moreEventsText.getResources().getString(R.string.more_events_text, Integer.valueOf(subeventsCount));
            boolean hasMoreEvents = subeventsCount > 0;
            boolean badgeIsNull = badge == null;
            eventTypeNameLabelIsNull = eventTypeNameLabel == null;
            // Branch bits: 0x40/0x20 location null or present, 0x400/0x200 group or not,
            // 0x4000/0x2000 more events or none, 0x100000/0x80000 badge null or present,
            // 0x40000/0x20000 type label null or present.
            dirtyFlags |= locationIsNull ? 0x40L : 0x20L;
            dirtyFlags |= isGroup ? 0x400L : 0x200L;
            dirtyFlags |= hasMoreEvents ? 0x4000L : 0x2000L;
            dirtyFlags |= badgeIsNull ? 0x100000L : 0x80000L;
            dirtyFlags |= eventTypeNameLabelIsNull ? 0x40000L : 0x20000L;
            long hoursBetween;
            if (dateRange != null) {
                isSameMonth = dateRange.isSameMonth();
                hoursBetween = dateRange.getHoursBetween();
            } else {
                // Without a date range, the event counts as single-day and not same-month.
                hoursBetween = 0L;
                isSameMonth = false;
            }
            // 0x100 same month, 0x80 different months. Only 0x80 builds a month range.
            dirtyFlags |= isSameMonth ? 0x100L : 0x80L;
            if (badge != null) {
                badgeIcon = badge.getIcon();
                badgeLabel = badge.getLabel();
            } else {
                badgeIcon = null;
                badgeLabel = null;
            }
            // Uses default-locale upper-casing, unlike the month names below, which use
            // Locale.ROOT.
            eventTypeNameLabelUpper = eventTypeNameLabel != null ? eventTypeNameLabel.toUpperCase() : null;
            moreEventsVisibility = hasMoreEvents ? View.VISIBLE : View.GONE;
            badgeVisibility = badgeIsNull ? View.GONE : View.VISIBLE;
            // events shorter than a day only show their start day
            singleDay = hoursBetween < 24L;
            // 0x10/0x10000 single day, 0x8/0x8000 multi-day. For example, 23 hours counts as
            // single-day and 24 as multi-day, which builds a "start - end" day range.
            dirtyFlags |= singleDay ? (0x10L | 0x10000L) : (0x8L | 0x8000L);
            // Single-day and multi-day date boxes take different widths from dimension resources.
            dateContainerWidth = dateContainer.getResources()
                    .getDimension(singleDay ? R.dimen.ec_events_date_box_single_width
                    : R.dimen.ec_events_date_box_multiple_width);
        } else {
            // With nothing item-related dirty, these values are never written to views, because
            // every item view is set only under 0x5.
            moreEventsString = null;
            badgeIcon = null;
            coverUrl = null;
            badgeLabel = null;
            location = null;
            eventTypeNameLabel = null;
            eventTypeNameLabelUpper = null;
            name = null;
            dateContainerWidth = 0.0F;
            moreEventsVisibility = 0;
            isSameMonth = false;
            singleDay = false;
            eventTypeNameLabelIsNull = false;
            isGroup = false;
            locationIsNull = false;
            badgeVisibility = 0;
        }

        String hostName;
        // The host is looked up only when there is no venue, since only then is its name shown.
        if ((dirtyFlags & 0x40L) != 0) {
            Place2 host = item != null ? item.getHost() : null;
            hostName = host != null ? host.getName() : null;
        } else {
            hostName = null;
        }
        // The display date is read only for non-group items. Groups show the multiple_dates string
        // instead.
        String displayDate = (dirtyFlags & 0x200L) != 0 && item != null ? item.getDisplayDate() : null;

        String startMonth;
        String startMonthWithSpacing;
        String startDay;
        String startDayWithDash;
        // 0x18180 covers both month branches and both day branches, so the start date is fetched
        // whenever any date text is built.
        if ((dirtyFlags & 0x18180L) != 0) {
            DateHelper startDate = item != null ? item.getStartDateValue() : null;
            if ((dirtyFlags & 0x180L) != 0) {
                String shortMonthName = startDate != null ? startDate.getShortMonthName() : null;
                startMonth = shortMonthName != null ? shortMonthName.toUpperCase(Locale.ROOT) : null;
                // Different months example: "MAR" plus six spaces plus "APR" gives "MAR      APR".
                startMonthWithSpacing = (dirtyFlags & 0x80L) != 0 ? startMonth + "      " : null;
            } else {
                startMonth = null;
                startMonthWithSpacing = null;
            }
            if ((dirtyFlags & 0x18000L) != 0) {
                startDay = startDate != null ? startDate.getDayWithoutZero() : null;
                // Multi-day example: start 3, end 5 gives "3 - 5".
                startDayWithDash = (dirtyFlags & 0x8000L) != 0 ? startDay + " - " : null;
            } else {
                startDayWithDash = null;
                startDay = null;
            }
        } else {
            startDayWithDash = null;
            startMonthWithSpacing = null;
            startMonth = null;
            startDay = null;
        }

        boolean eventTypeNameLabelIsEmpty;
        // Checked only when a label exists; a null label is treated as empty further down.
        if ((dirtyFlags & 0x20000L) != 0 && eventTypeNameLabel != null) {
            eventTypeNameLabelIsEmpty = eventTypeNameLabel.isEmpty();
        } else {
            eventTypeNameLabelIsEmpty = false;
        }

        String dayRange;
        String monthRange;
        if ((dirtyFlags & 0x8080L) != 0) {
            DateHelper endDate = item != null ? item.getEndDateValue() : null;
            if ((dirtyFlags & 0x8000L) != 0) {
                String endDay = endDate != null ? endDate.getDayWithoutZero() : null;
                dayRange = startDayWithDash + endDay;
            } else {
                dayRange = null;
            }
            if ((dirtyFlags & 0x80L) != 0) {
                String endMonth = endDate != null ? endDate.getShortMonthName() : null;
                monthRange = startMonthWithSpacing + (endMonth != null ? endMonth.toUpperCase(Locale.ROOT) : null);
            } else {
                monthRange = null;
            }
        } else {
            dayRange = null;
            monthRange = null;
        }

        // The venue address is read only when a venue exists (0x20).
        String address = (dirtyFlags & 0x20L) != 0 && location != null ? location.getAddress() : null;
        int titleLines;
        String locationString;
        if ((dirtyFlags & 0x5L) != 0) {
            // without a venue the host's name is shown instead
            locationString = locationIsNull ? hostName : address;
            // Across months, dayText shows the month range instead of the single start month.
            if (!isSameMonth) {
                startMonth = monthRange;
            }
            if (isGroup) {
                displayDate = getRoot().getContext().getString(R.string.multiple_dates);
            }
            // Single-day events show only the start day in timeText.
            if (singleDay) {
                dayRange = startDay;
            }
            if (eventTypeNameLabelIsNull) {
                eventTypeNameLabelIsEmpty = true;
            }
            // 0x1000 label missing or empty, 0x800 label present.
            dirtyFlags |= eventTypeNameLabelIsEmpty ? 0x1000L : 0x800L;
            // the title takes two lines when there is no type label
            titleLines = eventTypeNameLabelIsEmpty ? 2 : 1;
        } else {
            dayRange = null;
            displayDate = null;
            startMonth = null;
            locationString = null;
            titleLines = 0;
        }

        // All item views are written together; null values clear texts and images.
        if ((dirtyFlags & 0x5L) != 0) {
            this.image.setActualImage(badgeIcon);
            TextViewBindingAdapter.setText(this.subtitle, badgeLabel);
            this.dateBox.setVisibility(badgeVisibility);
            TextViewBindingAdapter.setText(this.timeText, dayRange);
            TextViewBindingAdapter.setText(this.dateText, displayDate);
            TextViewBindingAdapter.setText(this.dayText, startMonth);
            ViewSizeHelper.setLayoutWidth(this.dateContainer, dateContainerWidth);
            this.coverImage.setActualImage(coverUrl);
            TextViewBindingAdapter.setText(this.monthText, eventTypeNameLabelUpper);
            TextViewBindingAdapter.setText(this.multipleDatesText, locationString);
            TextViewBindingAdapter.setText(this.moreEventsText, moreEventsString);
            this.moreEventsText.setVisibility(moreEventsVisibility);
            TextViewBindingAdapter.setText(this.titleText, name);
            this.titleText.setLines(titleLines);
        }
        // The listener goes on the inner RelativeLayout (slot 1), not the outer FrameLayout. A
        // null listener clears it.
        if ((dirtyFlags & 0x6L) != 0) {
            this.root.setOnClickListener(clickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
