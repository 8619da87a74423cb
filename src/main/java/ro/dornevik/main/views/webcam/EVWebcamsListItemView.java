/*
 * Row for the webcams list. The constructor inflates the layout, applies a bordered, shadowed
 * white background, sizes the image to half the screen width and tints the name view black. bind
 * then shows a Place2's name and loads an image chosen from its contact details, falling back to
 * its cover URL.
 */
package ro.dornevik.main.views.webcam;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.view.SimpleDraweeView;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.ContactDetail;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.files.ImageLoader2;
import ro.dornevik.main.toolbox.ICTextView;

public class EVWebcamsListItemView extends RelativeLayout {
    private ICTextView itemName;
    private SimpleDraweeView itemImage;

    public EVWebcamsListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_webcams_list_item, this);

        RelativeLayout itemBackground = (RelativeLayout) findViewById(R.id.item_background);
        ViewUtils.setBackgroundCompat(itemBackground, DrawableFactory.getBorderAndShadowDrawable(Color.parseColor("#FFFFFF"), Color.parseColor("#DDDDDD")));

        itemImage = (SimpleDraweeView)findViewById(R.id.item_image);

        ViewGroup.LayoutParams params = itemImage.getLayoutParams();
        // Half the screen width, for example 540 px on a 1080 px wide screen, set once here rather
        // than per bind.
        params.height = DeviceInfo.getInstance().getScreenWidth() / 2;
        itemImage.setLayoutParams(params);

        itemName = (ICTextView) findViewById(R.id.item_name);
        DrawableTinter.applyTint(itemName, Color.parseColor("#000000"));
    }

    public void bind(Place2 item) {
        itemName.setText(item.getName());
        itemName.setTag(item.getName());

        // load image, preferring the first website URL contact detail over the cover

        String url = null;
        // Contact details are scanned in order and the loop stops at the first WEBSITE_URL, so
        // with two website entries only the first counts; the cover is used only when there is
        // none.
        for(ContactDetail cd : item.getContactDetails()) {
            if(cd.getType() == ContactDetail.ContactType.WEBSITE_URL) {
                url = cd.getValue();
                break;
            }
        }

        // A website value is parsed exactly as stored, so ImageLoader2 receives whatever URL that
        // contact detail holds.
        Uri imageUri = (url == null) ? Uri.parse(item.getCoverUrl()) : Uri.parse(url);

        ImageLoader2.loadImage(itemImage, imageUri);
    }

}
