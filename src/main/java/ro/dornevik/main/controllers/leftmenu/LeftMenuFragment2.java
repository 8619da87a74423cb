package ro.dornevik.main.controllers.leftmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LeftMenuRecyclerAdapter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

/**
 * The left menu with a RecyclerView. It keeps a reference to the selected item across configuration changes.
 */
public class LeftMenuFragment2 extends Fragment
{
    /**
     * The selection lives in this field rather than in the menu, because the menu's own selection
     * is cleared every time the view is built.
     */
    private RecyclerView recyclerView;
    private LeftMenuRecyclerAdapter adapter;
    private EVLeftMenuItem selectedItem;
    private EVLeftMenu menu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the selection saved under the same "selectedItem" key as in
        // onSaveInstanceState. The value may be null if nothing was selected.
        if (savedInstanceState!=null)
            selectedItem = savedInstanceState.getParcelable("selectedItem");

        // listen to session changes.
        EVAppController.getInstance().getSessionManager().addStateListener(menuListener);

        // selectDefaultItem reads this field, so it may only be called after onCreate has run.
        menu = EVAppController.getInstance().getSettings().getLeftMenu();
    }

    /**
     * Until onCreateView runs, adapter is null, so a session change before then is ignored.
     */
    private SessionManager.SessionStateListener menuListener= new SessionManager.SessionStateListener()
    {
        @Override
        public void onSessionStateChanged(int eventType, SessionManager sessionManager, boolean fromLogin)
        {
            if (adapter!=null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Refreshes the adapter if the fragment is added.
     */
    public void refreshAdapter()
    {
        // isAdded keeps a detached fragment from notifying an adapter whose list is no longer
        // shown.
        if (isAdded() && adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Selects the default menu item.
     */
    public void selectDefaultItem() {
        selectedItem=menu.getHomeItem();
        // notify the change
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_left_v2_layout, container, false);

        final EVLeftMenu menu = EVAppController.getInstance().getSettings().getLeftMenu();
        // The menu's own selection is cleared. The adapter gets the selected item from
        // selectedItem instead.
        menu.clearSelection();

        // Only falls back to the default when nothing was restored, so a selection survives
        // configuration changes.
        if (selectedItem==null)
            selectDefaultItem();

        recyclerView = (RecyclerView)root.findViewById(R.id.recycler);
        adapter = new LeftMenuRecyclerAdapter(getContext(),menu,selectedItem,new LeftMenuRecyclerAdapter.LeftMenuListener() {
            @Override
            public void onItemClick(EVLeftMenuItem item) {
                // The notifications count is reset before notifyDataSetChanged, so one redraw
                // shows both the new selection and the cleared count.
                selectedItem = item;

                // update the adapter
                adapter.setSelectedItem(selectedItem);

                // reset the notifications
                if (selectedItem.getContentType()== EntityTypes.EntityType.NOTIFICATIONS)
                    EVAppController.getInstance().getSettings().setTotalNotificationSize(0);

                // notify the change
                adapter.notifyDataSetChanged();

                // A click can arrive after the fragment is detached or while the activity is
                // finishing.
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity!=null && !activity.isFinishing())
                    activity.onLeftMenuItemSelected(selectedItem);
            }

            @Override
            public void onLocationClick() {
                EVMainActivity activity = (EVMainActivity)getActivity();
                if (activity!=null && !activity.isFinishing())
                    activity.getNavigator().showLocationPicker();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));

        return root;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with addStateListener in onCreate. Without it, the session manager keeps calling
        // into a destroyed fragment.
        super.onDestroy();
        // stop listening for session changes.
        EVAppController.getInstance().getSessionManager().removeStateListener(menuListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedItem", selectedItem);
    }
}
