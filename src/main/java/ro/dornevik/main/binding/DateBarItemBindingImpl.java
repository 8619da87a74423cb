package ro.dornevik.main.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.EventDateHelper.DateHelper;
import ro.dornevik.main.listeners.PositionClickListener;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.calendar.MonthAdapter.OnMonthClickListener;

/**
 * Binds one date-bar item. The background and text colours follow selected. The month and year
 * text follows dateInfo. Clicks on mboundView1 are forwarded to dateItem through onItemClick.
 */
public class DateBarItemBindingImpl extends EventsDateBarListItemBinding implements PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;
    private final RelativeLayout mboundView0;
    private final LinearLayout mboundView1;
    private final ICTextView mboundView2;
    private final ICTextView mboundView3;
    private final View.OnClickListener mCallback1;
    /**
     * Bits: 0x1 selected, 0x2 dateInfo, 0x4 position, 0x8 dateItem, 0x10 full rebind. Higher bits
     * are set only inside executeBindings to record which branch was taken. The starting value of
     * -1 marks everything dirty.
     */
    private long mDirtyFlags = -1L;
    public DateBarItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots are mapped, matching bindings[0] to bindings[3] read in the private
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DateBarItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ICTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ICTextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // The 1 comes back as the position argument of onItemClick. That argument is not used; the
        // item position comes from the position field.
        mCallback1 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because every bind block's mask (0x12, 0x11, 0x10)
                // includes 0x10.
                mDirtyFlags = 0x10L;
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

    @Override
    public void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setDateInfo(DateHelper DateInfo) {
        this.dateInfo = DateInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setPosition(int Position) {
        this.position = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // No bind block tests 0x4. Changing position redraws nothing, and the value is only read
        // when the item is clicked.
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setDateItem(OnMonthClickListener DateItem) {
        this.dateItem = DateItem;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Like position, dateItem (0x8) is read only in onItemClick, so setting it changes nothing
        // on screen.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            setSelected((boolean) variable);
        }
        else if (11 == variableId) {
            setDateInfo((DateHelper) variable);
        }
        else if (16 == variableId) {
            setPosition((int) variable);
        }
        else if (5 == variableId) {
            setDateItem((OnMonthClickListener) variable);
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
            // Flags are copied and cleared under the lock. A setter that runs during this pass
            // then marks bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean selected = this.selected;
        DateHelper dateInfo = this.dateInfo;
        String dateInfoYearAndroidStringYear = null;
        String dateItemShortMonth = null;
        boolean dateInfoIsUpcomingYear = false;
        Drawable selectedJavaLangObjectNullBooleanSelectedItemTextViewAndroid1DrawableEvEventsDateBarSelectedBgItemTextViewAndroid1DrawableEvEventsDateBarUnselectedBg = null;
        int selectedItemTextViewDayViewAndroid1ColorNavBarBgColorItemTextViewDayViewAndroid1ColorNavBarItemsColor = 0;
        int selectedItemTextViewMonthViewAndroid1ColorNavBarBgColorItemTextViewMonthViewAndroid1ColorNavBarItemsColor = 0;
        ColorStateList selectedItemTextViewDayViewColors = null;
        ColorStateList selectedItemTextViewMonthViewColors = null;
        String stringValueOfDateInfoIsUpcomingYearDateInfoYearAndroid1String = null;
        int dateInfoIsUpcomingYearAndroid3VISIBLEAndroid3NONE = 0;

        // 0x12 means dateInfo changed (0x2) or a full rebind (0x10) is pending.
        if ((dirtyFlags & 0x12L) != 0) {

                    // A null dateInfo leaves shortMonth null and isUpcomingYear false. The year
                    // view then stays VISIBLE with null text.
                    if (dateInfo != null) {
                        // read dateInfo.shortMonth
                        dateItemShortMonth = dateInfo.getShortMonthName();
                        // read dateInfo.isUpcomingYear
                        dateInfoIsUpcomingYear = !dateInfo.isSameYear();
                    }
                    if((dirtyFlags & 0x12L) != 0) {
                        if(dateInfoIsUpcomingYear) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x2000L;
                        }
                    }


                // Uses the default locale for upper-casing, e.g. "jan" becomes "JAN".
                if (dateItemShortMonth != null) {
                    // read dateInfo.shortMonth.toUpperCase()
                    dateItemShortMonth = dateItemShortMonth.toUpperCase();
                }


            // read dateInfo.isUpcomingYear ? View.GONE : View.VISIBLE
            dateInfoIsUpcomingYearAndroid3VISIBLEAndroid3NONE = ((dateInfoIsUpcomingYear) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0x80 is set above only on the not-upcoming branch, so the year is read only when it will
        // be shown.
        if ((dirtyFlags & 0x80L) != 0) {

                // read dateInfo != null ? dateInfo.year : null
                dateInfoYearAndroidStringYear = ((dateInfo != null) ? (dateInfo.getYear()) : (null));
        }


        // An upcoming year gives "" and GONE. Otherwise getYear() is shown and the view is
        // VISIBLE.
        if ((dirtyFlags & 0x12L) != 0) {
            // read dateInfo.isUpcomingYear ? "" : dateInfo.year
            stringValueOfDateInfoIsUpcomingYearDateInfoYearAndroid1String = ((dateInfoIsUpcomingYear) ? ("") : (dateInfoYearAndroidStringYear));
        }
        // 0x11 means selected changed or a full rebind is pending.
        if((dirtyFlags & 0x11L) != 0) {
            if(selected) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
            }
        }

        if ((dirtyFlags & 0x11L) != 0) {

                // read selected ? selected background : unselected background
                selectedJavaLangObjectNullBooleanSelectedItemTextViewAndroid1DrawableEvEventsDateBarSelectedBgItemTextViewAndroid1DrawableEvEventsDateBarUnselectedBg = ((selected) ? (getDrawableFromResource(mboundView0, R.drawable.ev_events_date_bar_selected_bg)) : (getDrawableFromResource(mboundView0, R.drawable.ev_events_date_bar_unselected_bg)));
            // read selected ? R.color.nav_bar_bg_color : R.color.nav_bar_items_color
            selectedItemTextViewDayViewAndroid1ColorNavBarBgColorItemTextViewDayViewAndroid1ColorNavBarItemsColor = ((selected) ? (getColorFromResource(mboundView2,R.color.nav_bar_bg_color)) : (getColorFromResource(mboundView2,R.color.nav_bar_items_color)));
            // read selected ? R.color.nav_bar_bg_color : R.color.nav_bar_items_color
            selectedItemTextViewMonthViewAndroid1ColorNavBarBgColorItemTextViewMonthViewAndroid1ColorNavBarItemsColor = ((selected) ? (getColorFromResource(mboundView3,R.color.nav_bar_bg_color)) : (getColorFromResource(mboundView3,R.color.nav_bar_items_color)));
                // Wraps a single colour into a ColorStateList, so every view state shows that same
                // colour.
                selectedItemTextViewDayViewColors = Converters.convertColorToColorStateList(selectedItemTextViewDayViewAndroid1ColorNavBarBgColorItemTextViewDayViewAndroid1ColorNavBarItemsColor);
                selectedItemTextViewMonthViewColors = Converters.convertColorToColorStateList(selectedItemTextViewMonthViewAndroid1ColorNavBarBgColorItemTextViewMonthViewAndroid1ColorNavBarItemsColor);
        }
        // mCallback1 never changes, so it is attached only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView1.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            ViewBindingAdapter.setBackground(this.mboundView0, selectedJavaLangObjectNullBooleanSelectedItemTextViewAndroid1DrawableEvEventsDateBarSelectedBgItemTextViewAndroid1DrawableEvEventsDateBarUnselectedBg);
            this.mboundView2.setTextColor(selectedItemTextViewDayViewColors);
            this.mboundView3.setTextColor(selectedItemTextViewMonthViewColors);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, dateItemShortMonth);
            TextViewBindingAdapter.setText(this.mboundView3, stringValueOfDateInfoIsUpcomingYearDateInfoYearAndroid1String);
            this.mboundView3.setVisibility(dateInfoIsUpcomingYearAndroid3VISIBLEAndroid3NONE);
        }
    }
    @Override
    public final void onItemClick(int position, View clickView) {
        // Fields are read at click time, so the latest dateItem, dateInfo and position are used
        // even before a rebind. A null dateItem makes the click a no-op; dateInfo may be passed on
        // as null.
        DateHelper dateInfo = this.dateInfo;
        // dateItem != null
        boolean dateItemJavaLangObjectNull = false;
        int position1 = this.position;
        OnMonthClickListener dateItem = this.dateItem;



        dateItemJavaLangObjectNull = (dateItem) != (null);
        if (dateItemJavaLangObjectNull) {


            dateItem.onMonthClick(dateInfo, position1);
        }
    }
}
