/*
 * Stand-in for the Android-PullToRefresh library's
 * com.handmark.pulltorefresh.library.PullToRefreshListView, written for this project: wraps a
 * ListView (id android.R.id.list) whose first row, position 0, is a header holding the refresh
 * indicator, so adapter row i is list position i + 1. A detached view given to the list's
 * setEmptyView is put into the wrapper so that it shows.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InternalListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void placeRefreshIndicator(View indicator) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /**
     * The real class, through its adapter-view base, also offers setAdapter and setEmptyView on
     * the wrapper; here those calls go through getRefreshableView().
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    private class InternalListView extends ListView {
        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            attachEmptyView(emptyView);
            super.setEmptyView(emptyView);
        }
    }
}
