/*
 * Inflates a linked package row into itself and styles it once: a white background with a light
 * gray border, and a gray right arrow. bind then fills the text and logo from a Profile.
 */
package ro.dornevik.main.views.linked_package;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.model.Profile;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICTextView;

public class EVLinkedPackageItemView extends LinearLayout {

    private SimpleDraweeView logo;
    private ICTextView text;
    private ImageView arrow;

    public EVLinkedPackageItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.linked_package_item, this);

        RelativeLayout layout = findViewById(R.id.item_background);
        // The background is built here from two parsed colors and set once; bind never touches it.
        ViewUtils.setBackgroundCompat(layout, DrawableFactory.getBorderDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        logo = findViewById(R.id.logo);
        arrow = findViewById(R.id.arrow_right);
        arrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, Color.parseColor("#4C4C4C")));

        text = findViewById(R.id.text);
    }

    /**
     * Can be called again on the same view to show another profile, because it only overwrites the
     * text and the image URI. The logo URL must not be null, since Uri.parse rejects null.
     */
    public void bind(Profile profile) {
        text.setText(profile.getName());
        Uri uri = Uri.parse(profile.getLogoUrl());
        logo.setImageURI(uri);
    }

}
