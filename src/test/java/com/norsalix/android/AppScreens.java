package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.*;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: fresh stand-ins per class; following the app's intents, waiting, reading screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        StandIns.stop();
    }

    /**
     * Runs before every test of a subclass, after the class-level start, so each test begins from
     * the store that freshStore leaves.
     */
    @Before
    public void loggedOut() throws Exception {
        StandIns.freshStore();
    }

    /**
     * Builds the launcher as the device would: the package manager's launch intent for this
     * package names the class, and start builds it.
     */
    static Activity main() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * Loads the intent's component class by name and runs it through setup (create, start, resume,
     * visible). An intent with no component makes getComponent return null, so this call throws.
     */
    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The intent the activity (or, for null, the application) started last; it must name the class. */
    static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be consumed only once. Screens started from the application context are queued on
        // the application's shadow, which a null from selects.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Follows the started intent: builds the next screen from it. */
    static Activity open(Activity from, Class<?> expected) throws Exception {
        return start(next(from, expected));
    }

    /** A drawer menu item, handled by the NavigationView's own menu dispatch. */
    static void nav(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Types the keyword into the search screen and taps its search button. */
    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.ib_search).performClick();
    }

    /**
     * Polls the condition through StandIns.waitUntil; the lambdas given here read views or toasts
     * and are evaluated again on each poll.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        StandIns.waitUntil(condition);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text still matches
     * unless ShadowToast.reset ran in between. Calling text.equals keeps a null latest toast from
     * throwing.
     */
    static void untilToast(final String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Gives the requests already sent time to come back. */
    static void settle() throws InterruptedException {
        // Thirty rounds of running queued main-looper work, each followed by a 10 ms sleep, give
        // about 300 ms of real time for answers to be posted back. Unlike until, it always waits
        // the full time and checks nothing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of looper time,
     * such as delayed posts and animation frames.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Selects the tab (of the launcher or the book detail) and returns its page. */
    static View page(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Lets the tab selection and the pager's page change run before the page is looked up.
        idle(50);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the fragment at this position and returns its view; callers
        // cast it or search it for the list they need.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    /** The book titles of the launcher's bookshelf (1) or favourites (2) tab. */
    static List<String> shelf(int tab) throws Exception {
        // Builds a new launcher on each call, so the shelf is fetched again from the server rather
        // than read from a screen opened earlier.
        final ViewGroup grid = page(main(), tab).findViewById(R.id.gridView);
        // Waits for at least one title, so an empty shelf keeps this waiting rather than returning
        // an empty list.
        until(() -> texts(grid, R.id.tv_book_title).size() > 0);
        return texts(grid, R.id.tv_book_title);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the children of the laid-out list or row. */
    static List<String> texts(ViewGroup list, int id) {
        // The short idle first lets an adapter that has just changed lay out its rows. Only the
        // children that are present are read, so rows scrolled out of the layout are not returned.
        idle(50);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null) texts.add(tv.getText().toString());
        }
        return texts;
    }

    /**
     * A finger pulling down across the SwipeRefreshLayout, then the end of its spinner's animation, which only
     * drawing would bring (Robolectric does not draw): there the layout tells its listener to refresh.
     */
    static void pull(ViewGroup v) throws Exception {
        // All events share one down time t. Their event times run from t+20 to t+800, so the
        // gesture reads as an 800 ms drag.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger goes down at mid width, 10 px from the top. It then moves down in 20 px steps
        // to 800 px, well beyond a short drag, and lifts there.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 800, 0));
        // View.onAnimationEnd is protected, so it is reached through reflection with
        // setAccessible. Calling it on the spinner stands in for the end of the release animation.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof ImageView) end.invoke(v.getChildAt(i)); // the spinner
        }
    }
}
