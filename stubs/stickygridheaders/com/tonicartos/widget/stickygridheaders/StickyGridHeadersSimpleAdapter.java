// Stands in for StickyGridHeaders' adapter interface (com.tonicartos.widget.stickygridheaders); the
// served 1.0.1 lacks the grid's setHeadersIgnorePadding, which the app calls.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A grid adapter whose items fall into sections; consecutive items with one header id share a header. */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
