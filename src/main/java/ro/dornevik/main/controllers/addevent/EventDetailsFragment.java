/*
 * Shows one event's details on a single ListView: the details panel and an upcoming/past toggle
 * are header views, the organizer card is a footer, and the rows are the other events of the
 * event's parent group. The event is restored from saved state or fetched by a loader queued in
 * onActivityCreated. Once the base class reports content ready, onContentReady binds the header,
 * trims the headers and footers to fit the event, fetches the first page of group events and
 * builds the bottom action bar. The paging fields (items, pageNr, totalPages, listUrl) belong to
 * the parent class and are shared by the load, reload and toggle paths. The share/save menu can be
 * created before or after the event arrives, so both paths call updateSaveButton.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.popups.AddToCalendarPopup;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.adapters.UpcomingDatesAdapter;
import ro.dornevik.main.adapters.ThumbsAdapter;
import ro.dornevik.main.calendar.EventGroupAdapter;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.EntityRequests;
import ro.dornevik.main.helpers.dates.EventDateComparator;
import ro.dornevik.main.helpers.parsers.EventListParser;
import ro.dornevik.main.helpers.parsers.ScheduleGrouper;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.MapUrlBuilder;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.data.DateRange;
import ro.dornevik.main.data.TagList;
import ro.dornevik.main.model.SubscriptionStatus;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.ContactGroup;
import ro.dornevik.main.model.ActionList;
import ro.dornevik.main.model.MovieInfo;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.RecyclerItemClickListener;
import ro.dornevik.main.toolbox.recycler_view.SpacingItemDecoration;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.event.EVEventDetailsView;
import ro.dornevik.main.views.event.EVEventGroupUpcomingPastView;
import ro.dornevik.main.views.event.OrganizerHolder;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionNoActionMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionTwoItemsMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionTwoItemsView;

public class EventDetailsFragment extends PagedContentFragment {

    /**
     * Stays null until onCreateOptionsMenu runs; updateSaveButton and setMenuItemsVisible do
     * nothing while it is null.
     */
    private Menu optionsMenu = null;

    /**
     * Action view of the save menu item; updateSaveButton disables it once the event counts as
     * saved or pending.
     */
    private EVActionBarButton saveButton;

    /**
     * Built in onContentReady over the shared items list; each page load or reload ends with a
     * notifyDataSetChanged on it.
     */
    private EventGroupAdapter itemsAdapter = null;

    /**
     * The one list that holds both header views, the organizer footer and the group's event rows.
     */
    private ListView headerListView;

    /**
     * The event on screen, restored under the "item_event" key or parsed from the fetch response;
     * null means nothing is loaded yet, and most click handlers return early in that case.
     */
    private Event eventItem;

    /**
     * Organizer card inflated once in onActivityCreated and tagged with its OrganizerHolder;
     * onContentReady removes it when the organizer is not shown below the list.
     */
    private LinearLayout footerLayout;

    /**
     * Header views of headerListView; detailsView is added above upcomingPastView, and either may
     * be removed again in onContentReady.
     */
    private EVEventGroupUpcomingPastView upcomingPastView;
    private EVAddToCollectionTitleView addToCollectionView;
    private EVEventDetailsView detailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment has saved state; on first creation eventItem stays null, so
        // onActivityCreated queues the network fetch.
        if (savedInstanceState != null) {
            eventItem = (Event) savedInstanceState.getSerializable("item_event");
        }

        setHasOptionsMenu(true);
        // The no-item state is shown explicitly instead, from onContentReady and from the fetch
        // response when no event is available.
        setShowNoItemAutomatically(false);

        // Created lazily, so an existing title view is kept and only its click action is set
        // again.
        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }

        // The collection button does nothing until eventItem is loaded; after that it opens the
        // board picker for the current event.
        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if (eventItem != null) {
                    AddToBoardController controller = new AddToBoardController();
                    // The provider hands the controller null instead of an activity that is
                    // detached or finishing.
                    controller.show(addToCollectionView, new AddToBoardController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            Activity fragmentActivity = EventDetailsFragment.this.getActivity();
                            if (fragmentActivity == null || fragmentActivity.isFinishing()) {
                                return null;
                            } else {
                                return fragmentActivity;
                            }
                        }
                    }, eventItem, new AddToBoardController.SelectionListener() {
                        @Override
                        public void onTargetSelected(Object target) {
                            // After a board is picked, the action bar is rebuilt, and the
                            // add-to-calendar popup is offered only if the event has upcoming
                            // dates.
                            updateActionBar();
                            if (eventItem.getUpcomingDates() != null && !eventItem.getUpcomingDates().isEmpty()) {
                                showGroupPrompt();
                            }
                        }
                    });
                }
            }
        });
        this.setCustomTitleView(addToCollectionView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_group;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both menu items use custom action views, so their click handling goes through
        // EVActionBarButton.setAction and not through onOptionsItemSelected.
        inflater.inflate(R.menu.share_and_save, menu);

        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.bind(AppConfig.ActionBarColors.getShareStyle());
        // Sharing needs both a loaded event and a live activity; otherwise the tap is ignored.
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (eventItem == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                ShareHelper.shareContent(contentType, eventItem, activity, shareButton);
            }
        });


        saveButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        saveButton.bind(AppConfig.ActionBarColors.getSaveStyle());

        // Saves the event offline through the app settings, then updateSaveButton disables the
        // button because the event now reads as saved or pending. The toast text is the event name
        // followed directly by the hint string.
        saveButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (eventItem == null) {
                    return;
                }

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                EVAppController.getInstance().getSettings().saveEvent(activity, eventItem);
                updateSaveButton();

                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, eventItem.getName() + context.getResources().getString(R.string.ev_offline_saved_hint), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The menu must be stored before updateSaveButton runs, because updateSaveButton returns
        // early while optionsMenu is null. If the event is not loaded yet, it hides every menu
        // item instead.
        optionsMenu = menu;

        updateSaveButton();

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Written under the same key that onCreate reads, so a recreated fragment shows the event
        // without fetching it again.
        state.putSerializable("item_event", eventItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Paging starts empty; loadItems sets page 1 when it fetches the group list.
        pageNr = 0;
        totalPages = 0;

        headerListView = (ListView) contentView.findViewById(R.id.header_grid_view);
        // The list itself takes no focus or clicks.
        headerListView.setFocusable(false);
        headerListView.setFocusableInTouchMode(false);
        headerListView.setClickable(false);

        detailsView = new EVEventDetailsView(getActivity());

        upcomingPastView = new EVEventGroupUpcomingPastView(getActivity().getApplicationContext());

        // Inflated with no parent, so the footer gets its final parent only when addFooterView
        // attaches it to the list.
        LinearLayout moviesHeaderFull = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_event_group_organizer_footer, null, false);
        footerLayout = moviesHeaderFull;
        OrganizerHolder organizerHolder = new OrganizerHolder(moviesHeaderFull);
        footerLayout.setTag(organizerHolder);
        // Headers and footer are added here, before onContentReady sets the adapter. Both headers
        // are added as non-selectable views.
        headerListView.addFooterView(footerLayout);
        headerListView.addHeaderView(detailsView, null, false);
        headerListView.addHeaderView(upcomingPastView, null, false);

        // The fetch is skipped when the event came from saved state.
        if (eventItem == null) {
            ApiQuery query = new ApiQuery(EntityTypes.EntityType.EVENT, itemFilter, itemId);

            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(query.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject jsonObject, boolean dataIsCached) {
                    JSONObject eventObj = jsonObject.optJSONObject("event");

                    // A cached response is handled the same way as a missing "event" object: the
                    // no-item state is shown and eventItem stays null.
                    if (dataIsCached || eventObj == null) {
                        showNoItem();
                    } else {
                        // The analytics call passes the organizer id, or null when the event has
                        // no organizer.
                        eventItem = new Event(eventObj);

                        AnalyticsTracker.trackBasicEvent(AnalyticsCategory.EVENT, eventItem.getId(),
                                eventItem.getOrganizer() == null ? null : eventItem.getOrganizer().getId());
                    }
                }

                @Override
                public void onError(String error) {
                    // An error response leads to the not-found state, while a request that fails
                    // leads to the no-connection state.
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });

            ApiRequest request = builder.build();

            // Earlier queued loaders are dropped, so this request is the only one the base class
            // runs for this fragment.
            clearPendingLoaders();
            addLoader(request);
        } else {
            // With a restored event there is nothing to fetch, but any stale loaders are still
            // cleared.
            clearPendingLoaders();
        }

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // The base class is called last, after the loader queue has been set up for this pass.
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Fetches only the first page of the parent group's events, and only when the list is empty
     * and the event has a parent. This request is submitted directly rather than queued as a
     * loader. In every other case the existing rows are shown and the adapter is refreshed.
     */
    private void loadItems() {
        if (items.size() == 0 && eventItem.getParentId() != null) {
            // listUrl is assigned only here. setupUpcomingPastToggle runs before this in
            // onContentReady, so on the first bind it may still see listUrl as null and select
            // upcoming.
            listUrl = new ApiQuery(contentType, itemFilter, eventItem.getParentId());
            pageNr = 1;
            listUrl.setPageNr(1);

            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(final JSONObject jsonObject, boolean b) {
                    showContent();

                    // optInt returns 0 when "total_pages" is missing, which means no further
                    // pages.
                    totalPages = jsonObject.optInt("total_pages");

                    // Because pageNr is 1, onPageLoaded clears items before adding the parsed
                    // events.
                    onPageLoaded(jsonObject, pageNr);
                    final Activity activity = getActivity();
                    if (activity != null) {
                        // The adapter notification is posted to the UI thread; if the activity is
                        // gone, it is skipped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNextPageLoaded();
                            }
                        });
                    }
                }


                @Override
                public void onError(String error) {
                    // On error an empty JSON object is parsed as page 1. items is cleared, and if
                    // the parser yields nothing, a single null placeholder row is added.
                    // totalPages is then set to 0.
                    onPageLoaded(new JSONObject(), pageNr);
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNextPageLoaded();
                            }
                        });
                    }

                    totalPages = 0;
                }

                @Override
                public void onFailure() {
                    // A request that fails shows the no-connection state and does not touch items.
                    showNoInternet();
                }
            });


            ApiRequest request = builder.build();

            request.submit();
        } else {
            // This branch is reached when rows already exist or the event has no parent group.
            showContent();

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onNextPageLoaded();
                    }
                });
            }
        }
    }

    /**
     * Refetches listUrl after the upcoming/past toggle has changed its filter. The result is
     * applied on the UI thread. The second response flag (named dataIsCached in the event fetch)
     * decides whether the response is used or the list is reset to empty.
     */
    private void reloadItems() {
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(listUrl.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject jsonObject, final boolean b) {
                Activity activity = (EVMainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cached data is not shown. onPageLoaded is called with page 0, which
                        // skips the clear, but the toggle handlers have already emptied items, so
                        // the list ends up with the null placeholder if the parser yields nothing.
                        if (b) {
                            totalPages = 0;
                            pageNr = 0;
                            onPageLoaded(new JSONObject(), pageNr);
                            itemsAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            // A fresh response is treated as page 1, which replaces the current
                            // rows.
                            EventDetailsFragment.this.pageNr = 1;
                            totalPages = jsonObject.optInt("total_pages");

                            onPageLoaded(jsonObject, pageNr);
                            itemsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Unlike loadItems, an error here shows the not-found state rather than an empty
                // list.
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });

        builder.build().submit();
    }

    /**
     * Opens the organizer's action in the main activity. It is attached only by bindOrganizer,
     * which has already checked that an organizer exists.
     */
    private View.OnClickListener createOrganizerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.openAction(eventItem.getOrganizer().getAction());
            }
        };
    }

    @Override
    protected void onContentReady() {
        // This is reached with a null event after a cached or empty fetch response, so only the
        // no-item state is shown.
        if (eventItem == null) {
            showNoItem();
            return;
        }


        bindEventDetails();


        // items may be null; an empty list is created so the adapter and onPageLoaded always have
        // a list to work with.
        if (items == null) {
            items = new ArrayList<>();
        }

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The third argument is true only for an event without a parent group.
        itemsAdapter = new EventGroupAdapter(activity, items,
                eventItem.getParentId() == null);

        headerListView.setAdapter(itemsAdapter);
        headerListView.setOnScrollListener(createScrollListener(7));

        // For grouped events with isShowOnlyEvents, the details header is dropped and the toggle
        // is told it has no details above it. The agenda title shows the event's own name when the
        // event is itself a group, and the parent's name otherwise.
        if (eventItem.getParentId() != null) {
            if (eventItem.isShowOnlyEvents()) {
                headerListView.removeHeaderView(detailsView);
                upcomingPastView.setHasEventDetails(false);
            } else {
                upcomingPastView.setHasEventDetails(true);
            }
            if (eventItem.getIsGroup()) {
                upcomingPastView.getAgendaName().setText(eventItem.getName());
            } else {
                upcomingPastView.getAgendaName().setText(eventItem.getParentName());
            }
        }

        // Grouped events show the organizer in the footer, and the footer is removed when
        // bindOrganizer declines. Events without a parent show the organizer inside the details
        // view and drop the footer.
        if (eventItem.getParentId() != null) {
            OrganizerHolder holder = new OrganizerHolder(footerLayout);
            if (!bindOrganizer(holder.getOrganizerName(), holder.getOrganizerWrapper(), holder.getOrganizerImage())) {
                headerListView.removeFooterView(footerLayout);
            }
        } else {
            if (headerListView != null && headerListView.getAdapter() != null) {
                if (footerLayout != null) {
                    headerListView.removeFooterView(footerLayout);
                }
            }
            bindOrganizer(detailsView.getOrganizerName(), detailsView.getOrganizerWrapper(), detailsView.getOrganizerImage());
        }


        // Without a parent group there is no group list to filter, so the toggle header is removed
        // as well.
        if (eventItem.getParentId() == null) {
            headerListView.removeHeaderView(upcomingPastView);
            headerListView.removeFooterView(footerLayout);
        }
        // Runs before loadItems, so the initial toggle state comes from whatever listUrl holds at
        // this point.
        setupUpcomingPastToggle();


        loadItems();

        // The action bar and save button are refreshed last, once eventItem is known to be
        // non-null.
        updateActionBar();

        updateSaveButton();
    }

    @Override
    protected void onNextPageLoaded() {
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject data, int page) {
        if (page == 1) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
        }

        EventListParser parser = new EventListParser(data, itemId);
        items.addAll(parser.getItems());

        if (items.size() == 0) {
            items.add(null);
        }
    }


    /**
     * Rebuilds the bottom bar from scratch on every call. removeAllViews comes first, so the
     * rebuilds after subscribing or picking a board do not stack views. Only the first two contact
     * actions are ever shown.
     */
    protected void updateActionBar() {

        if (eventItem == null) {
            return;
        }

        ActionList actions = eventItem.getActions();

        RelativeLayout mementoAndActions = (RelativeLayout) contentView.findViewById(R.id.memento_and_actions_wrapper);

        if (mementoAndActions == null) {
            return;
        }
        mementoAndActions.removeAllViews();

        SubscriptionStatus status = eventItem.getSubscription();
        // Events without upcoming dates get an empty bar.
        if (eventItem.getUpcomingDates() == null || eventItem.getUpcomingDates().isEmpty()) {
            return;
        }
        // An unsubscribed event with a reminder gets a memento variant for 0, 1, or 2 or more
        // actions. For example, 3 actions give the two-item memento view bound to actions 0 and 1.
        // Once subscribed, the next rebuild takes the else branch, so the memento button is no
        // longer shown.
        if (status.getIsSubscribed() == false && eventItem.getHasReminder()) {
            if (eventItem.getActions() == null || actions.getItems().isEmpty()) {
                EVEventOfferContactActionNoActionMementoView contactActionNoAction = new EVEventOfferContactActionNoActionMementoView(getActivity().getApplicationContext());
                mementoAndActions.addView(contactActionNoAction, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                setupSaveToggle(contactActionNoAction.getMementoButton());
            } else if (actions.getItems().size() == 1) {
                EVEventOfferContactActionSingleMementoView contactActionSingle = new EVEventOfferContactActionSingleMementoView(getActivity().getApplicationContext());
                mementoAndActions.addView(contactActionSingle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                bindContactAction(contactActionSingle.getContactActionButton(), (ContactGroup) actions.getItems().get(0));
                setupSaveToggle(contactActionSingle.getMementoButton());
            } else {
                EVEventOfferContactActionTwoItemsMementoView contactActionTwoItems = new EVEventOfferContactActionTwoItemsMementoView(getActivity().getApplicationContext());
                mementoAndActions.addView(contactActionTwoItems, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                bindContactAction(contactActionTwoItems.getContactActionButtonLeft(), (ContactGroup) actions.getItems().get(0));
                bindContactAction(contactActionTwoItems.getContactActionButtonRight(), (ContactGroup) actions.getItems().get(1));
                setupSaveToggle(contactActionTwoItems.getMementoButton());
            }
        } else {
            // Subscribed events, or events without a reminder, show only contact buttons, and
            // nothing at all when there are no actions.
            if (eventItem.getActions() == null || actions.getItems().isEmpty()) {
                return;
            }
            if (actions.getItems().size() == 1) {
                EVEventOfferContactActionSingleView contactActionSingle = new EVEventOfferContactActionSingleView(getActivity().getApplicationContext());
                mementoAndActions.addView(contactActionSingle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindContactAction(contactActionSingle.getContactActionButton(), (ContactGroup) actions.getItems().get(0));
            } else {
                EVEventOfferContactActionTwoItemsView contactActionTwoItems = new EVEventOfferContactActionTwoItemsView(getActivity().getApplicationContext());
                mementoAndActions.addView(contactActionTwoItems, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bindContactAction(contactActionTwoItems.getContactActionButtonLeft(), (ContactGroup) actions.getItems().get(0));
                bindContactAction(contactActionTwoItems.getContactActionButtonRight(), (ContactGroup) actions.getItems().get(1));
            }
        }
    }

    /**
     * Labels the button with the group's name; tapping it opens the phone picker for that contact
     * group.
     */
    private void bindContactAction(ICTextView actionView, final ContactGroup actions) {
        actionView.setText(actions.getName());
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhonePicker(actions);
            }
        });
    }

    /**
     * For a logged-in user, each tap flips the subscription on the server through EntityRequests
     * and in the local status, then rebuilds the bar. A guest instead gets the login popup,
     * anchored to the fragment's root view.
     */
    private void setupSaveToggle(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                    SubscriptionStatus status = eventItem.getSubscription();

                    if (status.getIsSubscribed() == true) {
                        EntityRequests.deleteEntity(eventItem.getId(), contentType);

                        // The local flag is updated here so that the following updateActionBar
                        // chooses its layout from the new state.
                        status.setIsSubscribed(false);

                        updateActionBar();

                    } else {
                        EntityRequests.updateSubscription(eventItem.getId(), contentType, true, true);
                        status.setIsSubscribed(true);

                        updateActionBar();

                        // The calendar prompt is offered only when subscribing, and only if the
                        // event has upcoming dates.
                        if (eventItem.getUpcomingDates() != null && !eventItem.getUpcomingDates().isEmpty()) {
                            EventDetailsFragment.this.showGroupPrompt();
                        }
                    }
                } else {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    View mainView = getView();
                    if (mainView != null && activity != null) {
                        activity.showLoginPopup(mainView);
                    }
                }
            }
        });
    }

    /**
     * Shows the add-to-calendar popup. It needs a live activity, an attached view and upcoming
     * dates, and returns silently otherwise.
     */
    private void showGroupPrompt() {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        final View view = getView();
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }
        if (eventItem == null || eventItem.getUpcomingDates() == null || eventItem.getUpcomingDates().isEmpty()) {
            return;
        }

        // Posted to the content view, so the popup opens after the current UI work finishes, such
        // as the bar rebuild that comes just before this call.
        activity.getContentView().post(new Runnable() {
            @Override
            public void run() {
                AddToCalendarPopup popup = new AddToCalendarPopup(activity, eventItem);
                popup.show(view);
            }
        });

    }

    /**
     * Fills the gallery strip only when the event has a list of large images. The ViewStub is
     * inflated on the first call; after inflation the stub id no longer resolves, so later calls
     * reuse the inflated views.
     */
    private void showImageGallery() {
        if (eventItem.getGallery() == null || eventItem.getGallery().getLargeImages() == null) {
            return;
        }

        ViewStub stub = (ViewStub) contentView.findViewById(R.id.stub_image_gallery);
        if (stub != null) {
            stub.setLayoutResource(R.layout.image_gallery);
            stub.inflate();
        }

        ICTextView imageGalleryTitle = (ICTextView) contentView.findViewById(R.id.image_gallery_title);
        imageGalleryTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableTinter.getTintedDrawable(R.drawable.place_about_gallery, getResources().getColor(R.color.ev_place_section_title_icon)), null, null, null);

        ICTextView imageGalleryMore = (ICTextView) contentView.findViewById(R.id.image_gallery_more);
        imageGalleryMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow_gray, 0);
        // Shows the image count followed by a plus sign; for example, 12 images read "12 +".
        imageGalleryMore.setText(eventItem.getGallery().getLargeImages().size() + " +");

        ViewUtils.setBackgroundCompat(((RelativeLayout) contentView.findViewById(R.id.image_gallery_wrapper)),
                DrawableFactory.getBorderDrawable(getResources().getColor(R.color.ev_place_section_background),
                        getResources().getColor(R.color.ev_place_section_border)));

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.image_gallery_thumbs_list);
        // Converts 10dp to pixels for the spacing between thumbnails; at a density of 2.0 this
        // gives 20px.
        int spacePixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, spacePixels));

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.setAdapter(new ThumbsAdapter(eventItem.getGallery().getLargeImages()));

        // Tapping a thumbnail opens the full gallery of all large images, scrolled to the tapped
        // position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle arguments = new Bundle();
                arguments.putStringArrayList("gallery_array", eventItem.getGallery().getLargeImages());
                arguments.putString("title", eventItem.getName());
                arguments.putInt("scroll_to_position", position);

                Fragment fragment = new GalleryFragment();
                fragment.setArguments(arguments);

                EVMainActivity activity = (EVMainActivity) getActivity();
                activity.showFragment(fragment, false);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Fills the details header from eventItem and then calls the helpers for the gallery, video,
     * host or address, price and dates, and IMDb block. Each helper shows its own section only
     * when the data is present.
     */
    private void bindEventDetails() {

        // The group logo appears only when the event is its own parent, with the ids compared
        // ignoring case.
        if (eventItem.getParentId() != null && eventItem.getParentId().compareToIgnoreCase(eventItem.getId()) == 0) {
            Uri uri = Uri.parse(eventItem.getLogoUrl());
            detailsView.getGroupEventLogo().setVisibility(View.VISIBLE);
            detailsView.getGroupEventLogo().setImageURI(uri);
        }

        detailsView.getItemName().setText(eventItem.getName());

        // The type line shows the IMDb genre when there is one, and the event type label
        // otherwise.
        if (eventItem.getImdb() != null && eventItem.getImdb().getGenre() != null) {
            detailsView.setHasImdbType(true);
            detailsView.getItemType().setText(eventItem.getImdb().getGenre());
        } else {
            detailsView.setHasImdbType(false);
            detailsView.getItemType().setText(eventItem.getEventTypeNameLabel());
        }


        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Activity.runOnUiThread runs the block immediately when already on the UI thread. The
            // cover image uses the same placeholder while loading and on error.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader imageLoader = EVAppController.getInstance().getImageLoader();
                    imageLoader.get(eventItem.getCoverUrl(), ImageLoader.getImageListener(detailsView.getItemImage(), R.drawable.placeholder_picture, R.drawable.placeholder_picture));
                }
            });
        }

        // Tapping the cover opens the gallery with the cover image as its only entry.
        detailsView.getItemImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventItem == null) {
                    return;
                }

                ArrayList<String> model = new ArrayList<>();
                model.add(eventItem.getCoverUrl());

                Bundle arguments = new Bundle();

                arguments.putStringArrayList("gallery_array", model);
                arguments.putString("title", eventItem.getName());
                arguments.putInt("scroll_to_position", 0);

                Fragment fragment = new GalleryFragment();
                fragment.setArguments(arguments);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null) {
                    activity.showFragment(fragment, false);
                }
            }
        });

        showImageGallery();
        setupYoutubeThumbnail();
        showHostOrAddress();
        // The description wrapper is shown if there is a price, a date list or a description;
        // within it, each of those parts decides its own visibility.
        if (eventItem.getPrice() != null || eventItem.getUpcomingDates() != null ||
                (eventItem.getDescription() != null && !eventItem.getDescription().isEmpty())){

            detailsView.getDescriptionWrapper().setVisibility(View.VISIBLE);

            showItemPrice();
            setupDateTime();


            if (eventItem.getDescription() != null && !eventItem.getDescription().isEmpty()) {
                detailsView.getItemDescriptionText().setText(eventItem.getDescription());

                detailsView.getItemDescriptionText().setVisibility(View.VISIBLE);

            }

        }
        // The suggest-edit row appears only when the event has an edit-form URL, and it opens that
        // URL in a web fragment.
        if (eventItem.getEditFormUrl() != null) {
            detailsView.getSuggestEditWrapper().setVisibility(View.VISIBLE);
            detailsView.getSuggestEditWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null) {
                        activity.showFragment(new LinkWebFragment(getString(R.string.place_suggest_edit),
                                eventItem.getEditFormUrl()), false);
                    }
                }
            });
        }
        if (eventItem.getImdb() != null) {
            showImdbInfo();
        }
    }

    /**
     * Builds a popup that lists the dates grouped by ScheduleGrouper. The title is formatted with
     * the event name and passed through Html.fromHtml, so the string resource may contain markup.
     * The popup is anchored to the date text.
     */
    private View.OnClickListener createDatesClickListener(final ArrayList<DateRange> dates) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = String.format(getResources().getString(R.string.upcoming_dates_title), eventItem.getName());

                final LayoutInflater layoutInflater = getActivity().getLayoutInflater();

                final View customView = layoutInflater.inflate(R.layout.dialog_upcoming_dates, null);

                final ListView listView = (ListView) customView.findViewById(R.id.list);

                ArrayList<TagList> groupedSchedule = new ScheduleGrouper(dates).getGroups();

                final UpcomingDatesAdapter adapter = new UpcomingDatesAdapter(getContext(), groupedSchedule);
                listView.setAdapter(adapter);

                BasePopup popup = new BasePopup(customView, getActivity());
                popup.setLeftIcon(R.drawable.event_clock);
                popup.showCloseButton();
                popup.setTitle(Html.fromHtml(title));
                popup.showContent();
                popup.show(detailsView.getItemDateTime());
            }
        };
    }

    /**
     * Needs at least one upcoming date. With a single date only the display text is set. With two
     * or more, the dates are sorted and both the date text and the more-dates button open the
     * dates popup; for example, 3 dates produce a visible button.
     */
    private void setupDateTime() {

        ArrayList<DateRange> eventDates = eventItem.getUpcomingDates();

        if (eventDates == null || eventDates.size() <= 0) {
            return;
        }

        if (eventDates.size() > 1) {
            Collections.sort(eventDates, new EventDateComparator());
        }

        // The visible text comes from the event's display date, not from the first entry of the
        // sorted list.
        detailsView.getItemDateTime().setText(eventItem.getDisplayDate());

        if (eventDates.size() > 1) {
            detailsView.getMoreDatesButton().setVisibility(View.VISIBLE);

            detailsView.getItemDateTime().setOnClickListener(createDatesClickListener(eventDates));
            detailsView.getMoreDatesButton().setOnClickListener(createDatesClickListener(eventDates));
        }
    }

    public void setupYoutubeThumbnail() {
        final String videoUrl = eventItem.getVideoUrl();

        // The thumbnail is skipped when the URL is empty or the literal text "null", compared
        // ignoring case.
        if (!videoUrl.isEmpty() && videoUrl.compareToIgnoreCase("null") != 0) {
            Uri uri = Uri.parse(YoutubeUtils.getThumbnailUrl(videoUrl));
            detailsView.getYoutubeThumbnail().setImageURI(uri);
            detailsView.getYoutubeThumbnail().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before playing, the code checks that the YouTube API service is available.
                    // On SUCCESS it opens the standalone player with the key from resources and
                    // the video id taken from the URL; otherwise it shows an alert.
                    YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity().getApplicationContext());

                    if (result.equals(YouTubeInitializationResult.SUCCESS)) {
                        Intent intent;
                        intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getResources().getString(R.string.googleCloudConsole), YoutubeUtils.extractYoutubeId(videoUrl));
                        startActivity(intent);

                    } else {
                        KeyboardUtils.showAlert("Error", "You need to install or update Youtube before playing videos", getActivity());
                    }
                }
            });
            detailsView.getYoutubeThumbnailViewWrapper().setVisibility(View.VISIBLE);

            detailsView.getBackgroundYoutube().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing rating is shown as "n/a". A missing genre, director or actors value hides both the
     * value and its title, and the block is then made visible.
     */
    private void showImdbInfo() {
        MovieInfo movieInfo = eventItem.getImdb();

        if (movieInfo.getRating() == null) {
            detailsView.getImdbRating().setText("n/a");
        } else {
            detailsView.getImdbRating().setText(movieInfo.getRating());
        }

        if (movieInfo.getGenre() == null) {
            detailsView.getImdbGenre().setVisibility(View.GONE);
            detailsView.getImdbGenreTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbGenre().setText(movieInfo.getGenre());
        }

        if (movieInfo.getDirector() == null) {
            detailsView.getImdbDirector().setVisibility(View.GONE);
            detailsView.getImdbDirectorTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbDirector().setText(movieInfo.getDirector());
        }

        if (movieInfo.getActors() == null) {
            detailsView.getImdbActors().setVisibility(View.GONE);
            detailsView.getImdbActorsTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbActors().setText(movieInfo.getActors());
        }

        detailsView.getImdbBackground().setVisibility(View.VISIBLE);
    }

    private void showItemPrice() {
        String price = eventItem.getPrice();

        // Null and empty prices both leave the price view in its layout state.
        if (price == null || price.isEmpty()) {
            return;
        }

        detailsView.getItemPrice().setVisibility(View.VISIBLE);
        detailsView.getItemPrice().setText(price);
    }

    /**
     * The initial selection follows listUrl: past unless its filter is UPCOMING, and upcoming when
     * listUrl is null.
     */
    private void setupUpcomingPastToggle() {
        if (listUrl != null && listUrl.getUpcomingActiveOrPast() != ApiQuery.ActiveFilter.UPCOMING) {
            upcomingPastView.selectPast();
        } else {
            upcomingPastView.selectUpcoming();
        }

        upcomingPastView.getButtonUpcoming().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventItem == null) {
                    return;
                }

                // Each toggle resets paging, empties items and notifies the adapter so the old
                // rows disappear, sets the new filter on listUrl, and then calls reloadItems.
                pageNr = 0;
                totalPages = 0;
                items.clear();
                itemsAdapter.notifyDataSetChanged();
                upcomingPastView.selectUpcoming();
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.UPCOMING);

                reloadItems();
            }
        });

        upcomingPastView.getButtonPast().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventItem == null) {
                    return;
                }

                pageNr = 0;
                totalPages = 0;
                items.clear();
                itemsAdapter.notifyDataSetChanged();

                upcomingPastView.selectPast();
                listUrl.setUpcomingActiveOrPast(ApiQuery.ActiveFilter.PAST);

                reloadItems();
            }
        });
    }

    /**
     * A host takes priority over a location. If there is a host and isShowOnlyEvents is set,
     * neither section is shown. Otherwise a host gets a tappable card, and a location gets a map
     * preview built from its latitude and longitude plus the address text, opening MapFragment
     * when tapped.
     */
    private void showHostOrAddress() {
        if (eventItem.getHost() != null) {
            if (eventItem.isShowOnlyEvents()){
                return;
            }
            detailsView.getHostWrapper().setVisibility(View.VISIBLE);
            detailsView.getHostName().setText(eventItem.getHost().getName());

            Uri uri = Uri.parse(eventItem.getHost().getLogoUrl());
            detailsView.getHostImage().setImageURI(uri);

            detailsView.getHostWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.openAction(eventItem.getHost().getAction());
                }
            });
        } else if (eventItem.getLocation() != null) {
            detailsView.getHostWrapper().setVisibility(View.GONE);
            detailsView.getAddressWrapper().setVisibility(View.VISIBLE);

            MapUrlBuilder.loadMapPreview(detailsView.getAddressPictureBg(), detailsView.getAddressWrapper(), eventItem.getLocation().getLat(), eventItem.getLocation().getLon());

            detailsView.setInfoAddressText(eventItem.getLocation().getAddress());

            detailsView.getAddressWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null) {
                        activity.showFragment(MapFragment.newInstance(eventItem), false);
                    }
                }
            });
        }
    }

    /**
     * With no event, every menu item is hidden. If the menu or save button does not exist yet,
     * this returns and onCreateOptionsMenu calls it again later. An event that is saved or pending
     * offline disables the save button.
     */
    private void updateSaveButton() {
        if (eventItem == null) {
            setMenuItemsVisible(false);

            return;
        } else if (optionsMenu == null || saveButton == null) {
            return;
        }
        EVAppController controller = EVAppController.getInstance();
        boolean already_saved = controller.getSettings().isEventSaved(eventItem) || controller.getSettings().isEventPending(eventItem);

        saveButton.setEnabled(!already_saved);

        setMenuItemsVisible(true);
    }

    private void setMenuItemsVisible(boolean visible) {

        if (optionsMenu == null) {
            return;
        }

        // Applies to every item in the menu, so share and save are always shown or hidden
        // together.
        for (int i = 0; i < optionsMenu.size(); i++) {
            MenuItem item = optionsMenu.getItem(i);
            int id = item.getItemId();

            item.setVisible(visible);

        }
    }

    /**
     * Returns false when there is no organizer, or when the host is the organizer (ids compared
     * ignoring case) and isShowOnlyEvents is false; in that case showHostOrAddress already shows
     * the same entity as the host. When isShowOnlyEvents is true the host card is hidden, so the
     * organizer is bound, shown and made tappable, and true is returned.
     */
    private boolean bindOrganizer(ICTextView organizerNameTextView, LinearLayout organizerLayout, SimpleDraweeView organizerImageView) {
        if (eventItem.getOrganizer() == null){
            return false;
        }

        if (eventItem.getHost() != null &&
                eventItem.getHost().getId().compareToIgnoreCase(eventItem.getOrganizer().getId()) == 0){
            if (!eventItem.isShowOnlyEvents()) {
                return false;
            }
        }


        organizerImageView.setImageURI(Uri.parse(eventItem.getOrganizer().getLogoUrl()));
        organizerNameTextView.setText(eventItem.getOrganizer().getName());
        organizerLayout.setVisibility(View.VISIBLE);

        organizerLayout.setOnClickListener(createOrganizerClickListener());

        return true;
    }

}
