/*
 * Shows a Permission name in a single text view and styles that view by selection state. Each of
 * the three setters sets its own dirty bit (selected 0x1, click listener 0x2, header 0x4) and
 * requests a rebind, while invalidateAll sets 0x8. executeBindings then applies only the groups
 * whose bit, or 0x8, is set: text colour, background and font for selection, the name text, and
 * the click listener. The root LinearLayout and the text view come from the two-slot array that
 * mapBindings builds.
 */
package ro.dornevik.main.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.Permission;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

public class CityCardProfilesHeaderListItemBindingImpl extends CityCardProfilesHeaderListItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;
    private final LinearLayout root;

    private final ICTextView titleText;

    private long mDirtyFlags = -1L;
    public CityCardProfilesHeaderListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CityCardProfilesHeaderListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (ICTextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask executeBindings tests (0x9, 0xc, 0xa), so this single
                // bit refreshes all bound views.
                mDirtyFlags = 0x8L;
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
        // Ids 9, 12 and 17 used here are the same ids that setVariable dispatches on.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setClickListener(View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setProfileHeader(Permission ProfileHeader) {
        this.profileHeader = ProfileHeader;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            // The cast unboxes a Boolean, so passing null for id 9 throws NullPointerException.
            setSelected((boolean) variable);
        }
        else if (12 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (17 == variableId) {
            setProfileHeader((Permission) variable);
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
            dirtyFlags = mDirtyFlags;
            // Flags are taken and cleared under the lock, so a setter called mid-pass marks work
            // for the following pass.
            mDirtyFlags = 0;
        }
        boolean selected = this.selected;
        View.OnClickListener clickListener = this.clickListener;
        Permission profileHeader = this.profileHeader;
        int selectedText = 0;
        FontManager.FontStyle selectedFontStyleRobotoMediumFontStyleRobotoLight = null;
        String profileHeaderName = null;
        int titleTextViewRootContextResourcesGetColorSelectedText = 0;
        int selectedDrawableCityCardHeaderProfileTypeSelectedBgDrawableCityCardHeaderProfileTypeUnselectedBg = 0;

        // 0xc covers a header change or a full refresh. A null header leaves the name null, which
        // clears the text.
        if ((dirtyFlags & 0xcL) != 0) {

                if (profileHeader != null) {
                    // read profileHeader.name
                    profileHeaderName = profileHeader.getName();
                }
        }
        if((dirtyFlags & 0x9L) != 0) {
            if(selected) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
            }
        }
        // Example: selected = true picks the selected text colour, ROBOTO_MEDIUM and the selected
        // background, while false picks the unselected colour, ROBOTO_LIGHT and the unselected
        // background. The colour id is then resolved to a colour value through the root view's
        // resources before it is applied.
        if ((dirtyFlags & 0x9L) != 0) {

                // read selected ? R.color.city_card_header_profile_type_selected_text : R.color.city_card_header_profile_type_unselected_text
                selectedText = ((selected) ? (R.color.city_card_header_profile_type_selected_text) : (R.color.city_card_header_profile_type_unselected_text));
                // read selected ? FontStyle.ROBOTO_MEDIUM : FontStyle.ROBOTO_LIGHT
                selectedFontStyleRobotoMediumFontStyleRobotoLight = ((selected) ? (FontManager.FontStyle.ROBOTO_MEDIUM) : (FontManager.FontStyle.ROBOTO_LIGHT));
                // read selected ? R.drawable.city_card_header_profile_type_selected_bg : R.drawable.city_card_header_profile_type_unselected_bg
                selectedDrawableCityCardHeaderProfileTypeSelectedBgDrawableCityCardHeaderProfileTypeUnselectedBg = ((selected) ? (R.drawable.city_card_header_profile_type_selected_bg) : (R.drawable.city_card_header_profile_type_unselected_bg));


                // resolve selectedText through the root view's resources
                titleTextViewRootContextResourcesGetColorSelectedText = getRoot().getContext().getResources().getColor(selectedText);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            this.titleText.setTextColor(titleTextViewRootContextResourcesGetColorSelectedText);
            this.titleText.setBackgroundResource(selectedDrawableCityCardHeaderProfileTypeSelectedBgDrawableCityCardHeaderProfileTypeUnselectedBg);
            this.titleText.setFont(selectedFontStyleRobotoMediumFontStyleRobotoLight);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.titleText, profileHeaderName);
        }
        // Mask 0xa runs when the listener changes or on a full refresh. A null listener leaves the
        // text view with no click listener.
        if ((dirtyFlags & 0xaL) != 0) {

            this.titleText.setOnClickListener(clickListener);
        }
    }
}
