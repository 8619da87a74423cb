/*
 * Lists the entries of a ContactGroup in a pick dialog, each row showing the entry's name beside
 * an icon chosen by its type. Count and items are read from the group on every call, so the rows
 * follow its entry list as it currently stands.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.model.ContactEntry;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.views.EVDialogPickPhoneNumberListItemView;

public class PhoneNumberActionsAdapter extends BaseAdapter {
    private Context context;
    private ContactGroup model;

    public PhoneNumberActionsAdapter(Context context, ContactGroup model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getEntrys().size();
    }

    @Override
    public Object getItem(int i) {
        return model.getEntrys().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new EVDialogPickPhoneNumberListItemView(context);
        }
        ContactEntry entry = (ContactEntry) getItem(i);
        // White is the tint for every icon; DrawableTinter is asked for a freshly tinted drawable
        // on each call below.
        int color = context.getResources().getColor(android.R.color.white);
        // PHONE, WEB and APP_LINK each map to their own action icon; any other type sets no icon.
        switch (entry.getType()) {
            case PHONE:
                ((EVDialogPickPhoneNumberListItemView) view).getImage().setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.action_icon_phone, color));
                break;
            case WEB:
                ((EVDialogPickPhoneNumberListItemView) view).getImage().setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.action_icon_web, color));
                break;
            case APP_LINK:
                ((EVDialogPickPhoneNumberListItemView) view).getImage().setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.action_icon_app_link, color));
                break;
        }
        ((EVDialogPickPhoneNumberListItemView) view).getTextView().setText(entry.getName());
        return view;
    }
}
