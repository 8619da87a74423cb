/*
 * Inflates the subscribers action bar layout into this RelativeLayout and keeps its two text
 * views, so callers fill both lines of the bar with one setTitles call after construction.
 */
package ro.dornevik.main.views.subscribers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVSubscribersActionBarView extends RelativeLayout
{
    private ICTextView title;
    private ICTextView subtitle;

    public EVSubscribersActionBarView(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subscribers_action_bar, this);
        title = (ICTextView) findViewById(com.facebook.R.id.title);
        subtitle = (ICTextView) findViewById(R.id.subtitle);
    }

    /**
     * Overwrites both texts on every call, so to change only one line the caller passes the
     * current value of the other.
     */
    public void setTitles(String t, String st) {
        title.setText(t);
        subtitle.setText(st);
    }

}
