/*
 * Represents one section heading in the city selector list. It carries a header kind and the
 * current search query, gives out CityHeaderViewHolder's layout and a new holder, and passes both
 * values to bindHeader when binding. Equality and hash use only the kind, so two CLOSEST headers
 * built with different queries compare equal.
 */
package ro.dornevik.main.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

class CityHeaderItem extends g.a.a.g.a<CityHeaderViewHolder> {

    public enum HeaderType {
        CLOSEST,
        ALL
    }

    private HeaderType type;
    private String query;

    CityHeaderItem(HeaderType type, String query) {
        this.query = query;
        this.type = type;
    }

    @Override
    public int b() {
        return CityHeaderViewHolder.getLayoutRes();
    }

    @Override
    public CityHeaderViewHolder a(g.a.a.b adapter, LayoutInflater inflater, ViewGroup parent) {
        return new CityHeaderViewHolder(inflater, parent, adapter);
    }

    @Override
    public void a(g.a.a.b adapter, CityHeaderViewHolder holder, int position, List payloads) {
        holder.bindHeader(type, query);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityHeaderItem && type.equals(((CityHeaderItem) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
