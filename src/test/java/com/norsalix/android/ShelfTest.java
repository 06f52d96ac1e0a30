package com.norsalix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.LoginActivity;
import com.norsalix.android.activity.MainActivity;
import com.norsalix.android.activity.ProfileActivity;
import com.norsalix.android.activity.WebviewActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.utils.CustomUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's 书柜, 收藏 and 消息 tabs against the REST stand-in. */
public class ShelfTest extends AppScreens {
    /**
     * Null at the start of each test, since JUnit creates a new instance per test method; the
     * first tab() call sets it.
     */
    private Activity main;

    @Test
    public void bookshelfShowsOpensDeletesAndReloads() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        View shelf = tab(1);
        final GridView grid = shelf.findViewById(R.id.gridView);
        waitFor(grid, 4); // shelf 1, 2, 11, 4: the last added first
        // Item 0 is the newest shelf entry, id 4, which the detail screen receives as the "value"
        // extra checked below.
        SimpleBook first = (SimpleBook) grid.getAdapter().getItem(0);
        assertEquals("算法的温度", first.getTitle());
        assertEquals("算法的温度", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_book_title)).getText().toString());

        // Clicking with the child view, its position and its id fires the grid's item listener as
        // a tap would. The detail activity is only recorded on main, so open() builds it from that
        // intent.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Activity detail = open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
        assertEquals(4, detail.getIntent().getIntExtra("value", 0));
        assertEquals("算法的温度", ((TextView) detail.findViewById(R.id.book_title)).getText().toString());

        grid.getChildAt(1).performLongClick(); // 城市漫步 第1卷 (id 11)
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        // Picks 删除 at position 0, which brings up the confirmation dialog that confirm() answers.
        menu.getListView().performItemClick(null, 0, 0);
        confirm();
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "图书删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitFor(grid, 3);
        settle();

        // added behind the grid's back; a pull shows it, and the deleted book stays gone
        MyApplication.getApiService().addBookToBookShelfByID(5).execute();
        pull((ViewGroup) shelf);
        waitFor(grid, 4);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) titles.append(((SimpleBook) grid.getAdapter().getItem(i)).getTitle()).append(' ');
        // Each title is followed by a space, hence the trailing one. The book added through the
        // API heads the list, and 城市漫步 第1卷 is absent.
        assertEquals("河流的记忆 算法的温度 星轨之外 雾港来信 ", titles.toString());

        // 删除 chosen in 收藏 after a long press in 书柜 is the 收藏 tab's own (it takes the book off the shelf)
        grid.getChildAt(1).performLongClick(); // 算法的温度
        // Closing the 书柜 menu without a choice leaves the menu from the next long press, in 收藏, as
        // the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        GridView favourites = tab(2).findViewById(R.id.gridView);
        waitFor(favourites, 1);
        favourites.getChildAt(0).performLongClick(); // 星轨之外
        // Cleared so untilToast cannot match the toast from the earlier delete.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        confirm();
        untilToast("图书删除成功");
        // Back on 书柜, three books remain: 星轨之外, removed in 收藏, is gone from the shelf too.
        tab(1);
        waitFor(grid, 3);
        titles.setLength(0);
        for (int i = 0; i < 3; i++) titles.append(((SimpleBook) grid.getAdapter().getItem(i)).getTitle()).append(' ');
        assertEquals("河流的记忆 算法的温度 雾港来信 ", titles.toString());
    }

    @Test
    public void favouritesShowTheUsersFavouriteBooks() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        GridView grid = tab(2).findViewById(R.id.gridView);
        waitFor(grid, 1);
        assertEquals("星轨之外", ((SimpleBook) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void messagesOpenBookWebProfileAndDelete() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        View messages = tab(3);
        final RecyclerView list = messages.findViewById(R.id.notifications_list);
        final SwipeRefreshLayout swipe = messages.findViewById(R.id.notifications_swipe);
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        settle();
        // An exact 480 by 1600 measure and layout makes the RecyclerView bind a holder for every
        // row. row() relies on findViewHolderForAdapterPosition, which gives null for a position
        // that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // newest first: 3 notice (web), 2 like, 1 favourite
        assertEquals("读书月活动开始啦，快来看看吧", text(row(list, 0), R.id.msg_content));
        assertEquals("qiaomu 赞了你在《雾港来信》下的书摘", text(row(list, 1), R.id.msg_content));
        assertEquals("qiaomu 收藏了你书架上的《雾港来信》", text(row(list, 2), R.id.msg_content));
        row(list, 0).findViewById(R.id.avatar).performClick();
        assertNull(shadowOf(main).getNextStartedActivity()); // the notice has no sender

        row(list, 1).findViewById(R.id.view).performClick();
        final Activity detail = open(shadowOf(main).getNextStartedActivity(), BookDetailActivity.class);
        // The book title is filled in after the detail screen starts, so it is polled for rather
        // than read at once.
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "雾港来信".equals(text(detail.getWindow().getDecorView(), R.id.book_title));
            }
        });

        row(list, 0).findViewById(R.id.view).performClick();
        Activity web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), WebviewActivity.class);
        // The expected URL is the API setting plus /webapp/notice/ and the notice id 3, so it
        // follows whatever REST address start() set.
        assertEquals(System.getProperty("norsalix.api_base_url") + "/webapp/notice/3", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        row(list, 2).findViewById(R.id.avatar).performClick();
        final Activity profile = open(shadowOf(main).getNextStartedActivity(), ProfileActivity.class);
        // The username is there at once, while the sender's book count arrives later and is polled
        // for.
        assertEquals("qiaomu", text(profile.getWindow().getDecorView(), R.id.user_username));
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(text(profile.getWindow().getDecorView(), R.id.book_count)); // the sender's shelf
            }
        });

        row(list, 2).findViewById(R.id.delete).performClick();
        confirm();
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("(*‘ v`*) 删除成功", ShadowToast.getTextOfLatestToast());
        pull(swipe);
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void messagesOfTheLastAccountGoAtLogout() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        final RecyclerView list = tab(3).findViewById(R.id.notifications_list);
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Clears the stored login; switching to 收藏 and back makes 消息 show the logged-out prompt.
        CustomUtils.clearUserInfo(MyApplication.getContext());
        tab(2);
        assertEquals("请登录后查看消息", text(tab(3), R.id.tv_text));
        StandIns.login("qiaomu", "qiaomu2024");
        // While this is open, every API call for qiaomu answers 500, so 消息 cannot load a new list.
        // The list view held from lindu's session must still be empty, which shows lindu's
        // messages were dropped at logout rather than replaced.
        try (Closeable failing = StandIns.answering(StandIns.API, 500)) {
            tab(2);
            tab(3);
            settle();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void loggedOutTabsAskToLogIn() throws Exception {
        // 书柜 and 收藏 share one prompt; no login is made in this test.
        String[] prompts = {"请登录后使用书柜", "请登录后使用书柜", "请登录后查看消息"};
        for (int i = 1; i <= 3; i++) {
            assertEquals(prompts[i - 1], text(tab(i), R.id.tv_text));
        }
        tab(1).findViewById(R.id.tv_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher (built once per test) on tab i; returns that tab's view. */
    private View tab(int i) {
        // setup() runs the activity through create, start and resume, so its pager and fragments
        // exist on return.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        // Runs the page change and any fragment work posted to the main looper before the tab's
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the intent passes its extras, such as the book id, to the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitFor(final GridView grid, final int count) throws Exception {
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The child count matters too: it shows the grid has laid out its cells, which the
                // tests' getChildAt(i) calls need.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() == count;
            }
        });
    }

    /** 是的 in the delete dialog; the app sends the request 800 ms later. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // idleFor moves the paused main looper's clock forward 800 ms, so the delayed delete
        // request is sent now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }
}
