/*
 * Provides a full-screen popup frame that other popups extend. The frame has a title bar with
 * optional left and right icons, a content area and a loading screen, all drawn over a blurred
 * capture of the activity window. initialize inflates the layout, tints the bar, captures and
 * blurs the screen and installs tap-outside-to-dismiss. Subclasses set the title and icons, pass
 * their view to setContent, then call showContent to swap the loading screen for that view. show
 * places the popup at the bottom of the given view's window, and dismiss always hides the soft
 * keyboard first.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dornevik.android.tablesoccer.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.StackBlur;
import ro.dornevik.main.helpers.files.ImageUtils;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Every field is assigned in initialize, which both constructors run before anything else.
 */
public class BasePopup extends PopupWindow {
  private View rootView;
  private RelativeLayout popupWrapper;
  private RelativeLayout contentContainer;
  private RelativeLayout loadingScreen;

  private ICTextView titleText;
  private ImageView titleIcon;
  private ImageView titleRightIcon;

  private int navBarBgColor;
  private int navBarItemsColor;

  /**
   * Application context from the activity, used for resource lookups and for hiding the keyboard.
   */
  private Context context;

  public BasePopup(Activity activity) {
    // A null content view is passed because rootView can only be inflated once the activity is
    // available; initialize installs it with setContentView. The final true makes the window
    // focusable.
    super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    initialize(activity);
  }

  /**
   * Same as the activity-only constructor, then installs contentView at once; showContent is still
   * needed to hide the loading screen.
   */
  public BasePopup(View contentView, Activity activity) {
    super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    initialize(activity);

    setContent(contentView);
  }

  private void initialize(Activity activity) {
    context = activity.getApplicationContext();
    LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    rootView = inflater.inflate(R.layout.popup, null);

    navBarBgColor = context.getResources().getColor(R.color.nav_bar_bg_color);
    navBarItemsColor = context.getResources().getColor(R.color.nav_bar_items_color);

    popupWrapper = (RelativeLayout) rootView.findViewById(R.id.popup_wrapper);
    titleIcon = (ImageView) rootView.findViewById(R.id.title_icon);
    titleRightIcon = (ImageView) rootView.findViewById(R.id.title_right_icon);

    titleText = rootView.findViewById(com.facebook.R.id.title);
    titleText.setTextColor(navBarItemsColor);

    ((RelativeLayout) rootView.findViewById(R.id.title_wrapper)).setBackgroundColor(navBarBgColor);

    ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar);
    pb.getIndeterminateDrawable()
        .setColorFilter(context.getResources().getColor(R.color.primary_color),
            PorterDuff.Mode.SRC_ATOP);

    loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
    // The loading screen starts visible, so the popup shows a progress bar until showContent is
    // called.
    loadingScreen.setVisibility(View.VISIBLE);

    contentContainer = (RelativeLayout) rootView.findViewById(R.id.popup_content);

    // Taps on the area around the wrapper reach rootView and dismiss the popup.
    rootView.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            BasePopup.this.dismiss();
          }
        });

    // setOnClickListener marks the wrapper clickable even with a null listener, so taps inside the
    // popup body are consumed and never reach rootView's dismissing listener.
    popupWrapper.setOnClickListener(null);

    int filterColor =
        EVAppController.getInstance()
            .getResources()
            .getColor(R.color.fullscreen_popup_background_filter);

    // The window is captured at construction time, so the blurred background shows the screen as
    // it was then.
    Bitmap capturedScreen = ImageUtils.captureWindow(activity);

    // The capture is blurred with fixed parameters, tinted with the filter color and used as the
    // popup window's background.
    setBackgroundDrawable(
        StackBlur.createBlurredDrawable(
            activity.getApplicationContext(), capturedScreen, 10, 8.0F, filterColor));

    setContentView(rootView);

    setFocusable(true);
    setOutsideTouchable(true);
  }

  /**
   * Anchors at the bottom of the window that holds view; with MATCH_PARENT size the popup covers
   * that whole window.
   */
  public void show(View view) {
    super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }

  /**
   * Must follow setContent; until it runs the loading screen stays in front.
   */
  public void showContent() {
    contentContainer.setVisibility(View.VISIBLE);
    loadingScreen.setVisibility(View.GONE);
  }

  @Override
  public void dismiss() {
    // The keyboard is hidden through rootView before the window is removed.
    KeyboardUtils.hideKeyboard(context, rootView);
    super.dismiss();
  }

  public void setTitleResource(int resourceID) {
    titleText.setText(context.getResources().getString(resourceID));
  }

  /**
   * A resource of 0 clears the icon but still installs the given listener.
   */
  public void setRightIcon(int iconResource, View.OnClickListener clickListener) {
    Drawable closeIcon =
        iconResource == 0 ? null : DrawableTinter.getTintedDrawable(iconResource, navBarItemsColor);
    titleRightIcon.setImageDrawable(closeIcon);
    titleRightIcon.setOnClickListener(clickListener);
  }

  /**
   * Replaces any right icon and listener set earlier by setRightIcon.
   */
  public void showCloseButton() {
    Drawable closeIcon = DrawableTinter.getTintedDrawable(R.drawable.popup_close_button, navBarItemsColor);
    titleRightIcon.setImageDrawable(closeIcon);

    titleRightIcon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BasePopup.this.dismiss();
          }
        });
  }

  public void setContent(View content) {
    // Old content is removed so repeated calls replace the view rather than stacking it; the new
    // view is full width and only as tall as it needs.
    contentContainer.removeAllViews();
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    contentContainer.addView(content, layoutParams);
  }

  public void setTitle(CharSequence title) {
    titleText.setText(title);
  }

  public void hideLeftIcon() {
    titleIcon.setVisibility(View.GONE);
  }

  public void setLeftIcon(int resource) {
    setLeftIcon(resource, null);
  }

  /**
   * A resource of 0 hides the icon and ignores the listener; any other value tints the drawable
   * with the bar item color and makes the icon visible again.
   */
  public void setLeftIcon(int resource, View.OnClickListener listener) {
    if (resource == 0) {
      hideLeftIcon();
    } else {
    Drawable imageDrawable =
        DrawableTinter.getTintedDrawable(resource, navBarItemsColor);
    titleIcon.setImageDrawable(imageDrawable);
    titleIcon.setOnClickListener(listener);
    titleIcon.setVisibility(View.VISIBLE);
    }
  }
}
