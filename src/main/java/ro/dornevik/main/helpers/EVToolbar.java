/*
 * Toolbar that replaces its own children with an inflated layout holding a left-hand button, a
 * content area and a background image. Drawables given as backgrounds go to that image, while
 * colors go to the Toolbar itself after the image is cleared. Each title or custom view replaces
 * whatever the content area held. Once attached to an activity, a back-stack listener swaps the
 * left button between a menu icon at root level and a back icon deeper in, tinted with the chosen
 * or default color.
 */
package ro.dornevik.main.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.views.EVActionBarTitleView;

public class EVToolbar extends Toolbar
{
    /**
     * Tint for the left button. 0 means unset, so the show methods fall back to
     * nav_bar_items_color, and a fully transparent color cannot be chosen.
     */
    private int backButtonColor;
    private RelativeLayout contentContainer;
    private ImageView backButton;
    private ImageView backgroundImage;

    /**
     * Kept so detachFromActivity can remove the same listener instance that attachToActivity
     * registered.
     */
    private FragmentManager.OnBackStackChangedListener fragmentCallback;

    public EVToolbar(Context context)
    {
        super(context);
        initViews();
    }

    public EVToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public EVToolbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called from every constructor after the Toolbar superclass is built, so the three view
     * fields are null until it runs.
     */
    private void initViews()
    {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        int height = getResources().getDimensionPixelSize(tv.resourceId);

        // Drops any children the Toolbar already has, so the inflated wrapper is its only direct
        // child.
        removeAllViews();
        // Inflated without a parent, so the layout attributes on the root XML element are not
        // applied and the wrapper gets the Toolbar's default layout params when added.
        RelativeLayout wrapper = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_content, null);
        backButton = (ImageView) wrapper.findViewById(R.id.back_or_menu_button);
        contentContainer = (RelativeLayout) wrapper.findViewById(R.id.content);
        backgroundImage = (ImageView) wrapper.findViewById(R.id.background);
        addView(wrapper);

        // Removes the Toolbar's start and end insets so the wrapper can reach both edges.
        setContentInsetsAbsolute(0, 0);
        // Goes through the override below, which also clears any image on the background view.
        setBackgroundColor(getResources().getColor(R.color.nav_bar_bg_color));
    }

    /**
     * Set the color of the back button
     *
     * @param color The desired color
     */
    public void setBackButtonColor(int color)
    {
        // Only stored here. It takes effect the next time the back stack changes and the button is
        // redrawn.
        backButtonColor = color;
    }

    /**
     * Set the background
     *
     * @param background The new background
     */
    @Override
    public void setBackground(Drawable background)
    {
        // Drawables go to the background image view, not to the Toolbar's own background.
        // setBackgroundDrawable and setBackgroundResource route here too.
        // The parent constructor may call this before initViews has created the image view.
        if (backgroundImage == null) return;
        backgroundImage.setImageDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // remove any possible background set on the image view
        setBackground(null);
        // The image is cleared first because the image view is a child and would draw over the
        // Toolbar's own background color.
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background)
    {
        setBackground(background);
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Resolves the resource to a Drawable so it lands on the image view like any other
        // background drawable.
        setBackground(getContext().getResources().getDrawable(resid));
    }

    /**
     * Set the custom view on the toolbar
     *
     * @param customView A new custom view
     */
    public void setCustomView(View customView)
    {
        contentContainer.removeAllViews();
        // -1 is MATCH_PARENT, so the custom view fills the content area in both directions.
        contentContainer.addView(customView, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setTitle(int resId)
    {
        // Resolves the resource here and delegates, so resource titles get the same localization
        // and replacement as text titles.
        final CharSequence title = getContext().getString(resId);
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // title must not be null. Each call discards the previous content and builds a new title
        // view, whose text passes through LanguageHelper.getLocalizedString first.
        contentContainer.removeAllViews();
        EVActionBarTitleView titleView = new EVActionBarTitleView(getContext());
        titleView.getTitle().setText(LanguageHelper.getLocalizedString(getContext(), title.toString()));
        contentContainer.addView(titleView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Attach this toolbar to the corresponding activity
     *
     * @param activity The activity in which the toolbar resides
     */
    public void attachToActivity(EVMainActivity activity)
    {
        // A null activity is ignored. The button is only changed from the listener, so nothing is
        // shown on it until the back stack first changes.
        if (activity == null) return;

        fragmentCallback = createFragmentCallback(activity);
        activity.getSupportFragmentManager().addOnBackStackChangedListener(fragmentCallback);
    }

    public void detachFromActivity(EVMainActivity activity)
    {
        if (activity == null) return;
        if (this.fragmentCallback != null) {
            // Removes the listener stored by the last attachToActivity. Without an earlier attach
            // there is nothing to remove.
            activity.getSupportFragmentManager().removeOnBackStackChangedListener(this.fragmentCallback);
        }
    }

    public void hideToolbarContent()
    {
        ViewUtils.translateView(this, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }

    // switches between the menu and the back button whenever the back stack changes
    private FragmentManager.OnBackStackChangedListener createFragmentCallback(final EVMainActivity mainActivity)
    {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged()
            {
                // Skips updates while the activity is finishing, so the button is not rebuilt
                // during teardown.
                if (mainActivity == null ||
                        mainActivity.isFinishing()) return;

                // Root level gets the menu icon that toggles the side menu. Any deeper level gets
                // the back icon that calls onBackPressed.
                if (mainActivity.isAtRootLevel()) {
                    showMenuButton(mainActivity, new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            mainActivity.toggleSideMenu();
                        }
                    });
                } else {
                    showBackButton(mainActivity, new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            mainActivity.onBackPressed();
                        }
                    });
                }
            }
        };
    }

    private void showBackButton(EVMainActivity mainActivity, OnClickListener listener)
    {
        int usingColor = backButtonColor != 0 ? backButtonColor : getResources().getColor(R.color.nav_bar_items_color);
        Drawable backDrawable = mainActivity.createActionBarIcon(AppConfig.ActionBarColors.backIcon());
        DrawableTinter.tint(backDrawable, usingColor);
        // One ImageView serves both modes, so its click listener and image are replaced on every
        // switch.
        backButton.setOnClickListener(listener);
        backButton.setImageDrawable(backDrawable);
        backButton.setVisibility(View.VISIBLE);
    }

    private void showMenuButton(EVMainActivity mainActivity, OnClickListener listener)
    {
        // Same tinting rule as showBackButton. Only the icon taken from AppConfig and the click
        // action differ.
        int usingColor = backButtonColor != 0 ? backButtonColor : getResources().getColor(R.color.nav_bar_items_color);
        Drawable menuDrawable = mainActivity.createActionBarIcon(AppConfig.ActionBarColors.menuIcon());
        DrawableTinter.tint(menuDrawable, usingColor);
        backButton.setOnClickListener(listener);
        backButton.setImageDrawable(menuDrawable);
        backButton.setVisibility(View.VISIBLE);
    }
}
