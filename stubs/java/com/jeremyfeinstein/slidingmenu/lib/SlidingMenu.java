/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, written
 * for this project: a layout holding the content view and a "behind" (menu) view. toggle() opens
 * the menu (the content slides aside by the menu's width, uncovering the menu on the side given by
 * setMode) or closes it again; closing calls the OnCloseListener. While the menu is open a tap on
 * the uncovered part of the content closes it. Touch mode and fade degree are kept as settings.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int behindWidth = -1;
    private float fadeDegree;
    private boolean menuShowing;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        behindFrame.setVisibility(GONE);
        contentFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts view in the content frame, replacing the previous content. */
    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts view in the behind (menu) frame, replacing the previous menu. */
    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT or RIGHT: the side the menu opens on. */
    public void setMode(int mode) {
        // Only LEFT and RIGHT are accepted here. The SlidingMenu library also has LEFT_RIGHT,
        // which lets a menu open from either side, and this stub has no such mode.
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        // The touch mode is stored but never read, so no swipe opens or closes the menu here. In
        // the library it sets where a drag on the content may start opening the menu.
        this.touchModeAbove = touchMode;
    }

    /** The part of the content (in pixels) left showing beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    /** The menu's width in pixels (instead of an offset). */
    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        if (degree < 0 || degree > 1) {
            throw new IllegalStateException("The FadeDegree must be between 0.0f and 1.0f");
        }
        // The degree is only stored, and this stub draws no fade. The library darkens the menu by
        // this degree while it slides in.
        this.fadeDegree = degree;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        // The menu opens and closes at once here, while the library scrolls it smoothly by
        // default.
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        behindFrame.setVisibility(VISIBLE);
        requestLayout();
    }

    private void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        behindFrame.setVisibility(GONE);
        contentFrame.setTranslationX(0);
        requestLayout();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    private int menuWidth(int totalWidth) {
        int width = behindWidth >= 0 ? behindWidth : totalWidth - behindOffset;
        return Math.max(0, Math.min(totalWidth, width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (behindFrame.getVisibility() != GONE) {
            int menuWidth = menuWidth(getMeasuredWidth());
            behindFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        contentFrame.layout(0, 0, width, height);
        if (behindFrame.getVisibility() != GONE) {
            int menuWidth = menuWidth(width);
            if (mode == RIGHT) {
                behindFrame.layout(width - menuWidth, 0, width, height);
                contentFrame.setTranslationX(-menuWidth);
            } else {
                behindFrame.layout(0, 0, menuWidth, height);
                contentFrame.setTranslationX(menuWidth);
            }
        } else {
            contentFrame.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, touches on the uncovered content close it instead of reaching it.
        return menuShowing && isOnContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
            showContent();
        }
        return true;
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX();
        return x < behindFrame.getLeft() || x >= behindFrame.getRight();
    }
}
