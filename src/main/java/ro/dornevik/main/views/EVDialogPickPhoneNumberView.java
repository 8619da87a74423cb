/*
 * A dialog body that inflates the pick-phone-number layout into itself and hands out its list view
 * for the caller to attach an adapter.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornevik.android.tablesoccer.R;

public class EVDialogPickPhoneNumberView extends LinearLayout {

    private ListView listView;

    /*
     *   Constructor
     */
    public EVDialogPickPhoneNumberView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_pick_phone_number, this);

        listView = (ListView) findViewById(R.id.list_view);
    }

    public ListView getListView() {
        return listView;
    }
}
