/*
 * Both getCount and getItemViewType read the caller's items list and hasMore flag live, so the
 * loading row appears or goes away once the caller changes them and notifies. getView asks
 * getItemViewType for the row's type, reuses the recycled view of that type or builds a new one,
 * and binds the entry at that position. Ad rows also receive the list and this adapter, which lets
 * them take themselves out of the feed.
 */
package ro.dornevik.main.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.views.EVLoadingListItem;
import ro.dornevik.main.views.ad.EVAdDornevikView;
import ro.dornevik.main.views.article.EVArticlesListItemLargeView;

/**
 * The articles feed: article rows and ad rows in feed order, plus one trailing loading row while
 * more pages are expected. Article taps are left to the list's item click; ad taps go to the
 * callback.
 */
public class ArticlesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference; a closed ad is removed from it by the ad row itself.
     */
    private ArrayList<Object> items;
    private AtomicBoolean hasMore;
    private EVAdDornevikView.AdActionCallback adCallback;

    public ArticlesAdapter(Activity activity, ArrayList<Object> items, AtomicBoolean hasMore, EVAdDornevikView.AdActionCallback adCallback) {
        this.activity = activity;
        this.items = items;
        this.hasMore = hasMore;
        this.adCallback = adCallback;
    }

    @Override
    public int getCount() {
        // With 10 entries and hasMore set, the count is 11. Position 10 is then the loading row:
        // getItem gives null for it and its view type is 2.
        return items.size() + (hasMore.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift whenever an ad is removed from the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types: 0 article, 1 ad, 2 loading.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return 2;
        }
        // Anything that is not a Promotion counts as an article, and getView then casts it to
        // NewsArticle.
        return items.get(position) instanceof Promotion ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1: {
                // A dismissed ad row is collapsing and is not reused.
                if (view == null || ((EVAdDornevikView) view).isDismissed()) {
                    view = new EVAdDornevikView(activity);
                }
                final Promotion promotion = (Promotion) items.get(position);
                // A new callback is made on each bind. It runs the caller's callback first, then
                // reports the tap with this row's promotion id.
                EVAdDornevikView.AdActionCallback callback = new EVAdDornevikView.AdActionCallback() {
                    @Override
                    public void onAction(ContentField action) {
                        adCallback.onAction(action);
                        AnalyticsTracker.trackAction(AnalyticsCategory.AD, AnalyticsAction.TAP, String.valueOf(promotion.getId()), null);
                    }
                };

                // This impression is sent each time the row is bound, including rebinds when it
                // scrolls back into view.
                AnalyticsTracker.trackEvent(AnalyticsCategory.AD, String.valueOf(promotion.getId()), null);

                ((EVAdDornevikView) view).bind(promotion, items, this, callback, EVAdDornevikView.AdTargetType.ARTICLES, null);
                return view;
            }
            case 2: {
                // The list recycles views by type, so a reused type-2 view is always a loading
                // row.
                return view == null ? new EVLoadingListItem(activity) : (EVLoadingListItem) view;
            }
            case 0:
            default: {
                if (view == null) {
                    view = new EVArticlesListItemLargeView(activity);
                }
                ((EVArticlesListItemLargeView) view).bindArticle((NewsArticle) items.get(position));
                return view;
            }
        }
    }
}
