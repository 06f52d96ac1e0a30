package com.norsalix.android;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.norsalix.android.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** Search by name from the drawer, search by tag from the explore tab, both paged. */
public class SearchTest extends AppScreens {

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the list to its last row; the list itself reports when the scroll settles. */
    private static void scrollToEnd(RecyclerView list) {
        // The last row is at count - 1, for example 19 of 20. smoothScrollToPosition animates in
        // looper time, so idle advances 3000 ms to let it finish.
        list.smoothScrollToPosition(count(list) - 1);
        idle(3000);
        // The idle state shows the scroll ended within that time, so the laid-out rows are now the
        // tail of the list.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
    }

    @Test
    public void searchByNameFromDrawer() throws Exception {
        Activity main = main();
        nav(main, R.id.nav_search);
        Activity search = open(main, SearchActivity.class);
        final RecyclerView list = search.findViewById(R.id.search_book_recycler);
        SwipeRefreshLayout swipe = search.findViewById(R.id.search_book_swipe);
        assertEquals("搜索图书名称", ((EditText) search.findViewById(R.id.et_search)).getHint().toString());

        search(search, "城市 林远舟");
        // The first 20 of the 22 matches; only the first three laid-out rows are compared.
        until(() -> count(list) == 20);
        assertEquals(asList("城市漫步 第1卷", "城市漫步 第2卷", "城市漫步 第3卷"), texts(list, R.id.tv_book_title));
        assertEquals(asList("林远舟", "林远舟", "林远舟"), texts(list, R.id.tv_book_author));
        scrollToEnd(list);
        // 22 is the first 20 plus the remaining 2.
        until(() -> count(list) == 22);
        scrollToEnd(list); // the total is reached: nothing more is asked for
        assertFalse(swipe.isRefreshing());
        assertEquals(asList("城市漫步 第20卷", "城市漫步 第21卷", "城市漫步 第22卷"), texts(list, R.id.tv_book_title));

        // A blank query is refused with a toast and leaves the previous 22 results in place.
        search(search, " ");
        untilToast("请输入要搜索的内容");
        assertFalse(swipe.isRefreshing());
        assertEquals(22, count(list));

        // No book matches both words, so the list is emptied and a not-found toast is shown.
        search(search, "雾港 城市");
        untilToast("找不到图书");
        assertEquals(0, count(list));

        // a failed pull ends the refresh, and the next pull searches again
        ((EditText) search.findViewById(R.id.et_search)).setText("城市 林远舟");
        try (Closeable failing = StandIns.answering(StandIns.SEARCH, 500)) {
            pull(swipe);
            // String.valueOf turns a missing toast into the text "null", so the startsWith check
            // cannot throw while it waits for the network-error toast.
            until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络"));
        }
        assertFalse(swipe.isRefreshing());
        // The field still holds the query after the failure, so this pull searches it again and
        // gets the first 20.
        pull(swipe);
        until(() -> count(list) == 20);
    }

    @Test
    public void searchByTagFromExplore() throws Exception {
        Activity main = main();
        final GridView tags = main.findViewById(R.id.grid_explore);
        until(() -> tags.getCount() > 0);
        idle(50);
        // The earlier idle lets the grid lay out its children. Clicking position 0 passes the
        // first tag, which must then appear as the search screen's query.
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        Activity search = open(main, SearchActivity.class);
        final RecyclerView list = search.findViewById(R.id.search_book_recycler);
        assertEquals("散文", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        until(() -> count(list) == 20);
        assertEquals(asList("纸上茶馆", "城市漫步 第1卷", "城市漫步 第2卷"), texts(list, R.id.tv_book_title));
        scrollToEnd(list);
        // The tag has 23 hits, one more than the name search, and its first row is a different
        // book.
        until(() -> count(list) == 23);
        scrollToEnd(list);
        assertEquals(asList("城市漫步 第20卷", "城市漫步 第21卷", "城市漫步 第22卷"), texts(list, R.id.tv_book_title));
    }
}
