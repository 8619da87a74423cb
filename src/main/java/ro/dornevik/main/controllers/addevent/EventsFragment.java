/*
 * Shows a paged list of events, with ads and promotions, fetched through one shared ApiQuery in
 * listUrl. A day pager or month bar, an upcoming/past toggle and a category dialog narrow that
 * query. Changing any of these goes through onLoaderFinished, which calls startLoaders to cancel
 * requests and empty the lists, then fetches page 1 again. Responses are parsed into items or
 * locationTagItems, and the page counters and the AtomicBoolean flags shared with
 * EventsListAdapter are updated on the UI thread. A scroll listener asks for more event pages
 * while pageNr is below noOfPages, then, for a standalone list, for outside-tag pages. Counters,
 * items, filters and the query are written to the instance Bundle and read back in onCreate.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dornevik.android.tablesoccer.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.calendar.EventsCalendarPagerAdapter;
import ro.dornevik.main.calendar.EventsListAdapter;
import ro.dornevik.main.calendar.MonthAdapter;
import ro.dornevik.main.destination.PlaceNameAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.data.AppSettings;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.filter.Filter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.parsers.EventListParser;
import ro.dornevik.main.toolbox.ICGalleryViewPager;
import ro.dornevik.main.toolbox.recycler_view.ICLinearLayoutManager;
import ro.dornevik.main.views.AddEventOrPlaceViewHolder;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.event.EVEventsCalendarView;
import ro.dornevik.main.views.event.UpcomingPastFilterHolder;

/**
 * Relies on ContentFragment for contentView, itemId, itemFilter, contentType and the
 * loading/content/error view helpers. A null itemId makes the fragment standalone. It then gets
 * the add-event header and outside-tag paging, and, for EVENTS content, the calendar bar and
 * action-bar buttons.
 */
public class EventsFragment extends ContentFragment {
    private RecyclerView dateBarRecycler;
    /**
     * Scroll position of the month bar. It is saved on every scroll and put in the Bundle, so a
     * recreated bar reopens where it was left.
     */
    private ICLinearLayoutManager.SavedState dateBarPosition;
    /**
     * Categories from the latest response that carried any. The filter menu item is shown only
     * while this list is non-empty.
     */
    private ArrayList<Filter> filters = new ArrayList<>();

    /**
     * These flags are passed by reference into EventsListAdapter. Setting them later changes what
     * the existing adapter sees without building a new one.
     */
    protected AtomicBoolean hasMorePages, hasMoreLocationTags;
    /**
     * pageNr is the last event page loaded and noOfPages the server's "total_pages"; the
     * locationTags pair does the same for outside-tag pages. For example, pageNr 2 and noOfPages 5
     * means page 3 is requested next.
     */
    protected int pageNr, locationTagsPageNr, noOfPages, locationTagsNoOfPages;
    /**
     * One query object mutated in place by every filter control and paging request. It is
     * serialized into the Bundle as a whole.
     */
    protected ApiQuery listUrl;
    private ListView eventsListView;

    /**
     * items holds only Event and Promotion objects, because putItems casts every entry to one of
     * them when saving.
     */
    protected ArrayList<Object> items, locationTagItems;
    private EventsListAdapter eventsAdapter = null;
    /**
     * Checked by the scroll listener so a second page request is not started while one is pending.
     */
    private boolean loading = false;

    private Menu menu;
    private MenuItem filterMenuItem;

    private UpcomingPastFilterHolder timeFilterView;

    /**
     * standalone is fixed in onCreate from itemId. contentDownloaded lets onActivityCreated reuse
     * restored items instead of fetching again.
     */
    private boolean standalone, contentDownloaded;
    /**
     * Month chosen in the month bar. It defaults to the current date and is saved across
     * recreation.
     */
    private DateHelper selectedDate = null;
    private ICGalleryViewPager calendarPager;
    private EventsCalendarPagerAdapter calendarAdapter;
    /**
     * Pager position last handled by onPageSelected. It is used to skip reselecting the same page
     * and to find the previous page's view by its tag.
     */
    private int currentDayPage;

    /**
     * True when a category past the first is chosen or an itemFilter was given; it hides the
     * calendar button and the tabs.
     */
    protected boolean filtered;

    /**
     * Last request started by paging, a reload or a location-tag load, so cancelLoaders can stop
     * it. The first-page request in onActivityCreated goes to addLoader instead.
     */
    private ApiRequest currentRequest;
    private CaldroidFragment calendarDialog;

    /**
     * Creating the lists and flags here means they exist before onCreate and before any restore
     * replaces the lists.
     */
    public EventsFragment() {
        items = new ArrayList<>();
        locationTagItems = new ArrayList<>();
        hasMorePages = new AtomicBoolean();
        hasMoreLocationTags = new AtomicBoolean();
    }

    /**
     * Requests outside-tag page locationTagsPageNr + 1. A network response reads "total_pages",
     * advances the counter, appends the parsed tags and refreshes the adapter.
     */
    private void loadLocationTagsPage() {
        loading = true;
        // Requests for event pages set this back to false, so the flag never leaks from one kind
        // of request into the other.
        listUrl.setOutsideTag(true);
        listUrl.setPageNr(locationTagsPageNr + 1);
        final ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean isCache) {
                // A cached response is not appended. It jumps locationTagsPageNr to the known
                // total. If the event list is empty it also rebuilds the list and ends both kinds
                // of paging. With a total of 1: pageNr becomes 1, then 2, the total becomes 1, and
                // hasMoreLocationTags is false.
                if (isCache) {
                    final Activity activity = EventsFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locationTagsPageNr = locationTagsNoOfPages;
                                if (items.size() == 0) {
                                    locationTagsPageNr++;
                                    locationTagsNoOfPages = locationTagsPageNr - 1;
                                    hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);

                                    // Setting noOfPages below pageNr keeps the scroll listener
                                    // from requesting further event pages.
                                    noOfPages = pageNr - 1;
                                    hasMorePages.set(false);

                                    onContentReady();
                                    showContent();
                                }
                            }
                        });
                    }

                } else {
                    final Activity activity = EventsFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optInt gives 0 when "total_pages" is absent, which makes
                                // hasMoreLocationTags false after the increment.
                                locationTagsNoOfPages = object.optInt("total_pages");
                                locationTagsPageNr++;
                                hasMoreLocationTags.set(locationTagsPageNr < locationTagsNoOfPages);
                                appendLocationTags(object);
                                // This only notifies the adapter, so the appended rows appear in
                                // the existing list.
                                setupRetryButtons();
                                loading = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = requestBuilder.build();
        currentRequest.submit();
    }

    private void updateFilterMenuVisibility() {
        if (filterMenuItem == null) return;

        filterMenuItem.setVisible(filters != null && !filters.isEmpty());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only the standalone events list gets a calendar bar. AppConfig.period picks a day pager
        // for DAYS and a month bar otherwise.
        if (isEventsListRoot()) {
            if (AppConfig.period == AppSettings.DurationUnit.DAYS) {
                setupDaysCalendarBar();
            } else {
                setupMonthsCalendarBar();
            }

            updateCalendarVisibility();
        }

        // The upcoming/past toggle uses the same tabs area and is set up only for a list tied to
        // an item. A root list has a null itemId, so the two never compete for it.
        if (itemId != null) setupTimeFilter();

        eventsListView = (ListView) contentView.findViewById(R.id.dornevik_list_view);

        // Standalone lists get a header row. A logged-in user opens AddEventFragment from it;
        // anyone else gets the login popup anchored on the fragment's view.
        if (itemId == null) {
            final String itemName = getResources().getString(R.string.ev_events_add_label);
            final RecyclerView.ViewHolder viewHolder = new AddEventOrPlaceViewHolder(getContext(), eventsListView, itemName, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                        EVMainActivity a = (EVMainActivity) EventsFragment.this.getActivity();
                        if (a != null && !a.isFinishing()) {
                            a.showFragment(new AddEventFragment(), false);
                        }
                    } else {
                        EVMainActivity a = (EVMainActivity) EventsFragment.this.getActivity();
                        if (EventsFragment.this.getView() != null && a != null) {
                            a.showLoginPopup(EventsFragment.this.getView());
                        }
                    }
                }
            });
            // The header is added here, before onContentReady sets any adapter on the list.
            eventsListView.addHeaderView(viewHolder.itemView);
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // Restored or already-fetched items are shown directly, building the adapter from the
        // lists read in onCreate.
        if (contentDownloaded) {
            onContentReady();
            showContent();
        } else {
            // load first page
            pageNr = 1;
            // The first page uses event results, not outside-tag results.
            listUrl.setOutsideTag(false);

            final ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
            requestBuilder.requireAuth();
            requestBuilder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(final JSONObject object, boolean isCache) {
                    // For a cached response in a non-standalone list, the cached items are shown
                    // but noOfPages ends as 0. pageNr 1 is then never below it, so the scroll
                    // listener does not page further.
                    if (isCache && !standalone) {
                        final Activity activity = EventsFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    appendEvents(object);
                                    showContent();
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                        }
                        noOfPages = 0;
                    } else {
                        // A network response, or any response for a standalone list, reads
                        // "total_pages" before appending, so the flag set after it reflects the
                        // new total.
                        final Activity a = EventsFragment.this.getActivity();
                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContent();
                                    noOfPages = object.optInt("total_pages");
                                    appendEvents(object);
                                    hasMorePages.set(pageNr < noOfPages);
                                }
                            });
                        }
                    }

                    // Set in the callback itself, not in the posted runnable. A recreation after
                    // this point restores instead of refetching.
                    contentDownloaded = true;
                }

                @Override
                public void onError(String message) {
                    showError404();
                    loading = false;
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                    loading = false;
                }
            });
            addLoader(requestBuilder.build());
        }

        // The parent's onActivityCreated runs last, after the views, header and first request are
        // in place.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Standalone is decided once here, from whether an item id was given.
        standalone = (itemId == null);

        // On a fresh start, pageNr 0 and noOfPages 1 make hasMorePages true until the first
        // response. The query is built from contentType, itemFilter and itemId.
        if (savedInstanceState == null) {
            pageNr = 0;
            locationTagsPageNr = 0;
            noOfPages = 1;
            locationTagsNoOfPages = 1;
            listUrl = new ApiQuery(contentType, itemFilter, itemId);
            filtered = itemFilter != null;
            dateBarPosition = new ICLinearLayoutManager.SavedState();

            Date date = new Date(System.currentTimeMillis());
            selectedDate = new DateHelper(date);

            contentDownloaded = false;
        } else {
            // Keys match those written by onSaveInstanceState. Item keys follow the putItems
            // pattern: key + "_size" and key + "_item_" + i.
            pageNr = savedInstanceState.getInt("page_nr");
            noOfPages = savedInstanceState.getInt("no_of_pages");
            listUrl = (ApiQuery) savedInstanceState.getSerializable("list_url");
            locationTagsPageNr = savedInstanceState.getInt("location_tags_page_nr");
            locationTagsNoOfPages = savedInstanceState.getInt("location_tags_no_of_pages");
            contentDownloaded = savedInstanceState.getBoolean("content_downloaded");

            int nrOfElements = savedInstanceState.getInt("array_of_objects_size");
            // A saved count of zero keeps the empty list made by the constructor.
            if (nrOfElements > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < nrOfElements; ++i)
                    items.add(savedInstanceState.getSerializable("array_of_objects_item_" + i));
            }

            nrOfElements = savedInstanceState.getInt("location_tags_array_of_objects_size");
            if (nrOfElements > 0) {
                locationTagItems = new ArrayList<>();
                for (int i = 0; i < nrOfElements; ++i)
                    locationTagItems.add(savedInstanceState.getSerializable("location_tags_array_of_objects_item_" + i));
            }

            filters = (ArrayList<Filter>) savedInstanceState.getSerializable("filters");
            dateBarPosition = (ICLinearLayoutManager.SavedState) savedInstanceState.getSerializable("dateBarCachedPosition");
            selectedDate = (DateHelper) savedInstanceState.getSerializable("dateBarSelectedItem");
        }

        // Ad flags are set on both the fresh and the restored query.
        listUrl.setHasDornevikAds(true);
        listUrl.setHasAdMobAds(true);
        hasMorePages.set(pageNr < noOfPages);
        // Same rule as pageNr < noOfPages, applied to the location-tag counters.
        hasMoreLocationTags.set(locationTagsPageNr >= locationTagsNoOfPages ? false : true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is inflated only for the standalone events list. The filter button opens the
        // category dialog, and the calendar button calls updateActionBar, which shows the date
        // picker.
        if (isEventsListRoot()) {
            inflater.inflate(R.menu.list_events_fragment, menu);

            this.menu = menu;

            filterMenuItem = menu.findItem(R.id.action_show_category);
            EVActionBarButton filterButton = (EVActionBarButton) MenuItemCompat.getActionView(filterMenuItem);
            filterButton.bind(AppConfig.actionBarButtons.getActionButton10());
            filterButton.setAction(new Runnable() {
                @Override
                public void run() {
                    showFiltersDialog(filters);
                }
            });

            EVActionBarButton btn = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_show_calendar));
            btn.bind(AppConfig.actionBarButtons.getActionButton6());
            btn.setAction(new Runnable() {
                @Override
                public void run() {
                    updateActionBar();
                }
            });
            EVActionBarButton button;

            // Logged-in users open the suggestions web page in LinkWebFragment. Others get the
            // login popup anchored on this button.
            MenuItem a = menu.findItem(R.id.action_suggest);
            button = (EVActionBarButton) MenuItemCompat.getActionView(a);
            button.bind(AppConfig.actionBarButtons.getActionButton5());
            button.setAction(new Runnable() {
                @Override
                public void run() {
                    EVMainActivity a = (EVMainActivity) EventsFragment.this.getActivity();
                    if (a != null && !a.isFinishing()) {
                        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                            String url = EVAppController.getInstance().getAppSettings().getUserListsSuggestionsUrl(a);
                            a.showFragment(new LinkWebFragment(a.getString(R.string.action_bar_button_user_lists_suggest), url), false);
                        } else {
                            a.showLoginPopup(button);
                        }
                    }
                }
            });
            a.setVisible(true);

            // Visibility is applied now that the menu exists, because earlier calls returned early
            // while menu or filterMenuItem was null.
            updateCalendarVisibility();
            updateFilterMenuVisibility();
        }
    }

    /**
     * Keys must match those read in onCreate. putItems already writes each list's "_size" entry,
     * and the putInt after it writes the same value.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("filters", filters);
        savedInstanceState.putSerializable("dateBarCachedPosition", dateBarPosition);
        savedInstanceState.putSerializable("dateBarSelectedItem", selectedDate);

        super.onSaveInstanceState(savedInstanceState);

        if (items != null) {
            putItems(savedInstanceState, items, "array_of_objects");
            savedInstanceState.putInt("array_of_objects_size", items.size());
        }

        if (locationTagItems != null) {
            putItems(savedInstanceState, locationTagItems, "location_tags_array_of_objects");
            savedInstanceState.putInt("location_tags_array_of_objects_size", locationTagItems.size());
        }

        savedInstanceState.putInt("page_nr", pageNr);
        savedInstanceState.putInt("location_tags_page_nr", locationTagsPageNr);
        savedInstanceState.putInt("no_of_pages", noOfPages);
        savedInstanceState.putInt("location_tags_no_of_pages", locationTagsNoOfPages);
        savedInstanceState.putSerializable("list_url", listUrl);

        savedInstanceState.putBoolean("content_downloaded", contentDownloaded);
    }

    /**
     * Does nothing until the inflated menu holds the calendar item, which happens only for the
     * root list. When filtered, both the button and the tabs are hidden. Otherwise the tabs show,
     * and the button shows only in DAYS mode.
     */
    private void updateCalendarVisibility() {
        if (menu != null && menu.findItem(R.id.action_show_calendar) != null) {
            if (filtered) {
                menu.findItem(R.id.action_show_calendar).setVisible(false);
                getTabsView().setVisibility(View.GONE);
            } else {
                menu.findItem(R.id.action_show_calendar).setVisible(AppConfig.period == AppSettings.DurationUnit.DAYS);
                getTabsView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Root means an events content type with no item id.
     */
    private Boolean isEventsListRoot() {
        return contentType == EntityTypes.EntityType.EVENTS && itemId == null;
    }

    /**
     * Each calendar page selects a date. A selected date clears the query's filters, sets the day,
     * shows the date as the third title and reloads the list.
     */
    private void setupDaysCalendarBar() {
        inflateTabs(R.layout.fragment_events_days_calendar_bar);

        calendarPager = (ICGalleryViewPager) getTabsView().findViewById(R.id.calendar_pager);

        EventsCalendarPagerAdapter.CalendarNavigationListener actionsListener = new EventsCalendarPagerAdapter.CalendarNavigationListener() {
            @Override
            public void onNext() {
                calendarPager.setCurrentItem(calendarPager.getCurrentItem()+1, true);
            }

            @Override
            public void onPrevious() {
                calendarPager.setCurrentItem(calendarPager.getCurrentItem()-1, true);
            }
        };

        EventsCalendarPagerAdapter.CalendarDateListener dateListener = new EventsCalendarPagerAdapter.CalendarDateListener() {
            @Override
            public void onDateSelected(Date date) {
                // resetFilters runs before setHasDay, so choosing a day drops any category chosen
                // earlier.
                listUrl.resetFilters();
                listUrl.setHasDay(date);

                DateHelper helper = new DateHelper(date);
                String dateText = helper.getDateUs();
                setTitle3(dateText);

                onLoaderFinished();
            }
        };

        // The adapter starts from the day already in the query.
        calendarAdapter = new EventsCalendarPagerAdapter(getContext(), listUrl.getHasDay(), dateListener, actionsListener);
        calendarPager.setAdapter(calendarAdapter);
        currentDayPage = 0;

        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Runs only on a real change of position. The old page's view is found by its tag and
            // its selection cleared. The new position is mapped through pageOffset to a calendar,
            // whose date reloads the list.
            @Override
            public void onPageSelected(int position) {
                if (currentDayPage != position) {
                    EVEventsCalendarView currentView = (EVEventsCalendarView) calendarPager.findViewWithTag(currentDayPage);
                    if (currentView != null) {
                        currentView.resetSelection();
                    }

                    int realPos = calendarAdapter.pageOffset(position);
                    Calendar calendar = (Calendar) calendarAdapter.getCalendars().get(realPos);
                    final Date date = calendar.getTime();
                    dateListener.onDateSelected(date);
                }

                currentDayPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // currentDayPage is already 0, so selecting page 0 here does not trigger a reload.
        calendarPager.setCurrentItem(0, false);
    }

    /**
     * The month bar is a horizontal RecyclerView restored to its saved scroll position. A month
     * tap marks it selected, clears the list and paging, sets the month in the query and reloads.
     */
    private void setupMonthsCalendarBar() {
        inflateTabs(R.layout.fragment_events_months_calendar_bar);

        dateBarRecycler = (RecyclerView) getTabsView().findViewById(R.id.date_bar_recycler);

        final ICLinearLayoutManager layoutManager = new ICLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.restoreState(dateBarPosition);
        dateBarRecycler.setLayoutManager(layoutManager);

        dateBarRecycler.setAdapter(new MonthAdapter(getContext(), new MonthAdapter.OnMonthClickListener() {
            @Override
            public void onMonthClick(DateHelper date, int position) {
                selectedDate = date;

                showLoading();
                // Detaching the adapter and zeroing paging stops the scroll listener from
                // requesting pages for the old month while the reload is pending.
                eventsListView.setAdapter(null);
                noOfPages = 1;
                pageNr = 1;
                hasMorePages.set(false);

                ((MonthAdapter)dateBarRecycler.getAdapter()).setSelectedMonth(date);
                dateBarRecycler.getAdapter().notifyDataSetChanged();

                listUrl.setOnDate(date);

                onLoaderFinished();
            }
        }, selectedDate));

        dateBarRecycler.clearOnScrollListeners();
        dateBarRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The position is stored on each scroll, so dateBarPosition is current whenever
                // onSaveInstanceState runs.
                dateBarPosition.saveState(layoutManager);
            }
        });
        dateBarRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * The toggle starts from the query's current setting. Each button writes its filter into
     * listUrl, updates the toggle and reloads from page 1.
     */
    private void setupTimeFilter() {
        inflateTabs(R.layout.fragment_events_filters);

        timeFilterView = new UpcomingPastFilterHolder(getTabsView());

        if (listUrl.getUpcomingActiveOrPast() == ApiQuery.ActiveFilter.UPCOMING) {
            timeFilterView.selectUpcoming();
        } else {
            timeFilterView.selectPast();
        }

        timeFilterView.getPastButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.PAST);
                timeFilterView.selectPast();
                onLoaderFinished();
            }
        });

        timeFilterView.getUpcomingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.UPCOMING);
                timeFilterView.selectUpcoming();
                onLoaderFinished();
            }
        });
    }

    /**
     * Requests event page pageNr + 1. For example, with pageNr 2 and noOfPages 4 it asks for page
     * 3. On success pageNr becomes 3 and hasMorePages stays true.
     */
    private void loadNextPage() {
        loading = true;
        listUrl.setOutsideTag(false);
        listUrl.setPageNr(pageNr + 1);
        final ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean isCache) {
                if (isCache) {
                    // A cached page is not appended. Setting pageNr to the total makes the scroll
                    // listener's pageNr < noOfPages check fail from then on.
                    pageNr = noOfPages;
                } else {
                    final Activity activity = EventsFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageNr++;
                                hasMorePages.set(pageNr < noOfPages);
                                appendEvents(object);
                                setupRetryButtons();
                                loading = false;
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = requestBuilder.build();
        currentRequest.submit();
    }

    /**
     * Also cancels the request held in currentRequest, which the parent does not track.
     */
    @Override
    protected void cancelLoaders() {
        super.cancelLoaders();

        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    /**
     * Builds a new adapter over the shared items, locationTagItems and flags, and attaches the
     * paging scroll listener with a margin of 7 rows. It returns early when the fragment has no
     * context.
     */
    @Override
    protected void onContentReady() {
        EventsListAdapter.EventsListListener listener = new EventsListAdapter.EventsListListener() {
            @Override
            public void onAdClick(ContentField action) {
                EVMainActivity a = (EVMainActivity) getActivity();
                if (a != null) a.openAction(action);
            }

            // Opens the event's action and records a tap with the event id and the organizer name,
            // or null when there is no organizer.
            @Override
            public void onEventClick(Event event) {
                EVMainActivity a = (EVMainActivity) getActivity();
                if (a != null && !a.isFinishing()) {
                    a.openAction(event.getAction());
                    AnalyticsTracker.trackAction(AnalyticsCategory.EVENT, AnalyticsAction.TAP, event.getId(),
                            event.getOrganizer() == null ? null : event.getOrganizer().getName());
                }
            }
        };

        Context context = getContext();
        if (context == null) { return; }
        eventsAdapter = new EventsListAdapter(context, items, hasMorePages, locationTagItems, hasMoreLocationTags, listener);
        eventsListView.setAdapter(eventsAdapter);
        eventsListView.setOnScrollListener(inflateContent(7));

        if (isEventsListRoot()) {
            updateCalendarVisibility();
        }

        updateFilterMenuVisibility();
    }

    @Override
    protected void showNoItem() {
        super.showNoItem();

        updateCalendarVisibility();
    }

    // Resets the list and loads it again from the current query
    public void onLoaderFinished() {
        // startLoaders sets pageNr to 1, so this always requests the first page. It also sets the
        // tag counters to 1/1, which are then changed to 0/1, so the first outside-tag request
        // asks for page 1.
        startLoaders();

        loading = true;
        listUrl.setOutsideTag(false);
        listUrl.setPageNr(pageNr);

        hasMoreLocationTags.set(true);
        locationTagsNoOfPages = 1;
        locationTagsPageNr = 0;

        final ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject object, boolean isCache) {
                // For a cached response on a non-standalone list, paging is switched off and the
                // list is rebuilt over the items startLoaders emptied; the cached body is not
                // appended.
                if (isCache && !standalone) {
                    noOfPages = 0;
                    pageNr = 0;
                    hasMorePages.set(false);

                    final Activity activity = EventsFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onContentReady();
                                showContent();
                                hasMorePages.set(false);
                            }
                        });
                    }

                    noOfPages = 0;
                } else {
                    // A network response, or any response on a standalone list, appends the items,
                    // sets paging from "total_pages" and then builds a fresh adapter.
                    final Activity a = (EVMainActivity) getActivity();
                    if (a != null) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noOfPages = object.optInt("total_pages");
                                appendEvents(object);
                                hasMorePages.set(pageNr < noOfPages);
                                onContentReady();
                                showContent();
                            }
                        });
                    }
                }

                loading = false;
                contentDownloaded = true;
            }

            @Override
            public void onError(String message) {
                showError404();
                loading = false;
            }

            @Override
            public void onFailure() {
                showNoInternet();
                loading = false;
            }
        });

        currentRequest = requestBuilder.build();
        currentRequest.submit();
    }

    /**
     * Relies on eventsAdapter having been created by onContentReady; it is called only after
     * appends.
     */
    protected void setupRetryButtons() {
        eventsAdapter.notifyDataSetChanged();
    }

    // Clears the list, cancels pending requests and resets the paging state
    public void startLoaders() {
        // The adapter is detached and cancelLoaders runs before the shared lists are cleared.
        // Paging counters are then reset for a reload.
        showLoading();

        eventsAdapter = null;
        if (eventsListView != null) eventsListView.setAdapter(null);

        cancelLoaders();

        pageNr = 1;

        // Existing lists are cleared in place, because the adapter and saved state refer to the
        // same objects.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (locationTagItems == null) {
            locationTagItems = new ArrayList<>();
        } else {
            locationTagItems.clear();
        }

        locationTagsPageNr = 1;
        locationTagsNoOfPages = 1;

        loading = false;

        // Cleared so that a recreation before the next response fetches again instead of showing
        // an empty restored list.
        contentDownloaded = false;
    }

    // Shows the calendar picker dialog
    protected void updateActionBar() {
        // Opens a Caldroid date picker on the current month. Calendar.MONTH is zero-based, hence
        // the + 1. The listener is attached after show.
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        calendarDialog = new CaldroidFragment();

        bundle.putInt("startDayOfWeek", CaldroidFragment.J);
        bundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
        bundle.putInt("year", calendar.get(Calendar.YEAR));
        calendarDialog.setArguments(bundle);
        calendarDialog.show(getActivity().getSupportFragmentManager(), "TAG");
        calendarDialog.setCaldroidListener(calendarListener);
    }

    /**
     * A picked date works like a day-pager selection. The dialog is then closed and the pager is
     * reset to start at that date on page 0. It uses calendarAdapter and calendarPager, which
     * exist only in DAYS mode, the only mode where the calendar button is shown.
     */
    final CaldroidListener calendarListener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            listUrl.resetFilters();
            listUrl.setHasDay(date);

            DateHelper helper = new DateHelper(date);
            String dateText = helper.getDateUs();
            setTitle3(dateText);

            onLoaderFinished();
            calendarDialog.dismiss();

            calendarAdapter.resetDates(date);
            calendarAdapter.notifyDataSetChanged();
            currentDayPage = 0;
            calendarPager.setCurrentItem(0);
        }

        @Override
        public void onCaldroidViewCreated() {

        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onChangeMonth(int month, int year) {

        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_events_list;
    }

    // Loads the next page when the list is scrolled close to its end
    protected AbsListView.OnScrollListener inflateContent(final int nrLeft) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within nrLeft of the end. For example, with
                // 30 rows and nrLeft 7, rows 20 to 23 visible gives 24 >= 23. Event pages are
                // requested first, then outside-tag pages for standalone lists only. An empty list
                // never triggers.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - nrLeft && totalItemCount != 0) {
                    if (!loading) {
                        if (pageNr < noOfPages) {
                            loadNextPage();
                        } else if (standalone) {
                            if (locationTagsPageNr < locationTagsNoOfPages) {
                                loadLocationTagsPage();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Only the parsed items are kept; any filters in an outside-tag response are ignored.
     */
    protected void appendLocationTags(final JSONObject object) {
        EventListParser parser = new EventListParser(object, null);
        locationTagItems.addAll(parser.getItems());
    }

    /**
     * Writes the count and then each entry under keyName + "_item_" + i. Each entry must be a
     * Promotion or an Event, since anything else fails the Event cast.
     */
    protected void putItems(Bundle savedInstanceState, ArrayList<Object> items, String keyName) {
        savedInstanceState.putInt(keyName + "_size", items.size());

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);

            if (item instanceof Promotion) {
                savedInstanceState.putSerializable(keyName + "_item_" + i, (Promotion) item);
            } else {
                savedInstanceState.putSerializable(keyName + "_item_" + i, (Event) item);
            }
        }
    }

    /**
     * Acts only when the argument is null or empty. In MONTHS mode it selects the current month,
     * scrolls the bar back to its start and sets that month in the query. In other modes it resets
     * the day pager to page 0, which needs the pager built by setupDaysCalendarBar.
     */
    protected void applyDateSelection(String selectedDate) {
        if (selectedDate == null || selectedDate.isEmpty()) {
            if (AppConfig.period == AppSettings.DurationUnit.MONTHS) {
                Date date = new Date(System.currentTimeMillis());
                this.selectedDate = new DateHelper(date);

                if (dateBarRecycler != null) {
                    ((MonthAdapter)dateBarRecycler.getAdapter()).setSelectedMonth(this.selectedDate);
                    dateBarRecycler.getAdapter().notifyDataSetChanged();
                    dateBarRecycler.scrollToPosition(0);
                }

                listUrl.setOnDate(this.selectedDate);
            } else {
                calendarAdapter.resetDates((Date) null);
                calendarAdapter.notifyDataSetChanged();
                currentDayPage = 0;
                calendarPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Filters are replaced only when the response carries a non-empty list, so a page without
     * filters keeps the previous ones.
     */
    protected void appendEvents(final JSONObject object) {
        EventListParser parser = new EventListParser(object, null);
        items.addAll(parser.getItems());

        if (!parser.getFilters().isEmpty()) {
            filters = parser.getFilters();
        }
    }

    /**
     * Shows the categories in a full-screen dialog. A tap resets the query, applies the category's
     * key, shows its name as the third title, resets the date controls through applyDateSelection,
     * reloads and closes the dialog.
     */
    protected void showFiltersDialog(final ArrayList<Filter> filters) {
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_filters_layout, null);
        final ListView popupList = (ListView) v.findViewById(R.id.popup_list);
        final PlaceNameAdapter adapter = new PlaceNameAdapter(getActivity().getApplicationContext(), R.layout.dialog_filters_list_item, filters);
        popupList.setAdapter(adapter);

        //Click "Cancel" Button to exit
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v)
                .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), listener)
                .setTitle(getResources().getString(R.string.popup_filter_title));

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewUtils.setFullscreen(dialog.getWindow());
            }
        });
        dialog.show();

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filterName = filters.get(position).getName();
                String filterKey = filters.get(position).getKey();

                // The first entry counts as no filter, so the calendar button and tabs can show
                // again.
                if(position == 0) {
                    filtered = false;
                } else {
                    filtered = true;
                }

                listUrl.resetFilters();
                listUrl.setOfType(filterKey);
                setTitle3(filterName);
                applyDateSelection(filterKey);

                onLoaderFinished();

                dialog.dismiss();
            }
        });
    }
}
