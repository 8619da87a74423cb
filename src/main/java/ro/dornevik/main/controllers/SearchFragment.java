/*
 * Drives a search screen: a hint bar that expands into a text field, a list of suggestions, and a
 * sectioned result list filled from a network search. Typing at least two characters queues a
 * search through a posted runnable. performSearch sends the request, and showSearchResults parses
 * the response into sections on the UI thread. The text watcher, the posted runnables and the
 * response listener share searchCancelled, lastSearchText and lastSearchTime so that stale or
 * cancelled queries are dropped. Whether search was open, the last query text and the raw JSON
 * result survive recreation through the saved-instance bundle.
 */
package ro.dornevik.main.controllers;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.search.SearchResultAdapter;
import ro.dornevik.main.search.SuggestionAdapter;
import ro.dornevik.main.actions.ActionItem;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.parsers.LeftMenuSectionsParser;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.models.left_menu.EventPlaceItem;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchFragment extends Fragment {
    private ICEditText searchInput;
    private ICTextView searchHint, cancelSearch;
    private RelativeLayout hintWrapper;
    private StickyListHeadersListView resultsList;
    private ICTextView noResultsText;
    private View emptyResultsView;
    private RecyclerView suggestionsRecycler;
    /**
     * searchOpened stays null until onCreate assigns it in both branches, and onSaveInstanceState
     * relies on that because it unboxes the value. searchCancelled starts true and is set false by
     * any non-empty text change, so clearing the field while cancelled does not bring back the
     * empty state.
     */
    private Boolean searchOpened, searchCancelled = true;
    /**
     * Null whenever the field is empty. performSearch compares it against the text captured when
     * the request was sent.
     */
    private String lastSearchText;
    private JSONObject lastSearchResult;
    /**
     * Used only as an identity token: each qualifying text change creates a new Time, and a queued
     * search runs only if its own object is still the one stored here.
     */
    private Time lastSearchTime;
    private ArrayList<EventPlaceItem> searchResults;
    private ArrayList<String> searchResultTitles;
    private SearchResultAdapter resultsAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the last search state.
        if (savedInstanceState == null) {
            searchOpened = false;
        } else {
            // The saved keys match those written in onSaveInstanceState. The result is kept as
            // JSON text and reparsed here.
            searchOpened = savedInstanceState.getBoolean("is_search_opened");
            lastSearchText = savedInstanceState.getString("last_search_text");
            try {
                // The result key is only written when a result existed, so a missing key leaves
                // lastSearchResult null.
                if (savedInstanceState.getString("last_search_result") != null) {
                    lastSearchResult = new JSONObject(savedInstanceState.getString("last_search_result"));
                }
            } catch (JSONException e) { // Invalid JSON structure, clear out the saved search text as well
                // With the text gone, setupSearchInput takes the fresh openSearch path instead of
                // prefilling from a half-restored state.
                lastSearchText = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ev_fragment_search, container, false);

        hintWrapper = (RelativeLayout)rootView.findViewById(R.id.search_hint_wrapper);
        searchHint = (ICTextView)rootView.findViewById(R.id.search_hint);
        cancelSearch = (ICTextView)rootView.findViewById(R.id.cancel_search);
        searchInput = (ICEditText)rootView.findViewById(R.id.search_input);

        // Set click listener for back button
        ImageView backButton = (ImageView)rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only while the activity is alive; a detached or finishing fragment
                // ignores the tap.
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.getNavigator().goBack();
                }
            }
        });

        // The input and the hint both show the search icon tinted with the navigation-bar item
        // colour. Only the input's icon is later swapped by showLoadingIcon and showSearchIcon.
        Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.search_bar_icon, getResources().getColor(R.color.nav_bar_items_color));
        searchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        drawable = DrawableTinter.getTintedDrawable(R.drawable.search_bar_icon, getResources().getColor(R.color.nav_bar_items_color));
        searchHint.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        resultsList = (StickyListHeadersListView)rootView.findViewById(R.id.menu_left_search_results);
        resultsList.setDivider(null);
        resultsList.setDividerHeight(0);
        noResultsText = (ICTextView)rootView.findViewById(R.id.no_search_result);
        emptyResultsView = rootView.findViewById(R.id.empty_search_results); // empty click wrapper to reset search

        suggestionsRecycler = (RecyclerView)rootView.findViewById(R.id.suggestions_recycler);
        // A suggestion without an action becomes a query: setting the text fires the text watcher,
        // which searches once the name has two or more characters. A suggestion with an action is
        // handed straight to the navigator instead.
        SuggestionAdapter adapter = new SuggestionAdapter(getContext(), new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(ActionItem item) {
                // Open the suggestion in search
                if (item.getAction() == null) {
                    hintWrapper.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                    cancelSearch.setVisibility(View.VISIBLE);
                    searchInput.setText(item.getName());
                } else {
                    EVMainActivity activity = (EVMainActivity)getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.getNavigator().forwardAction(item.getAction());
                    }
                }
            }
        });
        suggestionsRecycler.setAdapter(adapter);
        suggestionsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Must come after every view lookup above, because it reads searchInput, hintWrapper and
        // cancelSearch and may draw restored results.
        setupSearchInput();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Runs on every return to the foreground, so the action bar and sliding state are
            // refreshed each time.
            activity.updateActionBar();
            activity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The JSON result cannot go into the bundle as an object, so it is stored as its string
        // form and reparsed in onCreate.
        outState.putBoolean("is_search_opened", searchOpened);
        outState.putString("last_search_text", lastSearchText);
        if (lastSearchResult != null) {
            outState.putString("last_search_result", lastSearchResult.toString());
        }
    }

    /**
     * Shows the input and cancel button without showing the empty state or the keyboard. Used when
     * prefilling a restored search.
     */
    private void showSearchField() {
        // Set search field to visible
        hintWrapper.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        cancelSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Marks search as open and shows a blank area in place of results; tapping that area cancels
     * the search through resetSearch. Reached on first open and while the text is shorter than two
     * characters.
     */
    private void showEmptyState() {
        searchOpened = true;
        noResultsText.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        emptyResultsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearch();
            }
        });
        emptyResultsView.setVisibility(View.VISIBLE);
    }

    private void showSearchResults() {
        // Nothing is drawn before any response has arrived, or after an error or array response
        // cleared the result.
        if (lastSearchResult == null) {
            return;
        }
        searchOpened = true;
        // The parser turns the response JSON into a list of sections and a list of titles, and the
        // adapter is given both for the sticky-header list.
        LeftMenuSectionsParser sectionsParser = new LeftMenuSectionsParser(getActivity(), lastSearchResult);
        searchResults = sectionsParser.getSections();
        searchResultTitles = sectionsParser.getTitles();

        if (searchResults.size() > 0) {
            emptyResultsView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            // A new adapter is built for every response, using the application context and the
            // current query text.
            resultsAdapter = new SearchResultAdapter(getActivity().getApplicationContext(), searchResults, searchResultTitles, lastSearchText);
            resultsList.setAdapter(resultsAdapter);
            resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EVMainActivity activity = (EVMainActivity)getActivity();
                    // The clicked item is read from the EventPlaceItem stored on the row's name
                    // view under the clicked_result_object tag, not from the position. Rows
                    // without that view are ignored, and the keyboard is hidden only after an
                    // action opens.
                    if (activity != null && view != null && view.findViewById(R.id.search_result_name) != null) {
                        activity.openAction(((EventPlaceItem)view.findViewById(R.id.search_result_name).getTag(R.id.clicked_result_object)).getAction());
                        KeyboardUtils.hideKeyboard(activity);
                    }
                }
            });
            noResultsText.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        } else {
            noResultsText.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
            // A response with zero sections leaves no previous results behind.
            searchResults = null;
            searchResultTitles = null;
        }
    }

    /**
     * Clearing the text comes first and runs the text watcher while searchCancelled may still be
     * false, which calls showEmptyState and sets searchOpened to true. The later lines therefore
     * hide the empty view again and set searchOpened back to false. Setting searchCancelled makes
     * any response still in flight only restore the icon.
     */
    private void resetSearch() {
        // Reset fields and context
        searchInput.setText("");
        lastSearchResult = null;
        searchCancelled = true;
        showSearchIcon();
        resultsList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getActivity());
        cancelSearch.setVisibility(View.GONE);
        hintWrapper.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
        emptyResultsView.setVisibility(View.GONE);
        searchOpened = false;
    }

    private void showLoadingIcon() {
        // Swapped in while a request is running; every response path swaps the search icon back.
        Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.spinner_48_48, getResources().getColor(R.color.nav_bar_items_color));
        searchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void showSearchIcon() {
        Drawable drawable = DrawableTinter.getTintedDrawable(R.drawable.search_bar_icon, getResources().getColor(R.color.nav_bar_items_color));
        searchInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Restores the search icon from a response callback, while the view is still there.
     */
    private void showSearchIconOnUiThread() {
        Activity activity = getActivity();
        // The response can arrive after the screen is gone, so nothing is posted once the view or
        // the activity is missing.
        if (getView() != null && searchInput != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSearchIcon();
                }
            });
        }
    }

    private void setupSearchInput() {
        // Auto-open keyboard and listen for events
        if (lastSearchText != null && lastSearchResult != null) {
            // Prefill search
            searchInput.setText(lastSearchText);
            // The text watcher is attached only further down, so prefilling the text here does not
            // queue a new search or change searchCancelled. The saved JSON is drawn directly.
            showSearchField();
            showSearchResults();
        } else {
            openSearch();
        }

        // Posted so that focus and the soft keyboard are requested once the input is attached and
        // laid out.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Storing null for an empty field makes a response for an earlier query fail the
                // equality check in performSearch.
                lastSearchText = charSequence.length() == 0 ? null : charSequence.toString();
                if (charSequence.length() > 0) {
                    searchCancelled = false;
                }
                // Example: typing "a" sets searchCancelled to false and shows the empty state;
                // typing "ab" skips this branch and queues a search.
                if (charSequence.length() < 2 && !searchCancelled) {
                    showEmptyState();
                }
                if (charSequence.length() >= 2) {  // Make the search query
                    lastSearchTime = new Time();
                    lastSearchTime.setToNow();
                    // The posted runnable compares by reference, so if another change has replaced
                    // lastSearchTime before it runs, this query is dropped and only the newest is
                    // sent.
                    final Time time = lastSearchTime;
                    final String text = charSequence.toString();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (time == lastSearchTime && !searchCancelled) {
                                // This is the last search text, search for it
                                try {
                                    // URLEncoder uses form encoding, so for example a space
                                    // becomes "+" in the query.
                                    performSearch(URLEncoder.encode(text, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        hintWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the collapsed hint reopens the field, the empty state and the keyboard.
                openSearch();
            }
        });
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                resetSearch();
            }
        });
    }

    /**
     * Raises the keyboard immediately. setupSearchInput's posted runnable requests it again after
     * layout, which covers the case where the view was not ready yet.
     */
    private void openSearch() {
        // Enter edit mode
        hintWrapper.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        cancelSearch.setVisibility(View.VISIBLE);

        showEmptyState();

        // Show keyboard focus
        showKeyboard();
    }

    /**
     * Focuses the search input and shows the keyboard.
     */
    public void showKeyboard() {
        searchInput.requestFocus();
        // Needs an attached activity, since getActivity is dereferenced here without a check.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchInput, 0);
        }
    }

    private void performSearch(String query) {
        // A posted search can run after the fragment has been detached; stopping here avoids
        // reading resources with no host.
        if (!isAdded()) {
            return;
        }
        ApiQuery apiQuery = ApiQuery.forSearch(query);
        // Captures the raw text at send time, while query is the URL-encoded form. The response is
        // used only if the field still holds exactly this text.
        final String searchText = lastSearchText;
        // Show loading icon in search box
        showLoadingIcon();
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(apiQuery.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isArray) {
                // A response for a cancelled or outdated query only restores the icon.
                if (searchCancelled || searchText == null || !searchText.equals(lastSearchText)) {
                    showSearchIconOnUiThread();
                    return;
                }
                // Only an object response counts as results; an array response clears the stored
                // result and restores the icon.
                if (!isArray) {
                    // Stored before posting to the UI thread so that showSearchResults reads it
                    // there. It is also what onSaveInstanceState persists.
                    lastSearchResult = response;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both view checks guard against the view being destroyed between
                                // the response and the posted run.
                                if (getView() != null && searchInput != null) {
                                    showSearchIcon();
                                }

                                if (getView() != null) {
                                    showSearchResults();
                                }
                            }
                        });
                    }
                } else {
                    lastSearchResult = null;
                    showSearchIconOnUiThread();
                }
            }

            @Override
            public void onError(String errorResponse) {
                // Errors and transport failures both clear the result, so neither a restore nor a
                // later showSearchResults finds anything stale.
                lastSearchResult = null;
                showSearchIconOnUiThread();
            }

            @Override
            public void onFailure() {
                lastSearchResult = null;
                showSearchIconOnUiThread();
            }
        });
        builder.build().submit();
    }
}
