package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The start command (README): both stand-ins, then the app from its launcher; prints the first screen.
 * Left out of the normal test run; run with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
        System.out.println("REST stand-in: " + System.getProperty("norsalix.api_base_url")
                + ", search stand-in: " + System.getProperty("norsalix.search_base_url"));
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIns.stop();
    }

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest, and asSubclass fails if the named class is
        // not an Activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ViewGroup hot = main.findViewById(R.id.ll_explore_hotbooks);
        // Only the top chart row is waited for before everything is read.
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getChildCount() > 0;
            }
        });
        StringBuilder sb = new StringBuilder("\n== " + main.getClass().getName() + " ==\ntabs:");
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        sb.append("\ndrawer header: ").append(((TextView) main.findViewById(R.id.nav_username)).getText());
        sb.append("\nhot tags:");
        GridView tags = main.findViewById(R.id.grid_explore);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            // Each tag item is a Map, and its "text" entry is printed.
            sb.append(' ').append(((Map<?, ?>) tags.getAdapter().getItem(i)).get("text"));
        }
        sb.append("\nlatest books:").append(titles(main.<ViewGroup>findViewById(R.id.ll_explore_newbooks)));
        sb.append("\ntop chart:").append(titles(hot));
        System.out.println(sb);
    }

    /**
     * Wraps each child's tv_book_title text in 《》; an empty row gives an empty string.
     */
    private static String titles(ViewGroup row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(" 《").append(((TextView) row.getChildAt(i).findViewById(R.id.tv_book_title)).getText()).append('》');
        }
        return sb.toString();
    }
}
