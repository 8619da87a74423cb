/*
 * Lists the places saved on the device in a vertical RecyclerView, reading them from app settings
 * when the view is created. The fragment can be hosted by either EVOfflineActivity or
 * EVMainActivity and branches on the host type. For back navigation, the offline activity goes
 * back through its handleDisconnect() object and the main activity uses onBackPressed. For a place
 * tap, the offline activity shows an info fragment and the main activity opens the place map. When
 * no places are saved, onResume leaves the screen straight away.
 */
package ro.dornevik.main.controllers.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.offline.home.OfflinePlacesAdapter;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;

public class OfflinePlacesFragment extends Fragment {

    private RecyclerView placesList;
    /**
     * Filled in onCreateView and read again in onResume, which expects it to be set.
     */
    private Place2[] places;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_offline_places, container, false);
        placesList = root.findViewById(R.id.recycler_view);

        ImageView backButton = root.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Any host other than these two activities ignores the back button tap.
                    if (activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity) activity).handleDisconnect().goBack();
                    } else if (activity instanceof EVMainActivity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        // Read before the activity check, so places is set even when the method returns early
        // below.
        places = EVAppController.getInstance().getSettings().getSavedPlaces();

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return root;

        // An empty array gets no adapter, only a layout manager; onResume then navigates away from
        // the screen.
        if (places.length == 0) {
            placesList.setAdapter(null);
            placesList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        } else {
            OfflinePlacesAdapter.PlaceClickListener listener = new OfflinePlacesAdapter.PlaceClickListener() {
                @Override
                public void onPlaceClick(Place2 item) {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) return;

                    // The offline host shows the place's info screen, while the main host opens
                    // the place on the map.
                    if (activity instanceof EVOfflineActivity) {
                        ((EVOfflineActivity) activity).handleDisconnect().showInfoFragment(item);
                    } else if (activity instanceof EVMainActivity) {
                        ((EVMainActivity) activity).getNavigator().openPlaceMap(item);
                    }

                    // The tap is recorded with the place id whichever host handled it, provided
                    // the activity is still present.
                    AnalyticsTracker.trackAction(
                            AnalyticsCategory.PROFILE, AnalyticsAction.TAP, item.getId(),
                            null
                    );
                }
            };
            OfflinePlacesAdapter adapter = new OfflinePlacesAdapter(
                    getContext(), listener, places
            );

            placesList.setAdapter(adapter);
            placesList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        // Only the main activity has its action bar refreshed and setSlidingEnabled2(true) called
        // when this screen resumes.
        if (activity instanceof EVMainActivity) {
            ((EVMainActivity) activity).updateActionBar();
            ((EVMainActivity) activity).setSlidingEnabled2(true);
        }

        // With no saved places, the screen leaves itself using the same per-host back path as the
        // back button.
        if (places.length == 0) {
            if (activity instanceof EVOfflineActivity) {
                ((EVOfflineActivity) activity).handleDisconnect().goBack();
            } else if (activity instanceof EVMainActivity) {
                activity.onBackPressed();
            }
        }
    }

}
