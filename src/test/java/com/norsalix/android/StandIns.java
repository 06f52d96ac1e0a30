package com.norsalix.android;

import android.os.Looper;

import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.data.OAuthService;
import com.norsalix.android.standin.RestStandIn;
import com.norsalix.android.standin.SearchStandIn;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.SharedCache;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the two stand-in servers, the settings that point the app at them, and waiting. */
public final class StandIns {
    public static RestStandIn rest;
    public static SearchStandIn search;

    /** Starts fresh stand-ins; call before the application is created (e.g. from @BeforeClass). */
    public static void start() throws Exception {
        rest = new RestStandIn();
        search = new SearchStandIn();
        System.setProperty("norsalix.api_base_url", rest.start());
        System.setProperty("norsalix.search_base_url", search.start());
    }

    public static void stop() throws Exception {
        rest.shutdown();
        search.shutdown();
    }

    /** One process runs one application, Robolectric one a test: the app's singleton store follows it (@Before). */
    public static void freshStore() throws Exception {
        Field f = SharedCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MyApplication.accessTokenIsRefreshing = false;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own OAuth call, token store and profile refresh. */
    public static void login(String account, String password) throws Exception {
        AccessToken token = MyApplication.getOAuthService().getAccessToken(OAuthService.ACCESS_GRANT_TYPE,
                MyApplication.clientId, MyApplication.clientSecret, account, password).execute().body();
        MyApplication.setAccessToken(token);
        CustomUtils.refreshLoginProfileA();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return CustomUtils.getUserProfile() != null;
            }
        });
    }
}
