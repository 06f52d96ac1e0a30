package com.norsalix.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.norsalix.android.activity.FeedbackActivity;
import com.norsalix.android.activity.MainActivity;
import com.norsalix.android.activity.SettingsActivity;
import com.norsalix.android.activity.TestActivity;
import com.norsalix.android.activity.WebviewActivity;
import com.norsalix.android.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (from the launcher's drawer), its feedback and web pages, and TestActivity, against the REST stand-in. */
public class SettingsTest extends AppScreens {

    @Test
    public void versionRowHandsNewerVersionToUpdateAgentElseSaysLatest() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.rl_settings_version).performClick(); // the server has version 2, the app is 1
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // When the check is handed to the update agent, the only sign is a log entry under
                // the agent's tag; no toast appears.
                return !ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty();
            }
        });
        // The message also states that the check was not limited to wifi.
        assertEquals("update check handed to update agent (only wifi: false)", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
        // No toast appears when a newer version is found.
        assertNull(ShadowToast.getTextOfLatestToast());

        // StandIns.rest sets the newest version the server reports. At 1, equal to the app's
        // version, the row shows the latest-version toast instead.
        StandIns.rest.setNewestVersionCode(1);
        settings.findViewById(R.id.rl_settings_version).performClick();
        waitForToast("当前已经是最新版本");
        // Still one log entry, so the second check did not reach the agent.
        assertEquals(1, ShadowLog.getLogsForTag("UmengUpdateAgent").size());
        // Puts back the value of 2 that the first click relied on.
        StandIns.rest.setNewestVersionCode(2);
    }

    @Test
    public void feedbackSendsTheTextAndRefusesAnEmptyOne() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.rl_settings_feedback).performClick();
        // The feedback screen is started from the settings activity, so its intent is taken from
        // that activity's shadow.
        Activity feedback = open(shadowOf(settings).getNextStartedActivity(), FeedbackActivity.class);
        Toolbar toolbar = feedback.findViewById(R.id.toolbar);

        // Saving an empty field toasts at once, read here without waiting, and keeps the screen
        // open.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望能按出版日期排序书柜");
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitForToast("反馈成功，谢谢");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutRowOpensTheWebPageWithItsHeadersAndTitle() throws Exception {
        Map<String, String> headers = new HashMap<>();
        // While logged out, the page gets only the version header, carrying the app's version code
        // 1.
        headers.put("Versioncode", "1");
        about(headers);

        StandIns.login("lindu", "YOUR_PASSWORD");
        // When logged in, the bearer token joins the same headers. The whole map must match, so no
        // other header may appear.
        headers.put("Authorization", "Bearer " + MyApplication.getAccessToken().getAccessToken());
        about(headers);
    }

    @Test
    public void notificationSwitchStopsAndResumesPushAndShowsItsState() throws Exception {
        Activity settings = settings();
        // Notifications start switched on.
        assertTrue(((Switch) settings.findViewById(R.id.switch_settings_notification)).isChecked());
        settings.findViewById(R.id.rl_settings_notification).performClick();
        // Tapping the row turns the switch off with a toast, and the push library reports push as
        // stopped.
        assertEquals("消息通知关闭成功", ShadowToast.getTextOfLatestToast());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));

        // A new settings screen reads the stored setting, so its switch shows off.
        settings = settings();
        Switch sw = settings.findViewById(R.id.switch_settings_notification);
        assertFalse(sw.isChecked());
        // Tapping the switch itself also toggles the setting, here back on.
        sw.performClick();
        assertEquals("消息通知开启成功", ShadowToast.getTextOfLatestToast());
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        // A third screen confirms the on state was kept.
        assertTrue(((Switch) settings().findViewById(R.id.switch_settings_notification)).isChecked());
    }

    @Test
    public void testActivityLogsTheTokenAndTheExploreTitles() throws Exception {
        Robolectric.buildActivity(TestActivity.class).setup();
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the token log and exactly five lines under the API tag, since both are
                // logged only after their answers arrive.
                return !ShadowLog.getLogsForTag("OAUTH").isEmpty() && messages("_API").size() == 5;
            }
        });
        assertEquals("success", ShadowLog.getLogsForTag("OAUTH").get(0).msg);
        // One success line, then one line each with the first slider, latest book, top chart entry
        // and hot tag of the explore answer.
        assertEquals(Arrays.asList("getExplore success", "getExplore success Slider: 秋日书单：在城市里慢慢走",
                "getExplore success Lastestbook: 北纬三十度的餐桌", "getExplore success Topchart: 雾港来信",
                "getExplore success Hottag: 散文"), messages("_API"));
    }

    /**
     * Collects the messages of a log tag in the order they were logged.
     */
    private static List<String> messages(String tag) {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) l.add(item.msg);
        return l;
    }

    /** The about row of a freshly opened Settings, and the web page it opens. */
    private static void about(Map<String, String> headers) {
        // A new settings screen per call, so a login between calls changes the headers the page is
        // opened with.
        settings().findViewById(R.id.rl_settings_about).performClick();
        // The about page is started from the application context, so its intent is taken from the
        // application's shadow.
        Activity web = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), WebviewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // The web view's shadow records the url and the extra headers of the last loadUrl.
        assertEquals("http://app.example/webapp/about", shadowOf(view).getLastLoadedUrl());
        assertEquals(headers, shadowOf(view).getLastAdditionalHttpHeaders());
        assertEquals("关于书柜", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Settings as a user reaches it: the launcher's drawer, 设置. */
    private static Activity settings() {
        // Builds MainActivity directly rather than resolving the launch intent.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return open(shadowOf(main).getNextStartedActivity(), SettingsActivity.class);
    }

    /**
     * Unlike AppScreens.open, this takes the intent itself and asserts that it names the expected
     * class, which it then builds.
     */
    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Same wait as AppScreens.untilToast: it polls until the latest toast equals the text.
     */
    private static void waitForToast(final String text) throws Exception {
        StandIns.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
