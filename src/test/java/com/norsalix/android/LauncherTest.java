package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.norsalix.android.application.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void noServer() {
        // no server: a closed local port, so the requests fail at once and only toast
        System.setProperty("norsalix.api_base_url", "http://127.0.0.1:9");
        System.setProperty("norsalix.search_base_url", "http://127.0.0.1:9");
    }

    @Test
    public void launcherStartsWithItsFourTabs() throws Exception {
        // The application class built by Robolectric must be the app's own.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norsalix.android");
        // The class is resolved from the launch intent, as AppScreens.start does, rather than
        // named directly.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        String[] titles = {"发现", "书柜", "收藏", "消息"};
        // Tabs 1 and 2 both show the grid, so both pages must contain it.
        int[] views = {R.id.swipe_explore, R.id.gridView, R.id.gridView, R.id.notifications_list};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // The page is selected before the adapter is asked for it, so the fragment is created
            // and its view inflated.
            pager.setCurrentItem(i);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            // A null view here would mean the page's layout lacks the view expected for that tab.
            assertNotNull(page.getView().findViewById(views[i]));
        }
    }
}
