/*
 * Opens the fragment's search panel with the organiser title and passes along the fragment,
 * organiser field and location row so the selection callback can update them.
 */
package ro.dornevik.main.controllers.addevent;

import android.view.View;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICEditText;

class OrganiserClickListener implements View.OnClickListener {
    final AddEventFragment fragment;
    final ICEditText text;
    final RelativeLayout layout;

    OrganiserClickListener(AddEventFragment fragment, ICEditText text, RelativeLayout layout) {
        this.fragment = fragment;
        this.text = text;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        fragment.showUserSearch(R.string.ev_add_event_select_organiser_title, new OrganiserSelectListener(this));
    }
}
