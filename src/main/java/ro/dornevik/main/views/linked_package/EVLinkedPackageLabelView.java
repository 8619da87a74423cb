/*
 * Inflates a label row into itself and shows a ProfileGroup's label. The text view is looked up
 * once in the constructor, so bind only sets text and the view can be rebound to other groups.
 */
package ro.dornevik.main.views.linked_package;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.model.ProfileGroup;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLinkedPackageLabelView extends LinearLayout {

    private ICTextView label;

    public EVLinkedPackageLabelView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.linked_package_label, this);

        label = findViewById(R.id.text);
    }

    public void bind(ProfileGroup group) {
        label.setText(group.getLabel());
    }

}
