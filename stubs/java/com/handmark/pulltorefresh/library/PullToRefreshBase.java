/*
 * Stand-in for the Android-PullToRefresh library's
 * com.handmark.pulltorefresh.library.PullToRefreshBase, written for this project: a vertical
 * LinearLayout holding a frame with the refreshable view and a refresh indicator (children declared
 * inside it in a layout go into the refreshable view when that is a plain ViewGroup). Pulling down
 * while the refreshable view is scrolled to its top shows the indicator; releasing after pulling far
 * enough enters REFRESHING and calls OnRefreshListener.onRefresh (setRefreshing() does the same
 * without a gesture). onRefreshComplete() returns to RESET and does nothing when not refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The real Mode also has BOTH, PULL_FROM_END and MANUAL_REFRESH_ONLY; only pulling from the
     * start exists here.
     */
    public enum Mode {
        /** Pulling does nothing. */
        DISABLED,
        /** Pulling down from the top of the refreshable view refreshes. */
        PULL_FROM_START
    }

    /**
     * The real State also has MANUAL_REFRESHING and OVERSCROLLING; here setRefreshing() goes
     * straight to REFRESHING.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Accepted but never used here; the real library picks a rotating or flipping indicator from
     * it.
     */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pulled distance (after friction) that arms a refresh, in dp. */
    private static final int PULL_THRESHOLD_DP = 64;
    private static final float FRICTION = 2.0f;

    private final Mode mode;
    private State state = State.RESET;
    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LinearLayout indicator;
    private TextView indicatorText;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * This defaults to true here, whereas the real library defaults it to false, which blocks
     * touches on the refreshable view during a refresh.
     */
    private boolean scrollingWhileRefreshingEnabled = true;
    private boolean built;

    private int touchSlop;
    private float initialX, initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, Mode.PULL_FROM_START, AnimationStyle.ROTATE, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mode is always PULL_FROM_START here; the real class reads ptrMode and its other ptr
        // attributes from attrs.
        this.mode = Mode.PULL_FROM_START;
        build(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, mode, AnimationStyle.ROTATE, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode, animStyle, null);
    }

    private PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle, Void unused) {
        super(context);
        this.mode = mode;
        build(context, null);
    }

    /** Creates the view that is wrapped (a ListView, ExpandableListView, ScrollView...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /**
     * Places the refresh indicator. By default it overlays the top of the refreshable view, which
     * keeps its size; list variants put it in a list header row instead.
     */
    protected void placeRefreshIndicator(View indicator) {
        indicator.setBackgroundColor(0xFFEEEEEE);
        refreshableViewWrapper.addView(indicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private void build(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableViewWrapper = new FrameLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f));

        indicator = new LinearLayout(context);
        indicator.setOrientation(HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        int pad = dp(12);
        indicator.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        indicator.addView(progress);
        indicatorText = new TextView(context);
        indicatorText.setPadding(pad, 0, 0, 0);
        indicator.addView(indicatorText);
        indicator.setVisibility(GONE);
        placeRefreshIndicator(indicator);
        built = true;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /** When false, the refreshable view takes no touches while a refresh is running. */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        this.scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /** Starts a refresh as a completed pull does: shows the indicator and calls the listener. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** As setRefreshing(); doScroll is accepted for the library's signature (nothing scrolls here). */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            startRefreshing();
        }
    }

    /** Ends the running refresh; harmless when none is running. */
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    // ---- empty views ----

    /**
     * Called by the refreshable view's setEmptyView: an empty view that has no parent yet is put
     * into the frame around the refreshable view, centred, so that it can show.
     */
    void attachEmptyView(View emptyView) {
        if (emptyView != null && emptyView.getParent() == null) {
            refreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    // ---- children from layouts go into the refreshable view ----

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The real class throws UnsupportedOperationException when the refreshable view is not a
        // ViewGroup; here such children, and those of adapter views, go into this layout instead.
        if (built && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    // ---- pulling ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPullStart()) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing() && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialX = event.getX();
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unlike the real library, nothing slides: a pull only shows the indicator and
                // changes its text, and the content stays in place.
                float pulled = Math.max(0, event.getY() - initialY) / FRICTION;
                if (pulled <= 0) {
                    setState(State.RESET);
                } else {
                    beingDragged = true;
                    setState(pulled >= dp(PULL_THRESHOLD_DP) ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean armed = state == State.RELEASE_TO_REFRESH
                        && event.getActionMasked() == MotionEvent.ACTION_UP;
                beingDragged = false;
                if (armed) {
                    startRefreshing();
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefreshing() {
        setState(State.REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                indicator.setVisibility(GONE);
                break;
            case PULL_TO_REFRESH:
                // These are fixed English texts; the real library takes them from its string
                // resources.
                indicatorText.setText("Pull to refresh\u2026");
                indicator.setVisibility(VISIBLE);
                break;
            case RELEASE_TO_REFRESH:
                indicatorText.setText("Release to refresh\u2026");
                indicator.setVisibility(VISIBLE);
                break;
            case REFRESHING:
                indicatorText.setText("Loading\u2026");
                indicator.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
