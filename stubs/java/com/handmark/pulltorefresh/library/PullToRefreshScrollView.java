/*
 * Stand-in for the Android-PullToRefresh library's
 * com.handmark.pulltorefresh.library.PullToRefreshScrollView, written for this project: wraps a
 * ScrollView; the child declared inside it in a layout becomes the ScrollView's child. A pull down
 * while scrolled to the top refreshes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // The layout's id belongs to the wrapper.
        scrollView.setId(NO_ID);
        // The real class gives the ScrollView the library's own scrollview id instead.
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
