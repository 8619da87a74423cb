package ro.dornevik.main.listeners;

import android.view.View;

/**
 * Click listener that will forward clicks with the item position.
 *
 */
public final class PositionClickListener implements View.OnClickListener {
    /**
     * The item click callback
     */
    final ItemClickCallback callback;
    /**
     * The current position this listener is bound to
     */
    final int position;

    /**
     * Construct a new <code>PositionClickListener</code> object.
     *
     * @param callback The implemented {@link ItemClickCallback} object that will receive click events
     * @param position The position within adapter
     */
    public PositionClickListener(final ItemClickCallback callback, final int position) {
        // The position is fixed for the life of this listener, so a recycled row whose position
        // changes needs a new instance.
        this.callback = callback;
        this.position = position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View view) {
        // The callback is not null-checked; a null callback fails here, on the first click, not at
        // construction.
        callback.onItemClick(position, view);
    }

    public interface ItemClickCallback {
        /**
         * Method called when an item click is intercepted.
         *
         * @param position The position within adapter
         * @param view     The view that has been clicked
         */
        void onItemClick(int position, View view);
    }
}
