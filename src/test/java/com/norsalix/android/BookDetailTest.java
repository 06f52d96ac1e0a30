package com.norsalix.android;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.norsalix.android.activity.*;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Book detail by id and by ISBN, favourite, comment, excerpt. */
public class BookDetailTest extends AppScreens {

    /** The launcher's explore tab, its latest book at this place, the detail screen it opens, loaded. */
    private static Activity detail(int latest) throws Exception {
        // Uses a fresh launcher each time. The explore row fills only after the server answers,
        // hence the wait before clicking.
        Activity main = main();
        final ViewGroup row = main.findViewById(R.id.ll_explore_newbooks);
        until(() -> row.getChildCount() > 0);
        // The index is a position in the latest-books row; the books at positions 5 and 2 are
        // named in the tests' own comments.
        row.getChildAt(latest).performClick();
        return loaded(open(main, BookDetailActivity.class));
    }

    private static Activity loaded(final Activity detail) throws Exception {
        until(() -> text(detail, R.id.book_info).contains(" / "));
        return detail;
    }

    /**
     * Counts the rows that have a content text, which both comment and excerpt rows have. The
     * count must be exact, so the wait continues on too few rows or too many.
     */
    private static void untilRows(final ViewGroup list, final int rows) throws Exception {
        until(() -> texts(list, R.id.tv_content).size() == rows);
    }

    /**
     * Both forms save through their toolbar's menu item, dispatched as if it were tapped.
     */
    private static void save(Activity form) {
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    @Test
    public void detailByIdFromExplore() throws Exception {
        Activity detail = detail(4);
        assertEquals("雾港来信", text(detail, R.id.book_title));
        assertEquals("沈知远 / 南屿文艺出版社 / 2019-06", text(detail, R.id.book_info));
        assertEquals("8.6", text(detail, R.id.tv_rate));
        // The reader, comment and excerpt counters for this book are each 2.
        assertEquals(asList("2", "2", "2"), asList(text(detail, R.id.reader_count), text(detail, R.id.comment_count),
                text(detail, R.id.excerpt_count)));
        // The page view of tab 0 is itself the RecyclerView of the three introduction sections.
        final RecyclerView intro = (RecyclerView) page(detail, 0);
        until(() -> texts(intro, R.id.tv_intro_title).size() == 3);
        assertEquals(asList("内容简介", "作者简介", "图书目录"), texts(intro, R.id.tv_intro_title));
        // Index 1 is the second section, the author's, so only its opening is compared.
        assertTrue(texts(intro, R.id.tv_intro_content).get(1).startsWith("沈知远，生于海边小城"));
        RecyclerView comments = page(detail, 1).findViewById(R.id.comment_list);
        untilRows(comments, 2);
        assertEquals(asList("港口的雾写得太好了，像能闻到咸味。", "十二封信，一封比一封重。最后一封读完在地铁上愣了很久。"),
                texts(comments, R.id.tv_content));
        assertEquals(asList("lindu", "qiaomu"), texts(comments, R.id.tv_username));
        comments.getChildAt(0).findViewById(R.id.avatar).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity()); // a commenter's avatar opens nothing
        RecyclerView excerpts = page(detail, 2).findViewById(R.id.excerpt_list);
        untilRows(excerpts, 2);
        assertEquals(asList("有些信不是为了被回复才写的。", "雾散的时候，整座城市像刚从信封里抽出来。"), texts(excerpts, R.id.tv_content));
        assertEquals("开篇就喜欢上了。", texts(excerpts, R.id.tv_note).get(1));
    }

    @Test
    public void failedAndEmptyAnswersLeaveTheScreenUsable() throws Exception {
        Activity detail = detail(4);
        // Each row holds a tab index, that tab's SwipeRefreshLayout id and its list id, so both
        // tabs go through the same failure steps.
        int[][] tabs = {{1, R.id.comment_swipe, R.id.comment_list}, {2, R.id.excerpt_swipe, R.id.excerpt_list}};
        for (int[] tab : tabs) {
            // Waits for the first load to succeed, so the failures below hit a list that already
            // has rows.
            untilRows((ViewGroup) page(detail, tab[0]).findViewById(tab[2]), 2);
            SwipeRefreshLayout swipe = detail.findViewById(tab[1]);
            try (Closeable failing = StandIns.answering(StandIns.API, 500)) {
                for (int pulls = 0; pulls < 2; pulls++) { // each pull asks again and ends
                    // Clearing the toasts before each pull keeps the wait from passing on the
                    // previous round's toast. The second round shows that a pull after a failure
                    // asks again and toasts again.
                    ShadowToast.reset();
                    pull(swipe);
                    untilToast("读取失败，请重试");
                    // A false isRefreshing means the failure path stopped the spinner.
                    assertFalse(swipe.isRefreshing());
                }
            }
        }

        ShadowToast.reset();
        // A 204 answer has no body. A new detail screen built from the same intent must show the
        // same failure toast. settle then runs its remaining work, and the test passes as long as
        // nothing throws.
        try (Closeable empty = StandIns.answering(StandIns.API, 204)) {
            start(detail.getIntent());
            untilToast("读取失败，请重试");
            settle();
        }
    }

    @Test
    public void detailByIsbnFromSearchShowsEmptyTabs() throws Exception {
        Activity main = main();
        nav(main, R.id.nav_search);
        Activity search = open(main, SearchActivity.class);
        search(search, "安静的力量");
        final RecyclerView list = search.findViewById(R.id.search_book_recycler);
        // Exactly one search hit is expected for this title.
        until(() -> texts(list, R.id.tv_book_title).size() == 1);
        list.getChildAt(0).performClick();
        Activity detail = loaded(open(search, BookDetailActivity.class));
        assertEquals("[美] 艾伦·马什 / [译]林晓 / 心田出版社 / 2020-08", text(detail, R.id.book_info));
        // All three counters are 0 for the book reached through search.
        assertEquals(asList("0", "0", "0"), asList(text(detail, R.id.reader_count), text(detail, R.id.comment_count),
                text(detail, R.id.excerpt_count)));
        final RecyclerView intro = (RecyclerView) page(detail, 0);
        until(() -> texts(intro, R.id.tv_intro_title).size() == 3);
        String[] empty = {"暂无评论", "暂无书摘"};
        // Tabs 1 and 2 have no rows for this book, so each shows its empty view, whose text must
        // equal empty[tab - 1].
        for (int tab = 1; tab <= 2; tab++) {
            final View page = page(detail, tab);
            until(() -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE); // in place of the list
            assertEquals(empty[tab - 1], ((TextView) page.findViewById(R.id.tv_text)).getText().toString());
        }
    }

    @Test
    public void favouriteTogglesWhenLoggedInAndAsksToLogInOtherwise() throws Exception {
        Activity detail = detail(4);
        ShineButton heart = detail.findViewById(R.id.shine_button);
        // While logged out, a tap only toasts and starts the login screen; next asserts that
        // intent and consumes it.
        heart.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(detail, LoginActivity.class);
        // The heart stays unchecked because the favourite was refused.
        assertFalse(heart.isChecked());

        StandIns.login("lindu", "YOUR_PASSWORD"); // back on the same screen
        // shelf(2) reads the favourites tab from a new launcher, so each check sees the server's
        // state. It holds one book before, has the detail's book added first after the first tap,
        // and loses it again after the second tap.
        assertEquals(asList("星轨之外"), shelf(2));
        heart.performClick();
        untilToast("收藏成功");
        assertEquals(asList("雾港来信", "星轨之外"), shelf(2));
        heart.performClick();
        untilToast("取消收藏成功");
        assertEquals(asList("星轨之外"), shelf(2));
    }

    @Test
    public void commentOfFiveCharactersOrMoreIsPublished() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        Activity detail = detail(5); // 纸上茶馆, no comments yet
        detail.findViewById(R.id.fab_comment).performClick();
        Activity form = open(detail, CommentAddActivity.class);
        EditText content = form.findViewById(R.id.et_content);
        // Four characters are refused by the form itself with the minimum-length toast, read
        // without waiting, and the form stays open.
        content.setText("好书好书");
        save(form);
        assertEquals("评论内容不能少于 5 个字", ShadowToast.getTextOfLatestToast());
        content.setText("茶馆里的人，一个个都活了。");
        save(form);
        untilToast("评论发表成功");
        // A successful post finishes the form.
        assertTrue(form.isFinishing());

        final RecyclerView comments = page(detail, 1).findViewById(R.id.comment_list);
        // The comment list was loaded empty, so a pull is needed before the new comment can
        // appear.
        pull((ViewGroup) detail.findViewById(R.id.comment_swipe));
        untilRows(comments, 1); // the short one was not sent
        assertEquals(asList("茶馆里的人，一个个都活了。"), texts(comments, R.id.tv_content));
        assertEquals(asList("lindu"), texts(comments, R.id.tv_username));
    }

    @Test
    public void excerptReachesTheServerWithNoteAndPrivacy() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        Activity detail = detail(2); // 星轨之外, no excerpts yet
        // Each row is {content, note, private flag}: empty content, a public excerpt with a note,
        // and a private excerpt without one. A non-empty third field turns the switch on.
        String[][] excerpts = {{"", "", ""}, {"信号穿过了三十年，回到了地面。", "结尾很动人。", ""}, {"只给自己看的一句。", "", "private"}};
        for (String[] e : excerpts) {
            detail.findViewById(R.id.fab_excerpt).performClick();
            Activity form = open(detail, ExcerptAddActivity.class);
            ((EditText) form.findViewById(R.id.et_content)).setText(e[0]);
            ((EditText) form.findViewById(R.id.et_note)).setText(e[1]);
            ((Switch) form.findViewById(R.id.switch_private)).setChecked(!e[2].isEmpty());
            // Clears toasts so the empty-content check reads this save's toast, not the previous
            // success toast.
            ShadowToast.reset();
            save(form);
            // Empty content is refused locally, so that form stays open and the loop opens a new
            // form for the next row.
            if (e[0].isEmpty()) {
                assertEquals("书摘内容不能为空", ShadowToast.getTextOfLatestToast());
                assertFalse(form.isFinishing());
            } else {
                untilToast("书摘发表成功");
                assertTrue(form.isFinishing());
            }
        }
        // the author sees both; another reader only the public one, with its note
        final RecyclerView mine = page(detail, 2).findViewById(R.id.excerpt_list);
        pull((ViewGroup) detail.findViewById(R.id.excerpt_swipe));
        untilRows(mine, 2);
        // The private excerpt, saved last, heads the author's list, ahead of the public one.
        assertEquals(asList(excerpts[2][0], excerpts[1][0]), texts(mine, R.id.tv_content));
        StandIns.login("qiaomu", "qiaomu2024");
        // detail(2) builds a new launcher and detail screen, so the excerpt list is fetched afresh
        // while the other user is logged in.
        RecyclerView theirs = page(detail(2), 2).findViewById(R.id.excerpt_list);
        untilRows(theirs, 1);
        assertEquals(asList(excerpts[1][0]), texts(theirs, R.id.tv_content));
        assertEquals(asList(excerpts[1][1]), texts(theirs, R.id.tv_note));
    }
}
