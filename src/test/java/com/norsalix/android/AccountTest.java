/*
 * Drives the app's real screens under Robolectric, starting from its launcher intent. The tests
 * click and type into views and then check toasts, the "Shugui" and "jpush" preferences, and the
 * profile kept by CustomUtils. Each screen is opened from the intent the previous one started
 * (next, then open), so every step consumes the last started activity in order. Answers come from
 * StandIns.rest and are awaited by waitUntil, which polls a condition, while settle and idle come
 * from AppScreens to run pending work. StandIns.login sets up a logged-in user before a screen is
 * launched.
 */
package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norsalix.android.activity.BookAddActivity;
import com.norsalix.android.activity.BookDetailActivity;
import com.norsalix.android.activity.CommentAddActivity;
import com.norsalix.android.activity.ExcerptAddActivity;
import com.norsalix.android.activity.LoginActivity;
import com.norsalix.android.activity.RegActivity;
import com.norsalix.android.activity.WebviewActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.utils.ACache;
import com.norsalix.android.utils.CustomUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norsalix.android.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the app's start: login, register, logout, token refresh at start, login gate, profile. */
public class AccountTest extends AppScreens {

    /**
     * Checks the local checks first (account before password), then a wrong password that stores
     * nothing and keeps the screen open, then the right one. The right password stores a token,
     * the profile with id 1, and the push alias "user_id_1".
     */
    @Test
    public void loginFromDrawerHeader() throws Exception {
        Activity main = launcher().get();
        final TextView header = main.findViewById(R.id.nav_username);
        assertEquals("点击登录", header.getText().toString());
        final Activity login = loginScreen(main);
        assertEquals("用户名 / 邮箱", ((TextView) login.findViewById(R.id.et_login_account)).getHint().toString());

        // An empty account is refused locally; settle then lets any stray callback run so the
        // toast checked is really the last one.
        click(login, R.id.btn_login);
        settle();
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_account, "lindu");
        click(login, R.id.btn_login);
        settle();
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_pwd, "not-the-password");
        click(login, R.id.btn_login);
        // Waits for the server's refusal, then settles so any late callback would already have
        // stored something before the nulls are checked.
        waitUntil(toastIs("用户名或密码错误"));
        settle();
        assertNull(MyApplication.getAccessToken());
        assertNull(CustomUtils.getUserProfile());
        // String.valueOf turns an unset alias (null) into "null", so the check cannot throw.
        assertFalse(String.valueOf(alias()).startsWith("user_id_"));
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_pwd, "YOUR_PASSWORD");
        click(login, R.id.btn_login);
        // Both the login screen closing and the drawer header of the still-open main screen
        // changing are awaited, since either one alone could come first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() && header.getText().toString().equals("lindu");
            }
        });
        assertNotNull(MyApplication.getAccessToken());
        assertEquals(1, (int) CustomUtils.getUserProfile().getId());
        assertEquals("lindu", CustomUtils.getUserProfile().getUsername());
        assertEquals("user_id_1", alias());
    }

    /**
     * Registration covers a refused SMS request and then the countdown. The countdown is checked
     * across stop and restart, and across destroy and reopen. After that come the form's checks in
     * order, a taken username, and finally a login with the new account on the login screen left
     * open underneath.
     */
    @Test
    public void registerWithSmsCode() throws Exception {
        final Activity login = loginScreen(launcher().get());
        click(login, R.id.btn_login_reg);
        Intent regIntent = next(login);
        ActivityController<?> rc = open(regIntent);
        Activity reg = rc.get();
        assertTrue(reg instanceof RegActivity);

        // The SMS button shows the countdown seconds in its own text while it is disabled.
        final TextView sms = reg.findViewById(R.id.btn_reg_sms);
        type(reg, R.id.et_reg_phone, "13900000002");
        sms.performClick();
        // A phone already taken gets the server's message as the toast, and the button stays
        // enabled so another number can be tried.
        waitUntil(toastIs("该手机号已被注册")); // the error body as it comes
        assertTrue(sms.isEnabled());
        String phone = "13700000003";
        type(reg, R.id.et_reg_phone, phone);
        sms.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getText().toString().equals("60");
            }
        });
        assertFalse(sms.isEnabled());
        // The count drops once a second: 60 minus 3 seconds gives 57.
        idle(3000);
        assertEquals("57", sms.getText().toString());
        // going home and coming back to the same screen goes on from there
        rc.pause().stop();
        idle(2000);
        rc.restart().resume();
        idle(1000);
        // 57 only drops to 56 here: the 2 seconds spent stopped did not count, and only the 1
        // second after the resume did.
        assertEquals("56", sms.getText().toString());
        // leaving the screen keeps the seconds; reopening resumes them
        rc.pause().stop().destroy();
        rc = open(regIntent);
        reg = rc.get();
        TextView sms2 = reg.findViewById(R.id.btn_reg_sms);
        // A new activity for the same intent shows the saved 56 at once and the button stays
        // disabled, so the countdown outlives the screen.
        assertEquals("56", sms2.getText().toString());
        assertFalse(sms2.isEnabled());
        idle(1000);
        assertEquals("55", sms2.getText().toString());

        // the form's checks in their order, each toasting and sending nothing
        refused(reg, "请填写用户名");
        type(reg, R.id.et_reg_username, "xinren");
        refused(reg, "请填写密码");
        // "12345" has five characters, one short of the required six, so it reaches the length
        // check.
        type(reg, R.id.et_reg_pwd, "12345");
        refused(reg, "密码不能短于6个字符");
        type(reg, R.id.et_reg_pwd, "xinren2024");
        type(reg, R.id.et_reg_pwdrepeat, "xinren2025");
        refused(reg, "两次输入的密码不一致");
        type(reg, R.id.et_reg_pwdrepeat, "xinren2024");
        // The reopened screen started with empty fields, so the phone typed earlier is gone and
        // this check fires even though a code was sent.
        refused(reg, "请填写手机号码");
        type(reg, R.id.et_reg_phone, phone);
        refused(reg, "请填写短信验证码");

        // The code StandIns.rest last issued for this phone, so the request passes every local
        // check and reaches the server.
        type(reg, R.id.et_reg_sms, StandIns.rest.lastCode(phone));
        type(reg, R.id.et_reg_username, "lindu");
        click(reg, R.id.btn_reg);
        // A username that is already taken is refused by the server. The form comes back (sv_reg
        // visible, pb_reg hidden) and the screen stays open for a retry.
        waitUntil(toastIs("该用户名已被注册"));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.sv_reg).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.pb_reg).getVisibility());
        assertFalse(reg.isFinishing());

        type(reg, R.id.et_reg_username, "xinren");
        click(reg, R.id.btn_reg);
        // Final copy so the anonymous Callable can read the activity.
        final Activity done = reg;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done.isFinishing();
            }
        });
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        // The login screen from the start of the test is still open under the finished
        // registration screen and is reused here.
        type(login, R.id.et_login_account, "xinren");
        type(login, R.id.et_login_pwd, "xinren2024");
        click(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() && CustomUtils.getUserProfile() != null;
            }
        });
        assertEquals("xinren", CustomUtils.getUserProfile().getUsername());
    }

    /**
     * Logging out from Settings clears the token, profile and alias. It resets the drawer header
     * and the two tabs that need a user, and hides the logout button the next time Settings opens.
     */
    @Test
    public void logoutFromSettings() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        ActivityController<?> mc = launcher();
        Activity main = mc.get();
        TextView header = main.findViewById(R.id.nav_username);
        assertEquals("lindu", header.getText().toString());
        assertEquals("user_id_1", alias());

        Activity settings = settings(mc);
        View logout = settings.findViewById(R.id.btn_settings_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // The click finishes Settings at once, with no confirmation step.
        logout.performClick();
        assertTrue(settings.isFinishing());
        // Resumes the launcher, which settings() paused, as the user returning to it would, then
        // runs the main looper so its resume work is done before the checks.
        mc.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(MyApplication.getAccessToken());
        assertNull(CustomUtils.getUserProfile());
        // After logout the alias is "" rather than null, so it has been written, not just left
        // unset.
        assertEquals("", alias());
        assertEquals("点击登录", header.getText().toString());
        // Tabs 1 and 3 show a login prompt in place of their content.
        assertEquals("请登录后使用书柜", tabText(main, 1));
        assertEquals("请登录后查看消息", tabText(main, 3));
        assertEquals(View.GONE, settings(mc).findViewById(R.id.btn_settings_logout).getVisibility());
    }

    /**
     * At app start the token is refreshed only when at most a day is left. Set to a day minus a
     * minute, the start refreshes it and the profile; with more than a day left, a start sends
     * nothing. A refresh the server refuses logs the user out.
     */
    @Test
    public void tokenRefreshAtStart() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        // Mode 0 is MODE_PRIVATE; "Shugui" is the file where the app keeps the token fields.
        final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("Shugui", 0);
        final String old = sp.getString("access_token", "");
        // at most a day left (the cached profile lapses with the token): the start refreshes both
        sp.edit().putLong("expired_at", System.currentTimeMillis() + 86400000L - 60000).commit();
        ACache.get(RuntimeEnvironment.getApplication()).remove("user_profile");
        // Runs a fresh MyApplication's onCreate, the same startup a new process performs.
        appStart();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !sp.getString("access_token", "").equals(old) && CustomUtils.getUserProfile() != null;
            }
        });
        // The new expiry lies more than six days ahead, so the next start has well over a day
        // left.
        assertTrue(sp.getLong("expired_at", 0) > System.currentTimeMillis() + 6 * 86400000L);
        assertEquals("lindu", CustomUtils.getUserProfile().getUsername());

        // more than a day left: nothing is sent, the token stays
        String current = sp.getString("access_token", "");
        String refresh = sp.getString("refresh_token", "");
        appStart();
        // Settles instead of waiting, since nothing is expected to change; equal tokens afterwards
        // show no refresh was sent.
        settle();
        assertEquals(current, sp.getString("access_token", ""));
        assertEquals(refresh, sp.getString("refresh_token", ""));

        // a refused refresh clears the user
        sp.edit().putLong("expired_at", System.currentTimeMillis() + 3600000L).putString("refresh_token", "refused").commit();
        // An expiry one hour (3,600,000 ms) away forces a refresh, and the refresh token "refused"
        // makes the server turn it down.
        appStart();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getAccessToken() == null;
            }
        });
        assertNull(CustomUtils.getUserProfile());
        assertEquals("", alias());
    }

    /**
     * While logged out, each screen that needs a user opens, toasts a login request, starts
     * LoginActivity and finishes. The book-add drawer item and the detail screen's comment and
     * excerpt buttons are covered.
     */
    @Test
    public void loginGate() throws Exception {
        Activity main = launcher().get();
        nav(main).getMenu().performIdentifierAction(R.id.nav_book_add, 0);
        gate(open(next(main)).get(), BookAddActivity.class);

        // The explore row fills only after its answer arrives, so its first book is awaited before
        // the click.
        final ViewGroup hot = main.findViewById(R.id.ll_explore_hotbooks);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getChildCount() > 0;
            }
        });
        hot.getChildAt(0).performClick();
        Activity detail = open(next(main)).get();
        final View fabComment = detail.findViewById(R.id.fab_comment);
        // The comment button gets its click listener only some time after the detail screen opens,
        // so the click waits for it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fabComment.hasOnClickListeners();
            }
        });
        fabComment.performClick();
        gate(open(next(detail)).get(), CommentAddActivity.class);
        detail.findViewById(R.id.fab_excerpt).performClick();
        gate(open(next(detail)).get(), ExcerptAddActivity.class);
    }

    /**
     * Shows the user's own profile with its counts, intro and edit button. The edit button opens
     * the web edit page with the token as a Bearer header. A shelf book opens its detail. Another
     * user's profile, reached from a notification, has no intro and no edit button.
     */
    @Test
    public void profiles() throws Exception {
        StandIns.login("lindu", "YOUR_PASSWORD");
        Activity main = launcher().get();
        nav(main).getHeaderView(0).performClick();
        Activity own = open(next(main)).get();
        // The own profile shows 4 books, "1" excerpt, "2" likes and an intro.
        profileShows(own, "lindu", 4, "1", "2", "爱读书，也爱在城市里散步。");
        View edit = own.findViewById(R.id.edit_profile_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Activity page = open(next(own)).get();
        assertTrue(page instanceof WebviewActivity);
        WebView web = page.findViewById(R.id.webview);
        // The web page loads with the same token the app holds, sent as "Bearer <access_token>".
        assertEquals("http://bookapp.example/webapp/user/edit", shadowOf(web).getLastLoadedUrl());
        assertEquals("Bearer " + MyApplication.getAccessToken().getAccessToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        ((ViewGroup) own.findViewById(R.id.ll_profile_bookshelf)).getChildAt(0).performClick();
        Intent book = next(own);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // The detail intent carries 4 under the "value" extra.
        assertEquals(4, book.getIntExtra("value", 0));

        // another user's profile, from a notification's avatar
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        final RecyclerView list = main.findViewById(R.id.notifications_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Robolectric lays nothing out by itself, so the list is measured and laid out at
        // 1080×1920 to get child views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View sender = list.getChildAt(1).findViewById(R.id.avatar); // the newest, a notice, has no sender
        // While this lock is held, StandIns.rest cannot answer the profile request. The opened
        // profile is therefore backed out of and destroyed before its answer arrives.
        synchronized (StandIns.rest) { // it answers once the user has gone back
            sender.performClick();
            ActivityController<?> left = open(next(main));
            left.get().onBackPressed();
            left.pause().stop().destroy();
        }
        // Lets the held-back answer arrive after its screen is gone; the next click must still
        // open a profile that loads normally.
        settle();
        sender.performClick();
        Activity other = open(next(main)).get();
        // The other user shows 3 books, "1" excerpt and "2" likes, and has no intro, so the intro
        // view is hidden.
        profileShows(other, "qiaomu", 3, "1", "2", null);
        assertEquals(View.GONE, other.findViewById(R.id.edit_profile_btn).getVisibility());
    }

    // --- helpers ---

    private static ActivityController<?> launcher() throws Exception {
        // The package manager's launch intent starts whatever activity the manifest marks as the
        // launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    private static ActivityController<?> open(Intent intent) throws Exception {
        // A null intent means the last action opened no screen.
        assertNotNull("no screen was opened", intent);
        // setup() takes the activity through create, start and resume, so the screen is visible
        // and interactive when returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup();
    }

    /** The screen the app opened last, from this activity or from the application context. */
    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns. Screens started through the
        // application context are recorded on the application's shadow instead, hence the second
        // lookup.
        Intent i = shadowOf(from).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static NavigationView nav(Activity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static Activity loginScreen(Activity main) throws Exception {
        // While logged out, the drawer header opens the login screen; the profiles test shows it
        // opens the profile when logged in.
        nav(main).getHeaderView(0).performClick();
        Activity login = open(next(main)).get();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Opens Settings from the drawer, the launcher pausing meanwhile. */
    private static Activity settings(ActivityController<?> mc) throws Exception {
        nav(mc.get()).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Activity settings = open(next(mc.get())).get();
        // The launcher is paused only after Settings is open, as it would be once covered. Callers
        // resume it themselves.
        mc.pause();
        return settings;
    }

    /** The empty view's text of a tab after the user selects it. */
    private static String tabText(Activity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragment is read through the adapter for that position; idling the looper first
        // ensures it has been created.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return ((TextView) page.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** A new application instance on the app's own context, started as the process start does. */
    private static void appStart() {
        MyApplication app = new MyApplication();
        // Attaches the new application to the test app's base context, so both read and write the
        // same preferences and cache folder.
        shadowOf(app).callAttach(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
    }

    /**
     * Asserts that the screen itself opened before refusing, so the gate sits in the gated screen
     * and not in the caller.
     */
    private static void gate(Activity screen, Class<?> type) {
        assertEquals(type, screen.getClass());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void profileShows(final Activity p, String name, final int books, String excerpts, String likes,
                                     String intro) throws Exception {
        final TextView count = p.findViewById(R.id.book_count);
        final ViewGroup shelf = p.findViewById(R.id.ll_profile_bookshelf);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both the count text and the shelf's children are awaited, since they fill in
                // from the answer separately; books + "" turns the number into its text.
                return count.getText().toString().equals(books + "") && shelf.getChildCount() == books;
            }
        });
        assertEquals(name, ((TextView) p.findViewById(R.id.user_username)).getText().toString());
        assertEquals(excerpts, ((TextView) p.findViewById(R.id.excerpt_count)).getText().toString());
        assertEquals(likes, ((TextView) p.findViewById(R.id.like_count)).getText().toString());
        TextView tvIntro = p.findViewById(R.id.user_intro);
        // A null intro means the intro view must be hidden.
        assertEquals(intro == null ? View.GONE : View.VISIBLE, tvIntro.getVisibility());
        if (intro != null) {
            assertEquals(intro, tvIntro.getText().toString());
        }
    }

    /** The form refuses with this toast and sends nothing (sending hides the form). */
    private static void refused(Activity reg, String message) throws Exception {
        // The toast is checked right after the click, then again after settle. This way no later
        // server toast replaced it, and the still-visible form shows that nothing was sent.
        click(reg, R.id.btn_reg);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.sv_reg).getVisibility());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events, which is enough for screens that read the field
     * when a button is pressed.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String alias() {
        // The alias under key "jpush_alias" is null when never written and "" after logout.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("jpush_alias", null);
    }

    /**
     * Compares with the latest toast on each poll, so waitUntil ends as soon as that toast
     * appears.
     */
    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
