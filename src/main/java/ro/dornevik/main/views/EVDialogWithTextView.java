/*
 * A scrolling dialog body that inflates a text layout into itself; setText writes to the text view
 * found there.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVDialogWithTextView extends ScrollView {

    private ICTextView textView;

    public EVDialogWithTextView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.dialog_with_text, this);
        textView = (ICTextView) findViewById(com.facebook.R.id.text);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
