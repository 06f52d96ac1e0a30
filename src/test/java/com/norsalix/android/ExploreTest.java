package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.WebviewActivity;
import com.norsalix.android.application.MyApplication;

import org.junit.Test;

import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** The launcher's explore tab, with the seeded hot tags and books. */
public class ExploreTest extends AppScreens {

    private static ViewGroup loaded(Activity main) throws Exception {
        final ViewGroup hot = main.findViewById(R.id.ll_explore_hotbooks);
        until(() -> hot.getChildCount() > 0);
        return hot;
    }

    @Test
    public void exploreShowsServerTagsAndBooksAndOpensThem() throws Exception {
        Activity main = main();
        ViewGroup hot = loaded(main);
        GridView grid = main.findViewById(R.id.grid_explore);
        List<Object> tags = new ArrayList<>();
        // The tag grid's adapter items are maps; only their "text" entries are compared, in the
        // order the server sent them.
        for (int i = 0; i < grid.getCount(); i++) tags.add(((Map<?, ?>) grid.getItemAtPosition(i)).get("text"));
        assertEquals(asList("散文", "城市", "City Walk", "小说", "文学", "书信", "海港", "科幻", "太空", "硬科幻", "茶", "生活"), tags);
        ViewGroup latest = main.findViewById(R.id.ll_explore_newbooks);
        assertEquals(asList("北纬三十度的餐桌", "算法的温度", "星轨之外", "安静的力量", "雾港来信", "纸上茶馆", "河流的记忆",
                "城市漫步 第22卷"), texts(latest, R.id.tv_book_title));
        assertEquals(asList("雾港来信", "算法的温度", "星轨之外", "午夜推理俱乐部", "纸上茶馆", "城市漫步 第1卷", "城市漫步 第17卷",
                "城市漫步 第14卷"), texts(hot, R.id.tv_book_title));

        latest.getChildAt(3).performClick();
        Intent book = next(main, BookDetailActivity.class);
        // The fourth latest book (index 3) must carry id 6 under "value", plus its name, author
        // and rate.
        assertEquals(6, book.getIntExtra("value", 0));
        assertEquals("安静的力量", book.getStringExtra("name"));
        assertEquals("[美] 艾伦·马什", book.getStringExtra("author"));
        // A delta of 0 means the rate must arrive exactly as the double 7.9.
        assertEquals(7.9, book.getDoubleExtra("rate", 0), 0);

        // each slide opens the web page of its own url
        ViewGroup slides = main.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // A set is used because the pager's children need not be in slide order.
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            // Slides start their screen from the application context, so next with null reads the
            // application's shadow.
            urls.add(next(null, WebviewActivity.class).getStringExtra("url"));
        }
        // The expected urls are built from the same system property that LauncherTest sets for the
        // API base, followed by topics 1 to 3.
        String base = System.getProperty("norsalix.api_base_url") + "/webapp/topic/";
        assertEquals(new HashSet<>(asList(base + 1, base + 2, base + 3)), urls);
    }

    @Test
    public void pullingReloadsTheTab() throws Exception {
        Activity main = main();
        ViewGroup hot = loaded(main);
        // Book 5 starts outside the eight hot books shown.
        assertFalse(texts(hot, R.id.tv_book_title).contains("河流的记忆"));
        // a reader shelves book 5 meanwhile, so it climbs into the top chart
        StandIns.login("qiaomu", "qiaomu2024");
        // A direct call on the API client as the logged-in reader, bypassing any screen; execute
        // runs it synchronously and it must succeed.
        assertTrue(MyApplication.getApiService().addBookToBookShelfByID(5).execute().isSuccessful());
        // The finally block undoes the shelving even when an assertion fails.
        try {
            SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_explore);
            pull(swipe);
            // The pull alone starts the refresh, which stays on until the answer is handled.
            assertTrue(swipe.isRefreshing());
            until(() -> texts(hot, R.id.tv_book_title).contains("河流的记忆"));
            assertEquals(asList("雾港来信", "算法的温度", "星轨之外", "午夜推理俱乐部", "河流的记忆", "纸上茶馆", "城市漫步 第1卷",
                    "城市漫步 第17卷"), texts(hot, R.id.tv_book_title));
            // Once the reloaded row is in, the refresh has ended.
            assertFalse(swipe.isRefreshing());
        } finally {
            MyApplication.getApiService().removeBookFromBookShelf(5).execute(); // as the other test expects
        }
    }
}
