/*
 * Attached as the list's scroll listener, both callbacks reduce to one check that turns the
 * refresh layout on or off. Because each scroll event repeats the check, the layout's enabled
 * state always follows the list's latest position.
 */
package com.norsalix.android.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Lets the SwipeRefreshLayout start a pull only while the list or grid is scrolled to its top (or
 * is empty); otherwise a pull scrolls the list back up.
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * The layout whose pull gesture is switched on and off; it is set once, and the check below
     * never reads it back.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state callback carries no position, so it is read from the view.
        updateEnabled(view, view.getFirstVisiblePosition());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateEnabled(view, firstVisibleItem);
    }

    private void updateEnabled(AbsListView view, int firstVisibleItem) {
        // Comparing the first child's top with the top padding catches a first item that is only
        // partly scrolled off. A top of -12 against padding 0 counts as not at the top even though
        // firstVisibleItem is 0. A list with no children always counts as at the top.
        boolean atTop = view.getChildCount() == 0
                || (firstVisibleItem == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
        swipeRefreshLayout.setEnabled(atTop);
    }
}
