// Stands in for the SlidingMenu library's activity helper (com.jeremyfeinstein.slidingmenu.lib.app,
// called here by its short name `a`), which no registry serves. The activity forwards its
// lifecycle, content and key calls to it; it puts a SlidingMenu around the activity's content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class a {

    private static final String KEY_MENU_SHOWING = "SlidingMenu.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View content;
    private boolean attached;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** From the activity's onCreate: makes the menu view. */
    public void a(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /** From onPostCreate: puts the menu around the content view and restores whether it showed. */
    public void b(Bundle savedInstanceState) {
        attach();
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
            slidingMenu.showMenu();
        }
    }

    /** From onSaveInstanceState. */
    public void c(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /** Looks a view up among those the menu holds (the menu, and the content once attached). */
    public View a(int id) {
        return slidingMenu == null ? null : slidingMenu.findViewById(id);
    }

    /** Registers the view the activity has just set as its content. */
    public void a(View view, ViewGroup.LayoutParams params) {
        content = view;
        if (attached) {
            attach();
        }
    }

    /** Sets the menu (behind) view. */
    public void b(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu a() {
        return slidingMenu;
    }

    /** Toggles the menu. */
    public void c() {
        slidingMenu.d();
    }

    /** From onKeyUp: back closes an open menu. */
    public boolean a(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.c();
            return true;
        }
        return false;
    }

    /** Moves the content view from its parent into the menu, and the menu into that parent. */
    private void attach() {
        attached = true;
        if (content == null || content.getParent() == slidingMenu) {
            return;
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent == null) {
            return;
        }
        if (slidingMenu.getParent() != null) {
            ((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
        }
        parent.removeView(content);
        slidingMenu.setContent(content);
        parent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
