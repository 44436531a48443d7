/*
 * Stand-in for the Android-PullToRefresh library's
 * com.handmark.pulltorefresh.library.PullToRefreshExpandableListView, written for this project:
 * wraps an ExpandableListView with the id android.R.id.list (so an ExpandableListActivity finds it
 * and setListAdapter fills it). A detached view given to the list's setEmptyView is put into the
 * wrapper so that it shows.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView list = new InternalExpandableListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ExpandableListView list = getRefreshableView();
        if (list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private class InternalExpandableListView extends ExpandableListView {
        InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            attachEmptyView(emptyView);
            super.setEmptyView(emptyView);
        }
    }
}
