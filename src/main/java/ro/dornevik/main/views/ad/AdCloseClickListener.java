/*
 * Close-button handler for a promotion row. It holds the ad view, the adapter's item list, the
 * promotion and the adapter. On a tap it starts the view's collapse and passes itself to a
 * CollapseEndListener, which reads these fields to remove the promotion once the collapse ends.
 */
package ro.dornevik.main.views.ad;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ro.dornevik.main.model.Promotion;

class AdCloseClickListener implements View.OnClickListener {
    /**
     * Package-visible so CollapseEndListener can read all four fields directly.
     */
    final EVAdDornevikView adView;
    final ArrayList items;
    final Promotion promotion;
    final BaseAdapter adapter;

    AdCloseClickListener(final EVAdDornevikView adView, ArrayList items, Promotion promotion, BaseAdapter adapter) {
        this.adView = adView;
        this.items = items;
        this.promotion = promotion;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Removal is deferred until the animation ends, so the row visibly collapses before the
        // list changes.
        CollapseEndListener listener = new CollapseEndListener(this);
        adView.hide(listener);
    }
}
