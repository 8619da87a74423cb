// Stands in for FlexibleAdapter's SmoothScrollLinearLayoutManager
// (eu.davidea.flexibleadapter.common); the served artifact is built for Java 21.
package eu.davidea.flexibleadapter.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A LinearLayoutManager; smoothScrollToPosition scrolls the list there. */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
