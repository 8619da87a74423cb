/*
 * When the collapse animation ends, removes the promotion from the shared item list and tells the
 * adapter to redraw.
 */
package ro.dornevik.main.views.ad;

import android.view.animation.Animation;

class CollapseEndListener implements Animation.AnimationListener {
    final AdCloseClickListener closeListener;

    CollapseEndListener(AdCloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // remove(Object) matches by equals and drops only the first match; if the promotion is
        // absent the list is unchanged, yet the adapter is still notified.
        closeListener.items.remove(closeListener.promotion);
        closeListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
