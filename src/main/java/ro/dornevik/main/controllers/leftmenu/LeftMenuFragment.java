/*
 * Drives the side menu: it fills an expandable list from the app's left menu model, keeps one item
 * selected, and embeds a live search backed by a remote API. Group and child clicks update the
 * selection and report to the main activity. Groups flagged to expand on login open or close as
 * the session manager reports changes through a listener held between onCreate and onDestroy.
 * Typing two or more characters starts a search; each keystroke replaces searchTime, and every
 * posted task and response compares its captured Time by identity, so only the newest query
 * reaches the view. Search state, text and the last JSON result go through the instance bundle.
 */
package ro.dornevik.main.controllers.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.dornevik.android.tablesoccer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.LeftMenuExpandableAdapter;
import ro.dornevik.main.adapters.SearchResultAdapter;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.helpers.parsers.LeftMenuSectionsParser;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;
import ro.dornevik.main.models.left_menu.EventPlaceItem;
import ro.dornevik.main.views.left_menu.EVLeftMenuV1View;

public class LeftMenuFragment extends Fragment
{
    /**
     * Used as the request-queue cancel tag: each keystroke, the cancel button and onDestroy cancel
     * queued requests carrying it.
     */
    private static final String TAG = LeftMenuFragment.class.getSimpleName();

    //Left Menu View
    private EVLeftMenuV1View menuView;
    //left menu adapter
    private LeftMenuExpandableAdapter menuAdapter = null;

    private SearchResultAdapter searchResultsAdapter = null;

    /**
     * Last item made selected; it is parcelled into the saved state and reselected in
     * onCreateView.
     */
    private EVLeftMenuItem selectedItem;
    private EVLeftMenu leftMenu;

    /**
     * Whether the search panel is open. onCreateView uses it to choose between reopening the empty
     * search, rebuilding saved results, or closing search.
     */
    private Boolean searchOpened;

    private ArrayList<EventPlaceItem> searchResults;
    private ArrayList<String> searchResultNames;

    private String lastSearchText;
    private JSONObject lastSearchResult;
    /**
     * Identity token of the newest search. It is replaced or nulled on every text change, so stale
     * posted tasks and responses see a different object and return early.
     */
    private Time searchTime;
    /**
     * True until the user types, and set back to true by closeSearch. While it is true, short text
     * does not show the empty state and posted searches are skipped.
     */
    private Boolean searchIdle = true;

    /**
     * Collapses every visible item flagged expand-if-logged-in, using its index in
     * getVisibleItems(true) as the group position. The adapter's groups therefore have to follow
     * that same order.
     */
    private void collapseGroups()
    {
        ArrayList<EVLeftMenuItem> menuItems = leftMenu.getVisibleItems(true);
        for(int i = 0; i < menuItems.size(); i++) {
            EVLeftMenuItem currentItem = menuItems.get(i);
            if(currentItem.getExpandIfLoggedIn()) {
                menuView.getMenuLeftList().collapseGroup(i);
            }
        }
    }

    /**
     * Counterpart of collapseGroups that expands the same groups when the user is logged in.
     */
    private void expandGroups()
    {
        ArrayList<EVLeftMenuItem> menuItems = leftMenu.getVisibleItems(true);
        for(int i = 0; i < menuItems.size(); i++) {
            EVLeftMenuItem currentItem = menuItems.get(i);
            if(currentItem.getExpandIfLoggedIn()) {
                menuView.getMenuLeftList().expandGroup(i);
            }
        }
    }

    /**
     * Replaces the search field's leading drawable with a tinted spinner while a request runs;
     * showSearchIcon puts the magnifier back.
     */
    private void showSearchSpinner() {
        Drawable searchIcon = DrawableTinter.tint(
                R.drawable.spinner_48_48,
                getResources().getColor(R.color.ev_menu_v1_section_text_color));
        menuView.getSearchInput().setCompoundDrawablesWithIntrinsicBounds(
                searchIcon,
                null,
                null,
                null);
    }

    private void showSearchIcon() {
        Drawable searchIcon = DrawableTinter.tint(
                R.drawable.search_bar_icon,
                getResources().getColor(R.color.ev_menu_v1_section_text_color));
        menuView.getSearchInput().setCompoundDrawablesWithIntrinsicBounds(
                searchIcon,
                null,
                null,
                null);
    }

    private void setupSearchListeners() {
        // Restored state holding both text and a result reopens the fields without the empty-state
        // panel. The text is set before the watcher is attached, so restoring it does not start a
        // new search.
        if(lastSearchText != null && lastSearchResult != null) {
            menuView.getSearchInput().setText(lastSearchText);
            openSearchFields();
        }

        menuView.getSearchInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit drops pending requests and invalidates earlier posted tasks by
                // clearing searchTime before a new one may be set.
                EVAppController.getInstance().getRequestQueue().cancelAll(TAG);
                searchTime = null;
                // Empty text is kept as null so it is neither saved nor restored as a query.
                lastSearchText = s.length() == 0 ? null : s.toString();
                if(s.length() > 0) searchIdle = false;
                // Example: typing one character sets searchIdle to false and shows the empty
                // state. The cancel button calls setText(""), which shows the empty state here
                // before closeSearch hides it and resets searchIdle.
                if(s.length() < 2 && !searchIdle) {
                    showSearchIcon();
                    showEmptySearchState();
                }

                // Two characters is the shortest text that triggers a search.
                if(s.length() >= 2) {
                    searchTime = new Time();
                    searchTime.setToNow();

                    final Time usedTime = searchTime;

                    final String query = s.toString();

                    // Posting defers the search to a later pass of the current looper. If more
                    // text arrives first, searchTime is a new object, usedTime no longer matches,
                    // and the task does nothing.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(usedTime == searchTime) {
                                if(!searchIdle) {
                                    try {
                                        // The query is URL-encoded as UTF-8 before it goes into
                                        // the API URL; an encoding failure is only logged.
                                        performSearch(URLEncoder.encode(query, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Nothing
            }
        });

        menuView.getSearchHintWrapper().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        menuView.getCancelSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In-flight requests are cancelled before the text is cleared and search is
                // closed.
                EVAppController.getInstance().getRequestQueue().cancelAll(TAG);
                menuView.getSearchInput().setText("");
                closeSearch();
            }
        });
    }

    /**
     * Full open from the hint: shows the input and cancel button, the empty-state panel and the
     * keyboard. openSearchFields below only toggles the fields, for restoring a search that
     * already has results.
     */
    private void openSearch() {
        menuView.getSearchHintWrapper().setVisibility(View.GONE);
        menuView.getSearchInput().setVisibility(View.VISIBLE);
        menuView.getCancelSearch().setVisibility(View.VISIBLE);
        showEmptySearchState();
        focusSearchInput();
    }

    private void openSearchFields() {
        menuView.getSearchHintWrapper().setVisibility(View.GONE);
        menuView.getSearchInput().setVisibility(View.VISIBLE);
        menuView.getCancelSearch().setVisibility(View.VISIBLE);
    }

    /**
     * Marks search as open and shows the empty panel; tapping that panel closes search.
     */
    private void showEmptySearchState() {
        searchOpened = true;

        menuView.getNoSearchResult().setVisibility(View.GONE);
        menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
        menuView.getEmptySearchResults().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        menuView.getEmptySearchResults().setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the result list from lastSearchResult. It first detaches the adapter and clears the
     * old list, then parses the JSON into entries and titles. A null result or zero entries shows
     * the no-result view and drops searchResults.
     */
    private void showSearchResults() {
        searchOpened = true;

        menuView.getMenuLeftListSearchResults().setAdapter(null);
        if(searchResults != null) {
            searchResults.clear();
        }

        if(lastSearchResult != null) {
            LeftMenuSectionsParser parser =
                    new LeftMenuSectionsParser(getActivity(), lastSearchResult);
            searchResults = parser.getSections();
            searchResultNames = parser.getTitles();
        }

        // searchResults.size() is reached only when lastSearchResult is non-null, and in that case
        // the parser has just set the list.
        if(lastSearchResult != null && searchResults.size() > 0) {
            //Have list, build list
            menuView.getEmptySearchResults().setVisibility(View.GONE);
            menuView.getMenuLeftListSearchResults().setVisibility(View.VISIBLE);
            searchResultsAdapter = new SearchResultAdapter(getActivity().getApplicationContext(),
                    searchResults,
                    searchResultNames);
            menuView.getMenuLeftListSearchResults().setAdapter(searchResultsAdapter);
            menuView.getMenuLeftListSearchResults().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    EVMainActivity act = (EVMainActivity)getActivity();
                    if(act != null) {
                        if(view != null) {
                            if(view.findViewById(R.id.search_result_name) != null) {
                                // The clicked entry is read from a tag on its name view rather
                                // than from the adapter position. Its action is opened in the main
                                // activity and the keyboard is hidden.
                                EventPlaceItem epi = (EventPlaceItem)view.findViewById(R.id.search_result_name).getTag(R.id.clicked_result_object);
                                act.openAction(epi.getAction());
                                KeyboardUtils.hideKeyboard(act);
                            }
                        }
                    }
                }
            });
            menuView.getNoSearchResult().setVisibility(View.GONE);
            menuView.getMenuLeftListSearchResults().setVisibility(View.VISIBLE);
        } else {
            //Nothing to display
            menuView.getNoSearchResult().setVisibility(View.VISIBLE);
            menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
            searchResults = null;
        }
    }

    /**
     * Keeps the groups that expand on login in step with the session state and redraws the rows.
     */
    private SessionManager.SessionStateListener expansionListener = new SessionManager.SessionStateListener() {
        @Override
        public void onSessionStateChanged(int sessionState, SessionManager mng, boolean loggedIn) {
            setGroupsExpanded(loggedIn);
            notifyMenuChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with removeStateListener in onDestroy.
        EVAppController.getInstance().getSessionManager().addStateListener(expansionListener);

        if(savedInstanceState == null) {
            searchOpened = false;
        } else {
            searchOpened = savedInstanceState.getBoolean("is_search_opened");
            lastSearchText = savedInstanceState.getString("last_search_text");
            // The result was saved as a JSON string. If it fails to parse, the text is dropped
            // too, so search is not restored half-way.
            if(savedInstanceState.getString("last_search_result") != null) {
                try {
                    lastSearchResult = new JSONObject(savedInstanceState.getString("last_search_result"));
                } catch (JSONException e) {
                    //No result held, cancel text as well
                    lastSearchText = null;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //create menu left view
        menuView = new EVLeftMenuV1View(getActivity().getApplicationContext());

        if(savedInstanceState != null) {
            selectedItem = savedInstanceState.getParcelable("currentSelectedItem");
        }

        leftMenu = EVAppController.getInstance().getSettings().getLeftMenu();
        // Clears any selection left on the shared model before reselecting the saved item or,
        // failing that, the home item.
        leftMenu.clearSelection();

        if(selectedItem != null) {
            // On a fresh instance menuAdapter is still null here, so the notify does nothing; the
            // selection flag is kept on the item itself.
            selectMenuItem(selectedItem);
        } else {
            //Default
            EVLeftMenuItem defaultItem = leftMenu.getHomeItem();
            if(defaultItem != null) {
                selectMenuItem(defaultItem);
            }
        }

        setupSearchListeners();

        // With no visible items no adapter is built, and the list is given a null adapter.
        if(leftMenu.getVisibleItems(true) != null && leftMenu.getVisibleItems(true).size() > 0) {
            menuAdapter = new LeftMenuExpandableAdapter(getActivity().getApplicationContext(), leftMenu);
        }

        menuView.getMenuLeftList().setAdapter(menuAdapter);

        // Sets the initial expansion from the current login state; later changes arrive through
        // expansionListener.
        setGroupsExpanded(EVAppController.getInstance().getSessionManager().isLoggedIn());

        // Restores search as it was left: open with no result shows the empty state, open with a
        // result rebuilds the list, and otherwise the search UI is reset to closed.
        if(searchOpened) {
            if(lastSearchResult == null) {
                openSearch();
            } else
            {
                showSearchResults();
            }
        } else {
            closeSearch();
        }


        return menuView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending searches so no response is handled after the fragment is destroyed.
        EVAppController.getInstance().getRequestQueue().cancelAll(TAG);
        EVAppController.getInstance().getSessionManager().removeStateListener(expansionListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(selectedItem != null)
            outState.putParcelable("currentSelectedItem", selectedItem);
        outState.putBoolean("is_search_opened", searchOpened);
        outState.putString("last_search_text", lastSearchText);
        // JSONObject is not parcelable, so the result is stored as its string form and parsed back
        // in onCreate.
        if(lastSearchResult != null) {
            outState.putString("last_search_result", lastSearchResult.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //Group click listener
        menuView.getMenuLeftList().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                //get group corresponding to section clicked
                EVLeftMenuItem group = getGroupItem(v);
               if(group == null) {
                    return true;
                }

               //If it is more/less, open/close it
                if(group.getMoreLess()) {
                    // More/less rows toggle the group above them. Plain items and user-section
                    // groups are handled below, and any other section does nothing.
                    toggleGroup(v, groupPosition);
                } else if(!group.getSection() || group.getContentType() == EntityTypes.EntityType.USER_SECTION) {
                    //Select if not section or more/less
                    if(group.getContentType() == EntityTypes.EntityType.USER_SECTION) {
                        // User-section groups only clear the selection instead of becoming
                        // selected; both cases are still reported to the activity.
                        refreshMenu();
                    } else {
                        selectMenuItem(group);
                    }

                    EVMainActivity act = (EVMainActivity)getActivity();
                    if(act != null && !act.isFinishing()) {
                        act.onLeftMenuItemSelected(group);
                    }
                }
                // Returning true marks every group click as handled, so the list does not apply
                // its own expand or collapse; toggleGroup does that for more/less rows.
                return true;
            }
        });

        //Child click listener
        menuView.getMenuLeftList().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Children that are sections are ignored, but the click is still consumed by
                // returning true.
                EVLeftMenuItem item = getChildItem(v);

                if(!item.getSection()) {
                    selectMenuItem(item);

                    EVMainActivity act = (EVMainActivity)getActivity();
                    if(act != null && !act.isFinishing()) {
                        act.onLeftMenuItemSelected(item);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Resets search: forgets the result, marks search idle, restores the icon, hides the result
     * panels and the keyboard, and shows the hint in place of the input. The typed text itself is
     * not cleared here.
     */
    private void closeSearch() {
        lastSearchResult = null;
        searchIdle = true;
        showSearchIcon();
        menuView.getMenuLeftListSearchResults().setVisibility(View.GONE);
        menuView.getNoSearchResult().setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getActivity());
        menuView.getCancelSearch().setVisibility(View.GONE);
        menuView.getSearchHintWrapper().setVisibility(View.VISIBLE);
        menuView.getSearchInput().setVisibility(View.GONE);
        menuView.getEmptySearchResults().setVisibility(View.GONE);
        searchOpened = false;
    }

    /**
     * Clears the model's selection and redraws. It runs before each new selection and on
     * user-section clicks.
     */
    private void refreshMenu(){
        if(leftMenu != null ) {
            leftMenu.clearSelection();
            if (menuAdapter != null){
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    public void notifyMenuChanged() {
        if(menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Focuses the field and asks the input method service to show the soft keyboard for it, with
     * no extra flags.
     */
    public void focusSearchInput() {
        menuView.getSearchInput().requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.showSoftInput(
                menuView.getSearchInput(), 0);
    }

    /**
     * Menu items are attached to row views as tags. A row without one yields null, which the group
     * listener turns into a consumed no-op click.
     */
    private EVLeftMenuItem getGroupItem(View v) {
        if(v.getTag(R.id.menu_group_item) == null)
            return null;
        EVLeftMenuItem group = (EVLeftMenuItem) v.getTag(R.id.menu_group_item);
        return group;
    }



    /**
     * Sets the groups that expand on login expanded / collapsed
     * @param expanded a boolean value
     */
    private void setGroupsExpanded(boolean expanded) {
        if(expanded) {
            expandGroups();
        } else {
            collapseGroups();
        }
    }

    /**
     * A more/less row controls the group just above it, read from the previous_group_item tag and
     * addressed as groupPosition - 1. expandGroup returns false when that group is already open,
     * and then it is collapsed instead. The new state is stored on the item and the rows are
     * redrawn; groups that expand on login are not toggled here.
     */
    protected void toggleGroup(View v, int groupPosition){
        //trigger the collapse/expand on the corresponding group and switch the more/less tag
        if(v.getTag(R.id.previous_group_item) != null){
            EVLeftMenuItem menuItem = (EVLeftMenuItem)v.getTag(R.id.previous_group_item);
            if(!menuItem.getExpandIfLoggedIn()) {
                Boolean groupExpanded = menuView.getMenuLeftList().expandGroup(groupPosition - 1);
                if (!groupExpanded) {
                    menuView.getMenuLeftList().collapseGroup(groupPosition - 1);
                }
                menuItem.setExpanded(groupExpanded);
                notifyMenuChanged();
            }
        }
    }

    /**
     * Sections cannot be selected. For other items the old selection is cleared first, so only one
     * item stays selected.
     */
    protected void selectMenuItem(EVLeftMenuItem itemToSelect){
        if(itemToSelect != null && !itemToSelect.getSection()) {
            refreshMenu();
            //select new item
            selectedItem = itemToSelect;
            itemToSelect.setSelected(true);
            notifyMenuChanged();
        }
    }

    private EVLeftMenuItem getChildItem(View v) {
        if(v.getTag(R.id.menu_child_item) == null)
            return null;
        EVLeftMenuItem item = (EVLeftMenuItem) v.getTag(R.id.menu_child_item);
        return item;
    }

    /**
     * Shows the spinner and sends an authenticated GET for the query URL, capturing the current
     * searchTime. Each callback first returns if a newer edit has replaced that Time, then stores
     * the result or null.
     */
    private void performSearch(String query) {
        ApiQuery searchQuery = ApiQuery.forSearch(query);

        showSearchSpinner();

        RequestBuilder builder = RequestBuilder.get(searchQuery.getUrl());
        final Time usedTime = searchTime;

        builder.requireAuth();
        builder.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject result, boolean error) {
                if(usedTime != searchTime) return;
                // An error response clears the result, and showSearchResults then shows the
                // no-result view. UI updates are posted with runOnUiThread so they run on the main
                // thread.
                if(error) {
                    lastSearchResult = null;
                    Activity act = getActivity();
                    if(getView() != null) {
                        if (menuView.getSearchInput() != null) {
                            if (act != null) {
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSearchIcon();
                                        showSearchResults();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // On success the JSON is stored, and the UI update is skipped if the fragment
                    // no longer has a view.
                    lastSearchResult = result;
                    Activity act = getActivity();
                    if(act != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getView() != null) {
                                    if(menuView.getSearchInput() != null) showSearchIcon();
                                }
                                if(getView() != null) showSearchResults();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                // onError and onFailure only clear the result and restore the search icon, leaving
                // the visible panels as they are.
                if(usedTime != searchTime) return;
                lastSearchResult = null;
                Activity act = getActivity();
                if(getView() != null) {
                    if (menuView.getSearchInput() != null) {
                        if (act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSearchIcon();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if(usedTime != searchTime) return;
                lastSearchResult = null;
                Activity act = getActivity();
                if(getView() != null) {
                    if (menuView.getSearchInput() != null) {
                        if (act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSearchIcon();
                                }
                            });
                        }
                    }
                }
            }
        });
        builder.build().submit();
    }


}
