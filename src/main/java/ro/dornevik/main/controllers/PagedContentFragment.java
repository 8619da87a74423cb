package ro.dornevik.main.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.EventDetails;
import ro.dornevik.main.model.Offer;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;

/**
 * Base fragment for fragment showing data with an undetermined page nr.
 */
public abstract class PagedContentFragment extends ContentFragment {

	protected ArrayList<Object> items = new ArrayList<Object>();
	protected AtomicBoolean hasMorePages = new AtomicBoolean();

	private boolean isLoadingPage = false;
	protected ApiQuery listUrl;
	private ApiRequest currentLoader;
	protected int pageNr;
	protected int totalPages;
	private boolean autoLoad = true;

	private boolean showNoItemAutomatically = true;

	/**
	 * Loads the next page of items.
	 */
	private void loadNextPage() {
		// Set before submitting so the scroll listeners do not fire a second request. Only a fresh
		// response clears it; after an error, a failure or a cached reply it stays set until
		// resetPaging.
		isLoadingPage = true;
		// Requests pageNr + 1, but pageNr itself advances only when the response arrives.
		listUrl.setPageNr(pageNr + 1);
		ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder
				.get(listUrl.getUrl());
		request.requireAuth();
		request.setListener(new ApiRequest.ResponseListener() {

			@Override
			public void onResponse(final JSONObject response, boolean cached) {
				if (cached) {
					// A cached reply makes pageNr equal totalPages, which stops further scroll
					// loading.
					pageNr = totalPages;
				} else {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// For example, with pageNr 2 and totalPages 3, this gives page 3
								// and hasMorePages false.
								pageNr++;
								hasMorePages.set(pageNr < totalPages);
								onPageLoaded(response, pageNr);
								onNextPageLoaded();
								isLoadingPage = false;
							}
						});
					}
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
		currentLoader = request.build();
		currentLoader.submit();
	}

	@Override
	protected void cancelLoaders() {
		super.cancelLoaders();
		if (currentLoader != null) {
			currentLoader.cancel();
		}
	}

	/**
	 * Fragment lifecycle callback: queues a loader for the first page of data
	 * when no items are loaded (or auto-load is off), unless the content is an
	 * event group.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// autoLoad is never reassigned in this class, so in practice only an empty (not restored)
		// item list queues the first-page loader.
		if (items.size() == 0 || !autoLoad) {
			// Event groups get no first-page loader; with no other loaders, onContentReady runs at
			// once.
			if (contentType != EntityType.EVENT_GROUP) {
				pageNr = 1;
				ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder
						.get(listUrl.getUrl());
				request.requireAuth();
				request.setListener(new ApiRequest.ResponseListener() {

					@Override
					public void onResponse(final JSONObject response,
							boolean cached) {
						if (cached) {
							if (showNoItemAutomatically) {
								Activity activity = getActivity();
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											onPageLoaded(response, pageNr);
											showNoItem();
											hasMorePages
													.set(pageNr < totalPages);
										}
									});
								}
							} else {
								onPageLoaded(response, pageNr);
							}
							// A cached reply disables paging by zeroing the page count.
							totalPages = 0;
						} else {
							if (!autoLoad) {
								resetPaging();
							}
							showContent();
							// optInt yields 0 when "total_pages" is missing, which means no
							// further pages.
							totalPages = response.optInt("total_pages");
							onPageLoaded(response, pageNr);
							hasMorePages.set(pageNr < totalPages ? true : false);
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
				addLoader(request.build());
			}
		}
		// Called last so the loader queued above is already pending when the base class starts the
		// loaders.
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Generates an {@link AbsListView.OnScrollListener} for infinite scroll
	 * loading.
	 * 
	 * @param threshold
	 *            Number of items from the end, at which new data is loaded.
	 */
	protected AbsListView.OnScrollListener createScrollListener(final int threshold) {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, threshold 5 with 40 items loads once first + visible reaches 35.
				// The nonzero check avoids firing on an empty list.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						- threshold && totalItemCount != 0) {
					if (!isLoadingPage && pageNr < totalPages) {
						loadNextPage();
					}
				}
			}
		};
	}

	/**
	 * Fragment lifecycle callback: initializes the current page to the first
	 * one, or restores the saved paging state and items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first, because it reads contentType, itemFilter and itemId from
		// the arguments used here.
		if (savedInstanceState == null) {
			pageNr = 0;
			listUrl = new ApiQuery(contentType, itemFilter, itemId);
			hasMorePages.set(false);
		} else {
			pageNr = savedInstanceState.getInt("page_nr");
			totalPages = savedInstanceState.getInt("no_of_pages");
			listUrl = (ApiQuery) savedInstanceState
					.getSerializable("list_url");
			showNoItemAutomatically = savedInstanceState.getBoolean(
					"show_no_item_found_automatically", true);
			// Keys match the "array_of_objects" prefix written by saveItems. A size of 0 keeps the
			// existing list.
			int arraySize = savedInstanceState.getInt("array_of_objects_size");
			if (arraySize > 0) {
				items = new ArrayList<Object>();
				for (int i = 0; i < arraySize; i++) {
					items.add(savedInstanceState
							.getSerializable("array_of_objects_item_" + i));
				}
			}
			hasMorePages.set(pageNr < totalPages ? true : false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the current items and paging state in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (items != null) {
			saveItems(out, items, "array_of_objects");
		}
		out.putInt("page_nr", pageNr);
		out.putInt("no_of_pages", totalPages);
		out.putSerializable("list_url", listUrl);
		out.putBoolean("show_no_item_found_automatically",
				showNoItemAutomatically);
	}

	/*
	 * Clears the loaded items and reloads the list from the first page.
	 */
	protected void reload() {
		resetPaging();
		showLoading();
		// Blocks scroll-triggered loads until this reload's fresh response arrives.
		isLoadingPage = true;
		// resetPaging has just set pageNr to 1, so this always asks for the first page.
		listUrl.setPageNr(pageNr);
		ApiRequest.RequestBuilder request = ApiRequest.RequestBuilder
				.get(listUrl.getUrl());
		request.requireAuth();
		request.setListener(new ApiRequest.ResponseListener() {

			@Override
			public void onResponse(final JSONObject response, boolean cached) {
				if (!cached) {
					totalPages = response.optInt("total_pages");
					pageNr = 1;
					hasMorePages.set(pageNr < totalPages);
					// Unlike loadNextPage, this call is not wrapped in runOnUiThread; only
					// onContentReady is posted.
					onPageLoaded(response, pageNr);
					isLoadingPage = false;
					Activity activity = (EVMainActivity) getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onContentReady();
							}
						});
					}
				} else {
					// A cached reply is treated as an empty list: paging is zeroed and subclasses
					// get an empty JSON object.
					totalPages = 0;
					pageNr = 0;
					hasMorePages.set(false);
					if (showNoItemAutomatically) {

						Activity activity = (EVMainActivity) getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showNoItem();
								}
							});
						}
					} 
					onPageLoaded(new JSONObject(), pageNr);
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
		currentLoader = request.build();
		currentLoader.submit();
	}

	/**
	 * Callback called for after succesfully loading a page of data; subclasses
	 * should implement their own parsing methods.
	 * 
	 * @param response
	 * @param pageNumber
	 */
	protected abstract void onPageLoaded(JSONObject response, int pageNumber);

	/**
	 * Cancels any pending loaders and resets the page state and items.
	 */
	public void resetPaging() {
		// Pending and in-flight requests are cancelled before the items are cleared.
		cancelLoaders();
		pageNr = 1;
		if (items == null) {
			items = new ArrayList<Object>();
		} else {
			items.clear();
		}
		isLoadingPage = false;
	}

	/**
	 * Sets whether the No Item Found error page is shown automatically when a
	 * request returns no items.
	 * 
	 * @param show
	 */
	public void setShowNoItemAutomatically(boolean show) {
		this.showNoItemAutomatically = show;
	}

	/**
	 * Saves a list of items of the same type in a bundle.
	 * 
	 * @param bundle
	 * @param items
	 * @param key
	 */
	protected void saveItems(Bundle bundle, ArrayList<Object> items,
			String key) {
		// Each item is stored under key + "_item_" + index, with the count under key + "_size".
		// Promotions are matched first, so they can sit among items of any content type.
		bundle.putInt(key + "_size", items.size());
		Object item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if (item instanceof Promotion) {
				bundle.putSerializable(key + "_item_" + i, (Promotion) item);
			} else if (contentType == EntityType.EVENTS
					|| contentType == EntityType.EVENT_GROUP) {
				bundle.putSerializable(key + "_item_" + i, (Event) item);
			} else if (contentType == EntityType.PLACES || contentType == EntityType.TAXIS
					|| contentType == EntityType.PAGE_DESTINATIONS) {
				bundle.putSerializable(key + "_item_" + i, (Place2) item);
			} else if (contentType == EntityType.DAILY_MENUS) {
				bundle.putSerializable(key + "_item_" + i, (EventDetails) item);
			} else if (contentType == EntityType.OFFERS) {
				bundle.putSerializable(key + "_item_" + i, (Offer) item);
			} else if (contentType == EntityType.WEBCAMS) {
				bundle.putSerializable(key + "_item_" + i, (Place2) item);
			}
		}
	}

	/**
	 * Scroll listener for grids that loads the next page near the end.
	 */
	protected RecyclerView.OnScrollListener createGridScrollListener(
			final GridLayoutManager layoutManager) {
		RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int totalItemCount = layoutManager.getItemCount();
				int lastVisibleItem = layoutManager
						.findLastCompletelyVisibleItemPosition();
				// For example, with 20 items, loading starts once position 16 is fully visible.
				// With no item fully visible the position is -1.
				if (lastVisibleItem >= totalItemCount - 4) {
					if (!isLoadingPage && totalPages > pageNr) {
						loadNextPage();
					}
				}
			}
		};
		return scrollListener;
	}

	/**
	 * Called on the UI thread after a further page has been loaded.
	 */
	protected abstract void onNextPageLoaded();

}
