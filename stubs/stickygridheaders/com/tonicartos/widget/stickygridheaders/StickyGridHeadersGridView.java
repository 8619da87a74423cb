// Stands in for StickyGridHeaders' grid view (com.tonicartos.widget.stickygridheaders); the served
// 1.0.1 lacks setHeadersIgnorePadding, which the app calls. A GridView that puts the adapter's
// section header on a row of its own before each section and keeps the current section's header
// pinned at the top while scrolling.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Arrays;

public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;
    private boolean headersIgnorePadding;
    private View stickyHeader;
    private long stickyHeaderId = Long.MIN_VALUE;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    /** A StickyGridHeadersSimpleAdapter gets its headers; any other adapter is shown as given. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headersAdapter != null) {
            headersAdapter.release();
            headersAdapter = null;
        }
        stickyHeader = null;
        stickyHeaderId = Long.MIN_VALUE;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            headersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, getNumColumns()));
            super.setAdapter(headersAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Headers span the whole width of the grid, its padding included, when set. */
    public void setHeadersIgnorePadding(boolean ignorePadding) {
        headersIgnorePadding = ignorePadding;
        if (ignorePadding) {
            setClipToPadding(false);
        }
        requestLayout();
    }

    /** The listener is told positions in the given adapter; header rows are not clickable. */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Only item clicks reach the listener, with positions in the given adapter; a click on a
        // header row is dropped here, while the library can pass such clicks to a listener set
        // with setOnHeaderClickListener, which this stub lacks. Long clicks are not mapped in this
        // stub either, so an OnItemLongClickListener gets positions that count header and filler
        // cells, unlike the library, which maps them to the given adapter.
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (headersAdapter == null) {
                    listener.onItemClick(parent, view, position, id);
                } else if (headersAdapter.kinds[position] == HeadersAdapter.ITEM) {
                    listener.onItemClick(parent, view, headersAdapter.inner[position], id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columns = getNumColumns();
        if (headersAdapter != null && columns > 0 && columns != headersAdapter.columns) {
            headersAdapter.columns = columns;
            headersAdapter.notifyDataSetChanged();
        }
    }

    private int headerLeft() {
        return headersIgnorePadding ? 0 : getPaddingLeft();
    }

    private int headerWidth() {
        return headersIgnorePadding ? getWidth() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void measureHeader(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(Math.max(0, headerWidth()), MeasureSpec.EXACTLY), heightSpec);
    }

    /** Draws the header of the section at the top of the grid, pushed up by the next header row. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // In this stub the current header is always pinned; the library can turn pinning off with
        // setAreHeadersSticky, which this stub lacks.
        super.dispatchDraw(canvas);
        if (headersAdapter == null || getChildCount() == 0 || headersAdapter.getCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        if (first >= headersAdapter.size) {
            return;
        }
        View firstChild = getChildAt(0);
        int top = getPaddingTop();
        if (headersAdapter.kinds[first] != HeadersAdapter.ITEM && headersAdapter.kinds[first] != HeadersAdapter.ITEM_FILLER
                && firstChild.getTop() >= top) {
            return;
        }
        int innerPosition = headersAdapter.inner[first];
        long headerId = headersAdapter.adapter.getHeaderId(innerPosition);
        if (stickyHeader == null || headerId != stickyHeaderId) {
            stickyHeader = headersAdapter.adapter.getHeaderView(innerPosition, stickyHeader, this);
            stickyHeaderId = headerId;
        }
        measureHeader(stickyHeader);
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HeaderCell && child.getTop() > top) {
                offset = Math.min(0, child.getTop() - top - stickyHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(headerLeft(), top + offset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** The first cell of a header row: holds the header view, drawn across the whole row. */
    private class HeaderCell extends ViewGroup {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        View header() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View header = header();
            int height = 0;
            if (header != null) {
                measureHeader(header);
                height = header.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View header = header();
            if (header != null) {
                int left = headerLeft() - l;
                header.layout(left, 0, left + header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }

    /** An empty cell as tall as the cell before it in its row, so that the rows line up. */
    private static class FillerView extends View {
        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * The grid's rows: before each section a header cell followed by fillers to the end of its
     * row; a section's last row is filled up with fillers.
     */
    private class HeadersAdapter extends BaseAdapter {
        static final int ITEM = 0;
        static final int HEADER = 1;
        static final int HEADER_FILLER = 2;
        static final int ITEM_FILLER = 3;

        final StickyGridHeadersSimpleAdapter adapter;
        int columns;
        int size;
        int[] kinds = new int[0];
        /** The given adapter's position for each row cell (a filler has its section's or row's). */
        int[] inner = new int[0];
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter adapter, int columns) {
            this.adapter = adapter;
            this.columns = columns;
            adapter.registerDataSetObserver(observer);
            build();
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private void build() {
            size = 0;
            int count = adapter.getCount();
            int inRow = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    while (inRow > 0 && inRow < columns) {
                        add(ITEM_FILLER, i - 1);
                        inRow++;
                    }
                    add(HEADER, i);
                    for (int c = 1; c < columns; c++) {
                        add(HEADER_FILLER, i);
                    }
                    inRow = 0;
                }
                add(ITEM, i);
                inRow = (inRow + 1) % columns;
            }
        }

        private void add(int kind, int position) {
            if (size == kinds.length) {
                kinds = Arrays.copyOf(kinds, Math.max(16, size * 2));
                inner = Arrays.copyOf(inner, kinds.length);
            }
            kinds[size] = kind;
            inner[size++] = position;
        }

        @Override
        public void notifyDataSetChanged() {
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            build();
            super.notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object getItem(int position) {
            return kinds[position] == ITEM ? adapter.getItem(inner[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return kinds[position] == ITEM ? adapter.getItemId(inner[position]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kinds[position] == ITEM && adapter.isEnabled(inner[position]);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kinds[position]) {
                case ITEM:
                    return adapter.getItemViewType(inner[position]);
                case HEADER:
                    return adapter.getViewTypeCount();
                default:
                    return adapter.getViewTypeCount() + 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (kinds[position]) {
                case ITEM:
                    return adapter.getView(inner[position], convertView, parent);
                case HEADER:
                    HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                    View old = cell.header();
                    View header = adapter.getHeaderView(inner[position], old, parent);
                    if (header != old) {
                        cell.removeAllViews();
                        if (header.getParent() instanceof ViewGroup) {
                            ((ViewGroup) header.getParent()).removeView(header);
                        }
                        cell.addView(header);
                    }
                    return cell;
                default:
                    return convertView instanceof FillerView ? convertView : new FillerView(parent.getContext());
            }
        }
    }
}
