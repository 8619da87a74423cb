/*
 * Lists a user's own profiles by reusing PlacesFragment's adapter, grid and handlers, but requests
 * a different endpoint and turns paging off.
 */
package ro.dornevik.main.controllers.profile;

import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.network.ApiUrls;

public class MyProfilesFragment extends PlacesFragment {

    /**
     * A null user is rejected at once because getUrl dereferences it.
     */
    public static MyProfilesFragment newInstance(final UserProfile user, String description) {
        if (user == null) {
            throw new IllegalArgumentException("cannot instantiate Fragment with missing or null arguments");
        }
        MyProfilesFragment fragment = new MyProfilesFragment();
        fragment.setArguments(createArguments(user, description));
        return fragment;
    }

    @Override
    protected String getUrl() {
        String url = "/users/" + getUser().getId() + "/my_profiles.json";
        return ApiUrls.getInstance().buildUrl(url);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
