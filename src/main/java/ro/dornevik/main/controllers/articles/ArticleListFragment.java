/*
 * Shows a paged list of news articles and lets the user narrow it to one source. Pages arrive
 * through PagedContentFragment: onPageLoaded parses each response and appends it to the shared
 * items list, and onNextPageLoaded tells the adapter to redraw. The adapter is built over that
 * same list in onContentReady. The action-bar category button downloads the article sources and
 * shows them in a dialog. Picking a source resets the list URL's filters, sets the source filter
 * and title, and reloads. Taps on an article, and actions from an ad, go to the main activity's
 * openAction.
 */
package ro.dornevik.main.controllers.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.ArticlesAdapter;
import ro.dornevik.main.adapters.FilterItemAdapter;
import ro.dornevik.main.controllers.PagedContentFragment;
import ro.dornevik.main.data.Source;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.helpers.parsers.ArticleFeedParser;
import ro.dornevik.main.helpers.parsers.ItemListParser;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.ad.EVAdDornevikView;

public class ArticleListFragment extends PagedContentFragment {
    /**
     * Built over items in onContentReady. onNextPageLoaded calls it, so that method relies on
     * onContentReady having run first.
     */
    private ArticlesAdapter adapter = null;
    /**
     * Found from contentView in onActivityCreated, before the superclass call.
     */
    private ListView listView;

    /**
     * Maps a tapped row to the entry at the same index in items and opens that article's action.
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() == null) {
                    return;
                }
                // Positions at or past items.size() are ignored instead of indexing out of range.
                if (position >= items.size()) {
                    return;
                }
                Object item = items.get(position);
                // Only NewsArticle entries open anything; any other object in items is ignored.
                if (item instanceof NewsArticle) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.openAction(((NewsArticle) item).getAction());
                }
            }
        };
    }

    /**
     * Fetches the list of article sources with authentication while an app-wide loading indicator
     * is shown, then shows them in a dialog. Every outcome hides the indicator, and errors and
     * failures also switch the fragment to its not-found or offline state.
     */
    private void fetchSourcesDialog() {
        ApiQuery sourcesQuery = ApiQuery.forArticleSources();
        EVAppController.getInstance().showLoading(getActivity());
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(sourcesQuery.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean cached) {
                // Passes embedded=true, so the dialog is neither made unfocusable nor switched to
                // fullscreen.
                showSourcesDialog(response, true); // Popup dialog
                EVAppController.getInstance().hideLoading();
            }

            @Override
            public void onError(String message) {
                EVAppController.getInstance().hideLoading();
                showError404();
            }

            @Override
            public void onFailure() {
                EVAppController.getInstance().hideLoading();
                showNoInternet();
            }
        });

        final ApiRequest request = builder.build();

        request.submit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_articles;
    }

    @Override
    protected void onContentReady() {
        // An ad tap forwards the ad's action to the main activity, the same path that article taps
        // take.
        EVAdDornevikView.AdActionCallback adCallback = new EVAdDornevikView.AdActionCallback() {
            @Override
            public void onAction(ContentField action) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                activity.openAction(action);
            }
        };

        // Build and set adapter to ListView
        adapter = new ArticlesAdapter(getActivity(), items, hasMorePages, adCallback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());
        listView.setOnScrollListener(createScrollListener(7));
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = contentView.findViewById(R.id.list_view);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The category button is added after the superclass has built its menu items.
        menuInflater.inflate(R.menu.list_articles_fragment, menu);

        final MenuItem itemCategory = menu.findItem(R.id.action_show_category);
        final EVActionBarButton categoryButton = (EVActionBarButton) MenuItemCompat.getActionView(itemCategory);
        categoryButton.bind(AppConfig.ActionBarColors.getCategoryColors());
        categoryButton.setAction(new Runnable() {
            @Override
            public void run() {
                fetchSourcesDialog(); // Call dialog
            }
        });
    }

    @Override
    protected void onNextPageLoaded() {
        // onPageLoaded has already appended the new items to the shared list, so this only makes
        // the adapter redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageLoaded(JSONObject response, int pageNumber) {
        // pageNumber is unused, so items keep the order in which pages arrive.
        ArticleFeedParser parser = new ArticleFeedParser(response);
        items.addAll(parser.getItems());
    }

    /**
     * Builds and shows the source picker from a response holding an "article_sources" array. It
     * returns without showing anything when the response is null, the array is missing or empty,
     * or the fragment has no activity. Parsing happens on the calling thread and the dialog is
     * built on the UI thread.
     */
    public void showSourcesDialog(JSONObject response, final boolean embedded) {
        JSONObject jsonObject = response;

        if (jsonObject == null || jsonObject.optJSONArray("article_sources") == null
                || jsonObject.optJSONArray("article_sources").length() <= 0) {
            return;
        }

        JSONArray jsonSources = jsonObject.optJSONArray("article_sources");
        final EVMainActivity activity = (EVMainActivity) getActivity();

        if (activity == null) {
            return;
        }
        final ArrayList<Source> sources = new ItemListParser(jsonSources, activity.getApplicationContext()).getItems();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LayoutInflater inflater = getActivity().getLayoutInflater();

                final View layout = inflater.inflate(R.layout.dialog_filters_layout, null);

                // This local ListView inside the dialog shadows the listView field.
                ListView listView = layout.findViewById(R.id.popup_list);
                FilterItemAdapter adapter = new FilterItemAdapter(getActivity().getApplicationContext(), R.layout.dialog_filters_list_item, sources);

                listView.setAdapter(adapter);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No specific functionality needed
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(layout)
                        .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), dialogClickListener)
                        .setTitle(getResources().getString(R.string.popup_filter_title));

                final AlertDialog dialog = builder.create();
                // For callers passing embedded=false, the dialog window is made unfocusable and,
                // once shown, switched to fullscreen. fetchSourcesDialog always passes true.
                if (!embedded) {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            ViewUtils.setFullscreen(dialog.getWindow());
                        }
                    });
                }
                dialog.show();

                // The listener is attached after show. Each row carries its Source object as the
                // tag of its name view.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                        // Filters are cleared before the source is set, so only the chosen source
                        // applies. The title then shows the source name, the list reloads and the
                        // dialog closes.
                        listUrl.resetFilters();
                        listUrl.setForSource(((Source) v.findViewById(R.id.name).getTag()).getSourceId());
                        String text = ((Source) v.findViewById(R.id.name).getTag()).getSourceName();
                        setTitle3(text);

                        reload();
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
