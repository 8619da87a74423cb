/*
 * Shows a menu's items as a price list with sticky section headers. Each row is a menu item, and
 * rows sharing a section id are grouped under one header whose title comes from the menu's section
 * names. The menu's item list is read on every call, so the adapter reflects the current list.
 */
package ro.dornevik.main.destination;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ro.dornevik.main.board.Menu2;
import ro.dornevik.main.board.MenuItem2;
import ro.dornevik.main.views.place.menu_price_list.EVPlaceMenuPriceListItemView;
import ro.dornevik.main.views.place.menu_price_list.EVPlaceMenuPriceListSeparatorView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuPriceListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Menu2 menu;
    private Activity activity;

    public MenuPriceListAdapter(Activity activity, Menu2 menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EVPlaceMenuPriceListItemView view;

        if(convertView == null){
            view = new EVPlaceMenuPriceListItemView(activity);
        } else {
            view = (EVPlaceMenuPriceListItemView) convertView;
        }

        Object item = getItem(position);

        if(item instanceof MenuItem2){
            // Only MenuItem2 entries are bound; any other entry leaves a recycled view showing its
            // previous item.
            view.setMenuItem(((MenuItem2) item));
        }


        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        EVPlaceMenuPriceListSeparatorView view;
        if(convertView == null){
            view = new EVPlaceMenuPriceListSeparatorView(activity);
        } else {
            view = (EVPlaceMenuPriceListSeparatorView) convertView;
        }
        // The header id is the item's section id, narrowed to int to look up its name.
        int sectionId = (int) getHeaderId(position);

        view.setTitle(menu.getSectionName(sectionId));

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Every entry is cast to MenuItem2, so the menu list must hold only menu items.
        return ((MenuItem2) menu.getMenuItems().get(position)).getSectionId();
    }

    @Override
    public int getCount() {
        return menu.getMenuItems().size();
    }

    @Override
    public Object getItem(int position) {
        return menu.getMenuItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
