/*
 * A toolbar button view that rebuilds its children from a ButtonConfig. bind or bindWithColor
 * copies the style, icon id and text id into fields, then buildContent clears the view and adds
 * one content child for that style. It also records a ColorListener able to repaint those
 * children, and adds a round count badge over the content's top-right corner. setEnabled feeds
 * either the bound color or the disabled color through that listener. Both setEnabled and
 * setAction attach a click handler only when the button is enabled and an action is set. bind must
 * run before setNotificationsCount, because the badge view is created during a build.
 */
package ro.dornevik.main.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import java.util.Locale;

import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.ICHorizontalAdjustImageView;
import ro.dornevik.main.toolbox.ICTextView;

public class EVActionBarButton extends RelativeLayout {

    private Style style;
    private int iconResId;
    private int textResId;
    /**
     * Color for an enabled button. init sets it to the nav bar item color, bindWithColor replaces
     * it, and setEnabled(true) paints with it again.
     */
    private int defaultColor;
    /**
     * Created anew by every buildContent call and null until the first bind.
     */
    private ICTextView badgeView;
    /**
     * Starts true and is read by setAction and setEnabled to decide whether a click handler is
     * attached.
     */
    private boolean enabled = true;

    /**
     * The click handler reads this field at click time, so a click posts whatever action is
     * current, not the one set when the handler was made.
     */
    private Runnable action = null;

    /**
     * Repaints the children of the latest build. It is null before the first build, so setEnabled
     * then only changes click handling.
     */
    private ColorListener colorListener = null;

    /**
     * Kept across rebuilds so a new badge shows the same count; zero or below hides the badge.
     */
    private int notificationsCount = 0;

    public void setAction(final Runnable action) {
        this.action = action;

        // With a null action, or while disabled, the handler is cleared so a click runs nothing.
        if (enabled && action != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting to the main looper runs the action on the UI thread after the
                    // current click dispatch returns, not inside it.
                    new Handler(Looper.getMainLooper()).post(EVActionBarButton.this.action);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the flag, repaints through the listener if one exists, then applies the same
        // click rule as setAction. Enabling later therefore attaches the handler for an action set
        // while the button was disabled.
        this.enabled = enabled;

        if (colorListener != null) {
            // For example, after bindWithColor(config, red), setEnabled(false) paints the disabled
            // menu color and setEnabled(true) paints red again.
            colorListener.applyColor(enabled ? defaultColor : getResources().getColor(R.color.ev_menu_v1_item_disabled));
        }

        if (enabled && action != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).post(EVActionBarButton.this.action);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * Stores the count and refreshes the badge at once, which needs badgeView to exist from a
     * prior bind.
     */
    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
        updateBadge();
    }

    /**
     * Passes straight through; any later setAction or setEnabled call replaces the listener set
     * here.
     */
    @Override
    @Deprecated
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Built per style in buildContent; it repaints that style's text, outline and icon in one
     * color.
     */
    private interface ColorListener {
        void applyColor(int color);
    }

    /**
     * Selects which children buildContent creates and what the color listener repaints.
     */
    private enum Style {
        SQUARE_TEXT,
        SQUARE_TEXT_ICON_RIGHT,
        SQUARE_TEXT_ICON_LEFT,
        ICON,
        ICON_TEXT
    }

    /*
     * constructors
     */
    public EVActionBarButton(Context context) {
        super(context);
        init();
    }

    public EVActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EVActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EVActionBarButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sizes the button to wrap its content across the full height and centers it vertically. A
     * parent calling addView with explicit params, as EVAddToCollectionTitleView does, replaces
     * these.
     */
    private void init() {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(layoutParams);

        // Default enabled color until bindWithColor sets another.
        defaultColor = getContext().getResources().getColor(R.color.nav_bar_items_color);
    }

    /**
     * A count of 3 shows "3". A count of 0 or below sets GONE, so the badge takes no space.
     */
    private void updateBadge() {
        if (notificationsCount > 0) {
            badgeView.setText(String.valueOf(notificationsCount));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Its fields are set only by the static factories, and bind copies them, so one config can be
     * bound to several buttons.
     */
    public static class ButtonConfig {
        private Style style;
        private int textResId;
        private int iconResId;

        private ButtonConfig() {
        }

        /**
         * The text id is stored, but the ICON build draws only the icon.
         */
        public static ButtonConfig iconButton(int textResId, int iconResId) {
            ButtonConfig buttonConfig = new ButtonConfig();
            buttonConfig.style = Style.ICON;
            buttonConfig.textResId = textResId;
            buttonConfig.iconResId = iconResId;

            return buttonConfig;
        }

        public static ButtonConfig iconTextButton(int textResId, int iconResId) {
            ButtonConfig buttonConfig = new ButtonConfig();
            buttonConfig.style = Style.ICON_TEXT;
            buttonConfig.textResId = textResId;
            buttonConfig.iconResId = iconResId;

            return buttonConfig;
        }
    }

    /**
     * Rebuilds all children while action, enabled flag and count stay as they were. The new
     * children are painted with defaultColor whatever the enabled flag holds.
     */
    public void bind(ButtonConfig buttonConfig) {
        this.style = buttonConfig.style;
        this.iconResId = buttonConfig.iconResId;
        this.textResId = buttonConfig.textResId;

        buildContent(defaultColor);
    }

    /**
     * Same as bind, but color also becomes the enabled color that later setEnabled calls reapply.
     */
    public void bindWithColor(ButtonConfig buttonConfig, int color) {
        this.style = buttonConfig.style;
        this.iconResId = buttonConfig.iconResId;
        this.textResId = buttonConfig.textResId;
        this.defaultColor = color;

        buildContent(color);
    }

    private void buildContent(int color) {
        // Dropping the old listener and all children, including the old badge, keeps a rebind from
        // stacking views or repainting detached ones.
        colorListener = null;
        removeAllViews();

        // Each branch gives its content view the id action_bar_button_content, because the badge
        // anchors its right and top edges to that id.
        switch (style) {
            case SQUARE_TEXT: {
                final ICTextView lable = new ICTextView(getContext());
                lable.setTextColor(color);
                lable.setText(getResources().getString(textResId));

                // Converts 10dp to pixels for the screen density, e.g. 10dp at density 2.0 gives
                // 20px; the int cast drops any fraction.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

                lable.setGravity(Gravity.CENTER);
                lable.setPadding(padding, 0, padding, 0);

                // A transparent fill with a 1dp stroke in the button color draws an outlined
                // rectangle behind the label.
                GradientDrawable backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                ViewUtils.setBackgroundCompat(lable, backgroundDrawable);

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                layoutParams.setMargins(margin, margin, margin, margin);

                lable.setId(R.id.action_bar_button_content);
                addView(lable, layoutParams);

                // Builds a new outline drawable with the new stroke color and recolors the label
                // text.
                colorListener = new ColorListener() {
                    @Override
                    public void applyColor(int color) {
                        lable.setTextColor(color);

                        GradientDrawable backgroundDrawable = new GradientDrawable();
                        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                        backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                        ViewUtils.setBackgroundCompat(lable, backgroundDrawable);
                    }
                };

                break;
            }
            case SQUARE_TEXT_ICON_LEFT: {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflating with this as root but without attaching gives the layout root
                // RelativeLayout params, which addView(content) then keeps.
                final View content = inflater.inflate(R.layout.action_bar_button_square_text_icon_left, this, false);

                GradientDrawable backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                ViewUtils.setBackgroundCompat(content, backgroundDrawable);

                // Padding comes from dimension resources here, not from the fixed 10dp used by the
                // other styles.
                int paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_top_bottom);
                int paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_left_right);

                content.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                final ImageView icon = (ImageView) content.findViewById(R.id.button_icon);
                icon.setImageDrawable(DrawableTinter.tint(iconResId, color));

                final ICTextView text = (ICTextView) content.findViewById(R.id.button_text);
                text.setTextColor(color);
                // Upper-casing with Locale.ROOT gives the same letters whatever the device locale.
                text.setText(getContext().getResources().getString(textResId).toUpperCase(Locale.ROOT));

                content.setId(R.id.action_bar_button_content);
                addView(content);

                // Repaints the outline, re-tints the icon from its resource id and recolors the
                // text, all captured from this build.
                colorListener = new ColorListener() {
                    @Override
                    public void applyColor(int color) {
                        GradientDrawable backgroundDrawable = new GradientDrawable();
                        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                        backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                        ViewUtils.setBackgroundCompat(content, backgroundDrawable);

                        Drawable iconDrawable = DrawableTinter.tint(iconResId, color);
                        icon.setImageDrawable(iconDrawable);

                        text.setTextColor(color);
                    }
                };

                break;
            }
            // Same steps as the left-icon branch; only the inflated layout differs.
            case SQUARE_TEXT_ICON_RIGHT: {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View content = inflater.inflate(R.layout.action_bar_button_square_text_icon_right, this, false);

                GradientDrawable backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                ViewUtils.setBackgroundCompat(content, backgroundDrawable);

                int paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_top_bottom);
                int paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.ec_details_page_add_to_collection_button_padding_left_right);

                content.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                final ImageView icon = (ImageView) content.findViewById(R.id.button_icon);
                icon.setImageDrawable(DrawableTinter.tint(iconResId, color));

                final ICTextView text = (ICTextView) content.findViewById(R.id.button_text);
                text.setTextColor(color);
                text.setText(getContext().getResources().getString(textResId).toUpperCase(Locale.ROOT));

                content.setId(R.id.action_bar_button_content);
                addView(content);

                colorListener = new ColorListener() {
                    @Override
                    public void applyColor(int color) {
                        GradientDrawable backgroundDrawable = new GradientDrawable();
                        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                        backgroundDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
                        backgroundDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), color);

                        ViewUtils.setBackgroundCompat(content, backgroundDrawable);

                        Drawable iconDrawable = DrawableTinter.tint(iconResId, color);
                        icon.setImageDrawable(iconDrawable);

                        text.setTextColor(color);
                    }
                };

                break;
            }
            case ICON: {
                final ICHorizontalAdjustImageView iconView = new ICHorizontalAdjustImageView(getContext());
                iconView.setImageDrawable(DrawableTinter.tint(iconResId, color));

                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                iconView.setPadding(padding, padding, padding, padding);

                iconView.setId(R.id.action_bar_button_content);
                // Wrap-width, full-height params with no margins, unlike the 10dp margins of the
                // square text style.
                addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                colorListener = new ColorListener() {
                    @Override
                    public void applyColor(int color) {
                        Drawable iconDrawable = DrawableTinter.tint(iconResId, color);
                        iconView.setImageDrawable(iconDrawable);
                    }
                };

                break;
            }
            case ICON_TEXT: {
                View content = LayoutInflater.from(getContext()).inflate(R.layout.action_bar_item_image_and_text, this, false);

                // Child ids come from the com.facebook R class, so the inflated layout must use
                // those ids.
                final ICHorizontalAdjustImageView iconView = (ICHorizontalAdjustImageView) content.findViewById(com.facebook.R.id.image);
                final ICTextView textView = (ICTextView) content.findViewById(com.facebook.R.id.text);
                textView.setTextColor(color);

                iconView.setImageDrawable(DrawableTinter.tint(iconResId, color));
                textView.setText(getResources().getString(textResId).toUpperCase(Locale.ROOT));

                content.setId(R.id.action_bar_button_content);
                addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                colorListener = new ColorListener() {
                    @Override
                    public void applyColor(int color) {
                        Drawable iconDrawable = DrawableTinter.tint(iconResId, color);
                        iconView.setImageDrawable(iconDrawable);

                        textView.setTextColor(color);
                    }
                };

                break;
            }
        }

        // The badge is added after the content, so it draws on top of it.
        badgeView = new ICTextView(getContext());
        // Text in the bar background color on an oval in the item color reverses the bar's colors.
        badgeView.setTextColor(getContext().getResources().getColor(R.color.nav_bar_bg_color));
        badgeView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        badgeView.setPadding(0, 0, 0, padding);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.nav_bar_items_color));
        ViewUtils.setBackgroundCompat(badgeView, shapeDrawable);

        // A 17dp square, e.g. 51px at density 3.0, so the oval background draws as a circle.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.action_bar_button_content);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.action_bar_button_content);

        // 4dp top and right margins pull the badge inside the content's top-right corner.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        layoutParams.setMargins(0, margin, margin, 0);

        addView(badgeView, layoutParams);
        // Applies the stored count so the new badge matches it after a rebind.
        updateBadge();
    }
}
