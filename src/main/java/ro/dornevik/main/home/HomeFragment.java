/*
 * Shows the home screen: it requests the homepage JSON, parses it into a Homepage, installs a
 * HomeAdapter over it, and switches between loading, content, no internet, 404 and no-item-found
 * views. onCreateView builds the binding and error views before onActivityCreated starts the first
 * request, so both exist by the time any response callback touches them. Every state change is
 * posted to the main looper, so it runs on the UI thread whichever thread made the call.
 * HomeNavigator carries taps from the list and bindings to the hosting EVMainActivity. A session
 * listener, registered in onCreate and removed in onDestroy, refreshes the session data shown.
 */
package ro.dornevik.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.binding.HomeFragmentBinding;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;

public class HomeFragment extends Fragment {
    private HomeNavigator navigator;
    private HomeFragmentBinding binding;
    private View noItemFoundView;
    private View noInternetView;
    private View error404View;

    /**
     * Each show method posts the same three steps: toggle the error views, hand the state to the
     * binding, and apply it at once.
     */
    private void showContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(EVMainActivity.ContentState.SHOW_CONTENT);
                binding.setLoadingState(EVMainActivity.ContentState.SHOW_CONTENT);
                binding.executePendingBindings();
            }
        });
    }

    private void showLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(EVMainActivity.ContentState.LOADING);
                binding.setLoadingState(EVMainActivity.ContentState.LOADING);
                binding.executePendingBindings();
            }
        });
    }

    private void showNoInternet() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(EVMainActivity.ContentState.SHOW_NO_INTERNET);
                binding.setLoadingState(EVMainActivity.ContentState.SHOW_NO_INTERNET);
                binding.executePendingBindings();
            }
        });
    }

    private void showNoItemFound() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(EVMainActivity.ContentState.SHOW_NO_ITEM_FOUND);
                binding.setLoadingState(EVMainActivity.ContentState.SHOW_NO_ITEM_FOUND);
                binding.executePendingBindings();
            }
        });
    }

    /**
     * Set from a fresh network response or from saved state in onCreate; the list itself is built
     * only after a fresh response.
     */
    private Homepage homepage = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the error views used by the response handlers have already
        // been found.
        loadHomepage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view so that onCreateView can pass it to the binding.
        navigator = new HomeNavigator();
        if (savedInstanceState != null) {
            homepage = (Homepage) savedInstanceState.getSerializable("homepageItem");
        }
        // The listener is a field initialised before onCreate runs, so it is never null here. It
        // stays registered until onDestroy, which outlasts the view.
        EVAppController.getInstance().getSessionManager().addStateListener(networkListener);
    }

    private SessionManager.SessionStateListener networkListener = new SessionManager.SessionStateListener() {
        @Override
        public void onSessionStateChanged(int newState, SessionManager sessionManager, boolean viaPush) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The session can change before onCreateView has made the binding, so a null
                    // binding skips the update.
                    if (binding != null) {
                        binding.setHomeData(EVAppController.getInstance().getSessionManager());
                        binding.executePendingBindings();
                    }
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = HomeFragmentBinding.inflate(inflater, container, false);
        binding.setHomeData(EVAppController.getInstance().getSessionManager());
        binding.setListData(EVAppController.getInstance().getAppSettings().getSelectedLocationTag());
        // The cast throws ClassCastException if the host is not an EVMainActivity. The banner
        // data, toolbar icon and loading state are set only while that activity is not finishing.
        EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            binding.setBannerData(navigator);
            binding.toolbar.leadingIcon.setImageDrawable(mainActivity.createActionBarIcon(AppConfig.ActionBarColors.getIconColor()));
            binding.setLoadingState(EVMainActivity.ContentState.LOADING);
        }
        // The badge shows only when the notification count is above zero.
        binding.toolbar.badgeView.setVisibility(EVAppController.getInstance().getSettings().getTotalNotificationSize() > 0 ? View.VISIBLE : View.GONE);
        binding.executePendingBindings();

        // updateVisibility needs these three views, so it may only run from this point on.
        noItemFoundView = binding.getRoot().findViewById(R.id.error_no_item_found);
        noInternetView = binding.getRoot().findViewById(R.id.error_no_internet);
        error404View = binding.getRoot().findViewById(R.id.error_404);
        // Starts with every error view hidden, matching the LOADING state just given to the
        // binding.
        updateVisibility(EVMainActivity.ContentState.LOADING);
        setupRetryButtons();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the session manager stops calling this
        // fragment.
        EVAppController.getInstance().getSessionManager().removeStateListener(networkListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.updateActionBar();
            mainActivity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // homepage is still null when no response has arrived, and the saved value is read back in
        // onCreate.
        outState.putSerializable("homepageItem", homepage);
    }

    /**
     * At most one error view is visible, the one matching state. LOADING and SHOW_CONTENT hide all
     * three and leave the rest to the binding's loading state.
     */
    private void updateVisibility(EVMainActivity.ContentState state) {
        error404View.setVisibility((state == EVMainActivity.ContentState.SHOW_404) ? View.VISIBLE : View.GONE);
        noInternetView.setVisibility((state == EVMainActivity.ContentState.SHOW_NO_INTERNET) ? View.VISIBLE : View.GONE);
        noItemFoundView.setVisibility((state == EVMainActivity.ContentState.SHOW_NO_ITEM_FOUND) ? View.VISIBLE : View.GONE);
    }


    /**
     * Every retry button shows loading and requests again. The no-internet view shows its button
     * wrapper with retry and offline choices, while its single retry button is hidden.
     */
    private void setupRetryButtons() {
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadHomepage();
            }
        });
        View retrySingle = noInternetView.findViewById(R.id.button_retry_single);
        retrySingle.setVisibility(View.GONE);

        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.VISIBLE);
        retrySingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadHomepage();
            }
        });

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadHomepage();
            }
        });
        // Opens the offline screen with the clear-top and new-task flags, fades over, and finishes
        // this activity so back does not return to it.
        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent i = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Sends an authenticated GET to the home URL; each call sends a new request. A cached response
     * leads to the no-item view, a fresh one to content, an error to the 404 view, and a failure
     * to the no-internet view.
     */
    private void loadHomepage() {
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(ApiQuery.forHome().getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(final JSONObject jsonObject, boolean fromCache) {
                if (fromCache) {
                    // A response served from cache is not shown; the no-item view appears instead.
                    showNoItemFound();
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing, adapter setup and the homepage write run on the main thread
                            // because setupRecycler touches views. showContent posts again, so the
                            // state switches after this runnable ends.
                            homepage = new Homepage(jsonObject);
                            setupRecycler();
                            showContent();
                        }
                    });
                }
            }

            @Override
            public void onError(String textRes) {
                // The error text is not used, so any server error shows the 404 view.
                show404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });
        builder.build().submit();
    }

    /**
     * Each successful load installs a new adapter over the new homepage and replaces the whole
     * list, using the application context for inflation and layout. Nothing is installed while the
     * activity is missing or finishing.
     */
    private void setupRecycler() {
        EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            final HomeAdapter adapter = new HomeAdapter(mainActivity.getApplicationContext(), navigator, homepage);
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity.getApplicationContext(), RecyclerView.VERTICAL, false));
        }
    }

    private void show404() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateVisibility(EVMainActivity.ContentState.SHOW_404);
                binding.setLoadingState(EVMainActivity.ContentState.SHOW_404);
                binding.executePendingBindings();
            }
        });
    }


    /**
     * Passes user actions from rows, banners and bindings to the hosting EVMainActivity. Each
     * method does nothing when the fragment has no activity or that activity is finishing.
     */
    public class HomeNavigator {
        public void openAction(ContentField action) {
            EVMainActivity mainActivity = (EVMainActivity) getActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.getNavigator().forwardAction(action);
            }
        }

        /**
         * Shows the activity's sign-in popup.
         */
        public void openMenu() {
            EVMainActivity mainActivity = (EVMainActivity) getActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.getNavigator().showSignInPopup();
            }
        }

        /**
         * Toggles the activity's side menu.
         */
        public void refresh() {
            EVMainActivity mainActivity = (EVMainActivity) getActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.toggleSideMenu();
            }
        }

        /**
         * Opens the user incidents screen through the activity's navigator.
         */
        public void closeMenu() {
            EVMainActivity mainActivity = (EVMainActivity) getActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.getNavigator().openUserIncidents();
            }
        }

        public void openEvent(Event event) {
            EVMainActivity mainActivity = (EVMainActivity) getActivity();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.getNavigator().openEventGroup(event);
            }

        }
    }
}
