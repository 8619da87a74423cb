/*
 * Loads notifications for this device and, when a session is logged in, for the user, merges them
 * into one list sorted newest first, and shows it in a RecyclerView where a swipe deletes an item.
 * Two counters track how many requests were started and how many have answered; each request's
 * success, error and failure paths bump the answer count, and the list is shown once it reaches
 * the expected count. The counters and the list are saved with the instance state, so a recreated
 * fragment whose requests had all answered shows the saved list without fetching again. showState
 * switches between the list, the empty message and the loading screen.
 */
package ro.dornevik.main.controllers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.PlaceListAdapter;
import ro.dornevik.main.model.Notification;
import ro.dornevik.main.model.Notification.NotificationOrigin;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.parsers.NotificationListParser;
import ro.dornevik.main.helpers.RemoteFetcher;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.notifications.NotificationViewHolder;
import ro.dornevik.main.views.notifications.NotificationsViewState;

public class NotificationsFragment extends Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout loadingScreen;
    private ICTextView noItemView;

    /**
     * Filled by the response listeners of both origins, sorted in place before display, and shrunk
     * by swipes; it is also saved and restored whole.
     */
    private ArrayList<Notification> notificationItems;

    private PlaceListAdapter adapter;

    /**
     * Starting at 1 expected and 0 received makes hasLoadedAllResponses false on first creation,
     * which is what triggers the fetch in onActivityCreated.
     */
    private int noOfHttpCalls = 1;
    private int httpResponses = 0;

    /**
     * Uses >= so that extra responses still count as complete.
     */
    private boolean hasLoadedAllResponses() {
        return (httpResponses >= noOfHttpCalls);
    }

    /**
     * For a logged-in user two calls are expected: the first answer brings the count to 1 and
     * shows nothing, and the second brings it to 2 and shows the merged list.
     */
    private void onResponseReceived() {
        httpResponses++;
        if (hasLoadedAllResponses()) showNotificationList();
    }

    /**
     * This can run from a network callback, so every view change is posted to the main looper,
     * while sorting and building the adapter happen on the calling thread.
     */
    private void showNotificationList() {
        if (notificationItems.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                    showState(NotificationsViewState.NO_ITEM_FOUND);
                }
            });
        } else {
            Collections.sort(notificationItems, Notification.getNewestFirstComparator());
            adapter = new PlaceListAdapter(getContext(),
                    notificationItems,
                    new NotificationViewHolder.NotificationClickListener() {
                @Override
                public void onItemClick(View itemView, Notification notification) {
                    EVMainActivity mainActivity = (EVMainActivity) getActivity();

                    if (mainActivity == null || mainActivity.isFinishing()) {
                        return;
                    }

                    RemoteFetcher.fetchContent(notification.getType(),
                            String.valueOf(notification.getId()));

                    if (notification.getAction() != null) {
                        mainActivity.openAction(notification.getAction());
                    }

                    notification.setHasBeenRead(true);
                    adapter.notifyDataSetChanged();
                }
            });

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(adapter);
                    showState(NotificationsViewState.LIST_VIEW);
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                            LinearLayoutManager.VERTICAL, false));

                    // Swiping an item to either side deletes the notification
                    ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                                @Override
                                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                    // Returning false means items can't be dragged to reorder;
                                    // only swipes are handled.
                                    return false;
                                }

                                @Override
                                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                                    // The adapter position is used as an index into
                                    // notificationItems. The delete request is sent and the item
                                    // is removed locally straight away without waiting for the
                                    // server, and removing the last one switches to the empty
                                    // state.
                                    int position = viewHolder.getAdapterPosition();
                                    Notification notifItem = notificationItems.get(position);
                                    deleteNotification(notifItem);
                                    notificationItems.remove(notifItem);
                                    adapter.notifyDataSetChanged();
                                    if (notificationItems.size() == 0) showState(NotificationsViewState.NO_ITEM_FOUND);
                                }
                            };

                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored fragment whose requests had all answered just redisplays its saved list.
        if (hasLoadedAllResponses()) {
            showNotificationList();
        } else {
            // The list and answer count are reset, and the expected count is set before any
            // request starts, so an early answer is compared against the right total.
            notificationItems = new ArrayList<>();
            httpResponses = 0;

            if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                noOfHttpCalls = 2;
                fetchNotifications(NotificationOrigin.DEVICE);
                fetchNotifications(NotificationOrigin.USER);
            } else {
                noOfHttpCalls = 1;
                fetchNotifications(NotificationOrigin.DEVICE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the keys written in onSaveInstanceState; without a saved state the field
        // defaults stand.
        if (savedInstanceState != null) {
            noOfHttpCalls = savedInstanceState.getInt("noOfHttpCalls");
            httpResponses = savedInstanceState.getInt("httpResponses");
            notificationItems = (ArrayList<Notification>) savedInstanceState.getSerializable("notificationItems");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        int textColor = getResources().getColor(R.color.ev_error_page_text);
        int primaryColor = getResources().getColor(R.color.primary_color);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Tints the loading spinner with the primary colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        noItemView = (ICTextView) view.findViewById(R.id.news_no_item_found);
        noItemView.setTextColor(textColor);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The list gets a grey background drawable built by DrawableFactory.
        Drawable backgroundDrawable = DrawableFactory.getNotificationsBackground(Color.parseColor("#CCCCCC"));
        ViewUtils.setBackgroundCompat(recyclerView, backgroundDrawable);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume resets the shared activity title and flags for this screen.
        EVMainActivity updateActivity = (EVMainActivity) this.getActivity();

        if (updateActivity != null) {
            updateActivity.setTitle2(getString(R.string.notifications), true);
            updateActivity.setDisplayFlag(true);
            updateActivity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("noOfHttpCalls", noOfHttpCalls);
        outState.putInt("httpResponses", httpResponses);
        outState.putSerializable("notificationItems", notificationItems);
    }

    /**
     * USER requests the user's notifications and any other origin requests the device list. Each
     * request is capped at 50 items, requires auth, and shows the loading screen when it starts;
     * origin is passed to the parser so each parsed item keeps where it came from.
     */
    private void fetchNotifications(final NotificationOrigin origin) {
        ApiQuery apiQuery;

        if (origin == NotificationOrigin.USER) {
            apiQuery = ApiQuery.forNotifications();
        } else {
            apiQuery = ApiQuery.forDeviceNotificationList();
        }

        apiQuery.setLimit(50);
        showState(NotificationsViewState.LOADING_SCREEN);

        RequestBuilder rb = RequestBuilder
                .get(apiQuery.getUrl());
        rb.requireAuth();
        rb.setListener(new ResponseListener() {
            @Override
            public void onResponse(JSONObject json, boolean cancelled) {

                if (json != null) {
                    // When total_pages is positive and the object is non-empty, its notifications
                    // are added before the response is counted; otherwise it is only counted.
                    if (json.optInt("total_pages") > 0 && json.length() != 0) {
                        NotificationListParser itemParser = new NotificationListParser(json, origin);
                        notificationItems.addAll(itemParser.getNotifications());
                        NotificationsFragment.this.onResponseReceived();
                    } else{
                        NotificationsFragment.this.onResponseReceived();
                    }
                }
            }

            // An error shows the empty state and still counts toward the expected responses.
            @Override
            public void onError(String clientError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showState(NotificationsViewState.NO_ITEM_FOUND);
                    }
                });
                NotificationsFragment.this.onResponseReceived();
            }

            // A network failure is handled like onError: the empty state is shown and the answer
            // is still counted.
            @Override
            public void onFailure() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showState(NotificationsViewState.NO_ITEM_FOUND);
                    }
                });
                NotificationsFragment.this.onResponseReceived();
            }
        });
        rb.build().submit();
    }

    /**
     * User notifications and device notifications are deleted through different endpoints, chosen
     * from the item's type and addressed by its id. The listener ignores every outcome, so the
     * local removal done by the swipe stands whatever the server replies.
     */
    private void deleteNotification(Notification notifItem) {
        ApiQuery apiQuery;

        if (notifItem.getType() == NotificationOrigin.USER) {
            apiQuery = ApiQuery.forNotification(String.valueOf(notifItem.getId()));
        } else {
            apiQuery = ApiQuery.forDeviceNotifications(String.valueOf(notifItem.getId()));
        }
        RequestBuilder rb = RequestBuilder
                .delete(apiQuery.getUrl());

        rb.requireAuth();

        rb.setListener(new ResponseListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onError(String clientError) {
            }

            @Override
            public void onResponse(JSONObject json, boolean cancelled) {

            }
        });

        rb.build().submit();
    }

    /**
     * Each of the three states makes exactly its own view visible and hides the other two; any
     * other state hides all three.
     */
    public void showState(NotificationsViewState toShow) {

        if (toShow == NotificationsViewState.LIST_VIEW) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        if (toShow == NotificationsViewState.NO_ITEM_FOUND) {
            noItemView.setVisibility(View.VISIBLE);
        } else {
            noItemView.setVisibility(View.GONE);
        }

        if (toShow == NotificationsViewState.LOADING_SCREEN) {
            loadingScreen.setVisibility(View.VISIBLE);
        } else {
            loadingScreen.setVisibility(View.GONE);
        }
    }
}
