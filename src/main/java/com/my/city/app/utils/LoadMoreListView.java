/*
 * Wraps a ListView with one spinner row as its header and one as its footer, both added in init.
 * The view registers itself as its own scroll listener and forwards each scroll callback to any
 * listener a caller sets. onScroll starts a page load when the last row shows. onTouchEvent
 * records where a downward pull at the top began and starts a refresh on release. isLoadingMore
 * and isRefreshing stay true until the matching complete method is called. While either flag is
 * set, the same request is not made again.
 */
package com.my.city.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list with paging and pull-to-refresh. Scrolling to the last row shows a spinner under the
 * list and calls {@link OnLoadMoreListener#onLoadMore()} once, until
 * {@link #onLoadMoreComplete()}; a null load-more listener means there is nothing more to load.
 * Pulling down while at the top (further than {@link #REFRESH_DISTANCE_DP} dp) and releasing shows
 * a spinner above the list and calls {@link OnRefreshListener#onRefresh()}, until
 * {@link #onRefreshComplete()}; {@link #blockOnRefresh(boolean)} turns the pull off.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private static final int REFRESH_DISTANCE_DP = 80;

    /** Asked for the next page when the last row comes into view. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Asked to reload when the list is pulled down from the top. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnRefreshListener onRefreshListener;
    private OnScrollListener externalScrollListener;
    private ProgressBar footerProgress;
    private ProgressBar headerProgress;
    private boolean isLoadingMore;
    private boolean isRefreshing;
    private boolean refreshBlocked;
    /**
     * Y where a pull from the top began; -1 means no pull is being tracked in the current gesture.
     */
    private float pullStartY = -1;
    private float refreshDistancePx;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // A pull distance in pixels. For example, 80 dp at density 2.0 gives 160 px.
        refreshDistancePx = REFRESH_DISTANCE_DP * density;
        int padding = (int) (8 * density);

        FrameLayout header = new FrameLayout(context);
        headerProgress = new ProgressBar(context);
        headerProgress.setPadding(0, padding, 0, padding);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The header sits at position 0 and is not selectable. isAtTop treats it as the first row,
        // and the data-row count excludes it.
        addHeaderView(header, null, false);

        FrameLayout footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footerProgress.setPadding(0, padding, 0, padding);
        footerProgress.setVisibility(GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);

        // Uses super because the override below only stores the caller's listener, so this view
        // keeps its own scroll callbacks.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        externalScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        // A null listener also ends any load still shown, so the footer spinner is hidden.
        if (listener == null) {
            onLoadMoreComplete();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** True stops pull-to-refresh; a refresh already running still completes normally. */
    public void blockOnRefresh(boolean block) {
        refreshBlocked = block;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        footerProgress.setVisibility(GONE);
    }

    public void onRefreshComplete() {
        isRefreshing = false;
        headerProgress.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Counts rows without the spinner rows. For example, 10 items plus a header and a footer
        // give a totalItemCount of 12 and 10 data rows.
        int dataRows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // Triggers when the last position, the footer, is on screen. An empty list, a load in
        // progress or a refresh in progress blocks the request.
        if (onLoadMoreListener != null && !isLoadingMore && !isRefreshing && dataRows > 0
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts only if the gesture starts with the list at the top.
                pullStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that scrolls the list back up to the top starts tracking from the
                // point where it reached the top.
                if (pullStartY < 0 && isAtTop()) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The finger must be released still at the top and more than refreshDistancePx
                // below the start point.
                if (pullStartY >= 0 && isAtTop() && ev.getY() - pullStartY > refreshDistancePx) {
                    startRefresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        // Every event still goes to ListView, so normal scrolling and clicks work during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // The header is first, and its top is not above the top padding. An empty child list also
        // counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void startRefresh() {
        // Blocked pulls, a refresh already running or no listener are ignored, so onRefresh is not
        // called twice before onRefreshComplete.
        if (refreshBlocked || isRefreshing || onRefreshListener == null) {
            return;
        }
        isRefreshing = true;
        headerProgress.setVisibility(VISIBLE);
        onRefreshListener.onRefresh();
    }
}
