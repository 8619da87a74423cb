/*
 * A list row for the pick-phone-number dialog that inflates its layout into itself and exposes the
 * text and image children for the caller to fill.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.toolbox.ICTextView;

public class EVDialogPickPhoneNumberListItemView extends LinearLayout {

    private ICTextView textView;
    private ImageView image;

    /*
     *   Constructor
     */
    public EVDialogPickPhoneNumberListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_pick_phone_number_list_item, this);

        textView = (ICTextView) findViewById(R.id.text_view);
        // The image id comes from the com.facebook R class and the text id from the app's R.
        image = (ImageView) findViewById(com.facebook.R.id.image);
    }

    public ImageView getImage() {
        return image;
    }

    public ICTextView getTextView() {
        return textView;
    }
}
