/*
 * Stand-in for the SlidingMenu library's
 * com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity, written for this project: a
 * support FragmentActivity whose window content is a SlidingMenu. setContentView fills the
 * menu's content frame and setBehindContentView its behind frame (in either order), so views and
 * fragment containers of both are found through the activity as usual. toggle() opens or closes
 * the menu. The lifecycle methods are left to FragmentActivity, so subclasses keep overriding them
 * with its visibility.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureAttached();
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        ensureAttached();
        slidingMenu.setContent(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params is ignored here, so the view always fills the content frame. The library's
        // activity passes the params on with the view.
        setContentView(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    /**
     * The library throws from onPostCreate when setBehindContentView was not called in onCreate.
     * This stub has no such check, so an activity may run with an empty menu.
     */
    public void setBehindContentView(View view) {
        ensureAttached();
        slidingMenu.setMenu(view);
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        getSlidingMenu().toggle();
    }

    private void ensureAttached() {
        if (!attached) {
            attached = true;
            super.setContentView(getSlidingMenu());
        }
    }
}
