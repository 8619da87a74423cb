/*
 * Builds a map info window whose whole geometry comes from the screen width. The constructor takes
 * three fifths of that width and derives every box, margin and text size from it once. Callers
 * then fill in the texts and set the picture state. setHasPicture switches between a framed
 * picture on the left and text indented by the text size.
 */
package ro.dornevik.main.views.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.toolbox.ICTextView;

public class EVMapInfoWindowView extends RelativeLayout {


    int distanceToCompensate;
    private ImageView image;
    private ICTextView name;
    private ICTextView address;
    private LinearLayout imagePadding;
    private int textSize;

    public EVMapInfoWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_map_info_window_layout, this);

        // For a 1080 px screen: 1080 * 3 / 5 = 648 px. The integer math multiplies first and
        // floors once.
        int infoWindowWidth = DeviceInfo.getInstance().getScreenWidth() * 3/5;
        int infoWindowRpt = 375; //initial ration
        // The text band is a third of the width (648 / 3 = 216). The height scales it with integer
        // math: 216 * 140 = 30240, / 125 = 241 px.
        int infoWindowHeight = ((infoWindowWidth/3) * 140)/125;
        // Float division keeps the fraction: 648 / 375 = 1.728, times 121 gives 209.088, which is
        // truncated to 209 px.
        distanceToCompensate = (int) (infoWindowWidth / (float) infoWindowRpt * 121.0F);


        image = findViewById(R.id.info_window_image);
        name = findViewById(R.id.info_window_name);
        address = findViewById(R.id.info_window_address);

        RelativeLayout infoWrapper = findViewById(R.id.info_window_wrapper);
        // The wrapper, the content and the background image all get this same explicit size,
        // replacing the params from the layout file.
        android.view.ViewGroup.LayoutParams paramsX = new RelativeLayout.LayoutParams(infoWindowWidth, infoWindowHeight);
        infoWrapper.setLayoutParams(paramsX);

        RelativeLayout infoContent = findViewById(R.id.info_window_content);
        android.view.ViewGroup.LayoutParams params0 = new RelativeLayout.LayoutParams(infoWindowWidth, infoWindowHeight);
        infoContent.setLayoutParams(params0);

        final Drawable backgroundImage = DrawableTinter.getTintedDrawable(R.drawable.info_window_bg,getResources().getColor(R.color.primary_color));
        ImageView background = findViewById(R.id.info_window_background);
        background.setImageDrawable(backgroundImage);
        android.view.ViewGroup.LayoutParams params1 = new RelativeLayout.LayoutParams(infoWindowWidth, infoWindowHeight);
        background.setLayoutParams(params1);

        LinearLayout textsWrapper = findViewById(R.id.info_window_texts_wrapper);
        android.view.ViewGroup.LayoutParams params01 = textsWrapper.getLayoutParams();
        // Reuses the inflated params so their other attributes stay, and changes only the height
        // to the 216 px band.
        params01.height = infoWindowWidth/3;
        textsWrapper.setLayoutParams(params01);

        // Arrow
        int arrowSize = (infoWindowWidth/3) / 5;
        // With the 216 px band, the arrow is 216 / 5 = 43 px wide. Its side margins are 216 / 8 =
        // 27 px. Its top margin is 216 / 2.8 = 77.14, cast to 77.
        int arrowTopPadding = (infoWindowWidth/3) / 8;
        double arrowPxSize = (infoWindowWidth/3) / 2.8;
        ImageView arrow = findViewById(R.id.info_window_arrow);
        android.view.ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(arrowSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) params).setMargins(arrowTopPadding, (int) arrowPxSize, arrowTopPadding, 0);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow.setLayoutParams(params);
        arrow.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.right_arrow_gray, Color.parseColor("#DDDDDD")));

        //Picture
        int imagePicturePadding = arrowTopPadding * 6;
        // The picture square is 6 * 27 = 162 px, centered in the band with (216 - 162) / 2 = 27 px
        // margins.
        int imagePaddingTop = (infoWindowWidth/3 - imagePicturePadding)/2;
        imagePadding = findViewById(R.id.info_window_image_padding);
        android.view.ViewGroup.LayoutParams imageParams = new RelativeLayout.LayoutParams(imagePicturePadding, imagePicturePadding);
        ((RelativeLayout.LayoutParams) imageParams).setMargins(imagePaddingTop, imagePaddingTop, imagePaddingTop, imagePaddingTop);
        ((RelativeLayout.LayoutParams) imageParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout.LayoutParams) imageParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imagePadding.setLayoutParams(imageParams);
        // One dp converted to pixels; the gray background shows through this padding as a thin
        // frame.
        int paddingBorder = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        imagePadding.setPadding(paddingBorder, paddingBorder, paddingBorder, paddingBorder);
        imagePadding.setBackgroundColor(Color.parseColor("#DDDDDD"));

        //Text and address
        textSize = infoWindowWidth/3/6;
        // The size is in raw pixels, so the text scales with the window and not with the font
        // scale: 216 / 6 = 36 px.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        name.setTextColor(getResources().getColor(R.color.secondary_color));
        address.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        address.setTextColor(getResources().getColor(R.color.secondary_color));


    }

    /**
     * A null argument keeps that view's current text, so one value can be updated alone.
     */
    public void setNameAndAddress(String title, String text) {
        if (title != null) {
            name.setText(title);
        }
        if (text != null) {
            address.setText(text);
        }
    }

    public int getDistanceToCompensate() {
        return distanceToCompensate;
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * Without a picture the frame is GONE and takes no space, and both texts get a left padding of
     * textSize (36 px in the example).
     */
    public void setHasPicture(Boolean hasPicture) {
        if (hasPicture) {
            imagePadding.setVisibility(VISIBLE);
            name.setPadding(0, 0, 0, 0);
            address.setPadding(0, 0 ,0, 0);

        } else {
            imagePadding.setVisibility(GONE);
            name.setPadding(textSize, 0, 0, 0);
            address.setPadding(textSize, 0 ,0, 0);
        }
    }
}
