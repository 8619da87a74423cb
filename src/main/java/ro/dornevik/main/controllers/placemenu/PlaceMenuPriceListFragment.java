package ro.dornevik.main.controllers.placemenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

import ro.dornevik.main.board.Menu2;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.destination.MenuPriceListAdapter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.toolbox.ICEditText;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows a place's menu (PLACE_MENU) or price list (PLACE_PRICE_LIST), grouped by category under
 * sticky headers, with a keyword search over the items. The place id is the "item_id" argument;
 * the menu comes from saved state when there is one, otherwise from an API request.
 */
public class PlaceMenuPriceListFragment extends ContentFragment {
    private Menu2 menu;
    private MenuPriceListAdapter adapter;
    private StickyListHeadersListView listView;
    private ICEditText searchInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_place_menu_price_list;
    }

    @Override
    protected void onContentReady() {
        // A missing or empty menu shows the no-item page.
        if (menu == null || menu.getMenuItems().isEmpty()) {
            showNoItem();
            return;
        }

        adapter = new MenuPriceListAdapter(getActivity(), menu);
        listView.setAdapter(adapter);
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.list_view);
        searchInput = (ICEditText) contentView.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty keyword clears the search, so every item shows again.
                if (menu != null && adapter != null) {
                    menu.search(editable.toString().trim());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        // A menu restored in onCreate needs no request.
        if (menu == null) {
            ApiQuery loaderQuery = new ApiQuery(contentType, itemFilter, itemId);
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(loaderQuery.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean fromCache) {
                    // Menus answer {"menu": {...}}, price lists {"price_list": {...}}. Without that
                    // object menu stays null and onContentReady shows the no-item page.
                    String key = contentType == EntityTypes.EntityType.PLACE_PRICE_LIST ? "price_list" : "menu";
                    JSONObject menuJson = response.optJSONObject(key);
                    if (menuJson != null) {
                        menu = new Menu2(menuJson);
                    }
                }

                @Override
                public void onError(String message) {
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });

            clearPendingLoaders();
            addLoader(builder.build());
        } else {
            clearPendingLoaders();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            menu = (Menu2) savedInstanceState.getSerializable("item_menu");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (menu != null) {
            outState.putSerializable("item_menu", menu);
        }
    }
}
