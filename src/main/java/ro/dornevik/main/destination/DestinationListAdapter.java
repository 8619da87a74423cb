/*
 * Feeds a ListView of destination places with an optional trailing loading row. The caller owns
 * both the item list and the loading flag, and the adapter reads them live. Setting the shared
 * AtomicBoolean makes getCount add one extra position, which getItemViewType maps to type 1 and
 * getView draws as an EVLoadingListItem. Each real Place2 entry is type 0 and is bound through a
 * view holder kept in the row's tag.
 */
package ro.dornevik.main.destination;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornevik.android.tablesoccer.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVLoadingListItem;

public class DestinationListAdapter extends BaseAdapter {

  private Context context;
  private ArrayList<Object> items;
  private AtomicBoolean loading;

  public DestinationListAdapter(Context context, ArrayList<Object> items, AtomicBoolean loading) {
    this.context = context;
    this.items = items;
    this.loading = loading;
  }

  @Override public int getCount() {
    // Example: three places with loading set give 4 rows, and position 3 is the loading row; with
    // items null the count is 0 whatever the flag says.
    return items == null ? 0 : items.size() + (loading.get() ? 1 : 0);
  }

  @Override public Object getItem(int i) {
    return items == null ? null : i < items.size() ? items.get(i) : null;
  }

  @Override public long getItemId(int i) {
    return items == null ? 0 : i;
  }

  @Override public int getItemViewType(int position) {
    // Any position past the list, or a null entry inside it, is type 1 and is drawn as a loading
    // row.
    boolean isItem = position < items.size() && getItem(position) != null;
    return isItem ? 0 : 1;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {

    int type = getItemViewType(i);

    if (type != 1) {
      DestinationItemViewHolder itemViewHolder;
      if (view == null) {
        view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_page_destinations_list_item, viewGroup, false);
        itemViewHolder = new DestinationItemViewHolder(view);
        view.setTag(itemViewHolder);
      } else {
        itemViewHolder = (DestinationItemViewHolder) view.getTag();
      }
      itemViewHolder.bind((Place2) items.get(i));

      return view;
    } else {
      // Loading rows hold no data, so a recycled one is returned as is; the cast relies on
      // ListView passing back only a view of the same type.
      return view == null ? new EVLoadingListItem(context) : (EVLoadingListItem) view;
    }
  }

  @Override public int getViewTypeCount() {
    return 2;
  }

  private static class DestinationItemViewHolder {

    private DestinationItemViewHolder(View view) {
      imageView = (ICSimpleDraweeView) view.findViewById(com.facebook.R.id.image);
      titleView = (ICTextView) view.findViewById(R.id.name);
    }

    private ICSimpleDraweeView imageView;
    private ICTextView titleView;

    private void bind(final Place2 page) {
      imageView.setImageURI(Uri.parse(page.getCoverUrl()));
      titleView.setText(page.getName());
    }
  }
}
