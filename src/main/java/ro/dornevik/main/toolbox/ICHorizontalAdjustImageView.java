/*
 * ImageView whose measured width follows its drawable's aspect ratio at the height it is given,
 * ignoring the width spec; with no drawable it measures normally.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ICHorizontalAdjustImageView extends ImageView {
    public ICHorizontalAdjustImageView(Context context) {
        super(context);
    }

    public ICHorizontalAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICHorizontalAdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Multiplies before dividing to keep integer precision: a height of 300 with a 200×100
            // drawable gives 300*200/100 = 600.
            int width = height * getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
