/*
 * Pull-to-refresh list that also loads more rows when scrolled to the bottom. initComponent adds a
 * footer progress bar and a scroll listener that, on reaching the end, shows the bar and calls the
 * registered OnLoadMoreListener. mIsLoadingMore stays true from that call until the owner calls
 * onLoadMoreComplete, so every load must be answered by onLoadMoreComplete or no further loads
 * start.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView {

    private LinearLayout mFooterView;
    private ProgressBar mProgressBarLoadMore;
    /**
     * Loading triggers only while this is not SCROLL_STATE_IDLE, so a list that lands at the
     * bottom without the user scrolling requests nothing.
     */
    protected int mCurrentScrollState;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore = false;

    public PullAndLoadListView(Context context) {
        super(context);
        initComponent(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public PullAndLoadListView(Context context, Mode mode) {
        super(context, mode);
        initComponent(context);
    }

    public PullAndLoadListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initComponent(context);
    }

    public void initComponent(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = (LinearLayout) mInflater.inflate(R.layout.load_more_footer,
                this, false);
        mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.load_more_progressBar);
        mProgressBarLoadMore.setVisibility(View.VISIBLE);

        FrameLayout mLvFooterLoadingFrame = new FrameLayout(getContext());
        mLvFooterLoadingFrame.addView(mFooterView);
        this.getRefreshableView().addFooterView(mLvFooterLoadingFrame);

        // This replaces any scroll listener set earlier on the inner list.
        this.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mCurrentScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                if (mOnLoadMoreListener != null) {

                    // When every item fits on screen, e.g. 5 visible of 5, there is nothing more
                    // to scroll to, so the bar is hidden and no load starts.
                    if(visibleItemCount == totalItemCount){
                        mProgressBarLoadMore.setVisibility(View.GONE);
                    }else{
                        // Example: first visible 40, 10 visible, 50 in total gives 40 + 10 >= 50,
                        // so the end has been reached.
                        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                        if (!mIsLoadingMore && loadMore && PullAndLoadListView.this.getState() != State.REFRESHING &&
                                mCurrentScrollState != SCROLL_STATE_IDLE) {
                            mProgressBarLoadMore.setVisibility(View.VISIBLE);
                            mIsLoadingMore = true;
                            onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        // Clearing the guard lets the next scroll to the end start another load.
        mIsLoadingMore = false;
        mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
    }



    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
