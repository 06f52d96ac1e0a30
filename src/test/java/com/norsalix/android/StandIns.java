package com.norsalix.android;

import android.os.Looper;

import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.data.OAuthService;
import com.norsalix.android.standin.RestStandIn;
import com.norsalix.android.standin.SearchStandIn;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.SharedCache;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.net.InetAddress;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the two stand-in servers, the settings that point the app at them, and waiting. */
public final class StandIns {
    /**
     * Set by start() and used by stop(), so stop() needs start() to have run first.
     */
    public static RestStandIn rest;
    public static SearchStandIn search;
    /** The settings that point the app at the REST and the book-search servers. */
    public static final String API = "norsalix.api_base_url", SEARCH = "norsalix.search_base_url";

    /** Starts fresh stand-ins; call before the application is created (e.g. from @BeforeClass). */
    public static void start() throws Exception {
        rest = new RestStandIn();
        search = new SearchStandIn();
        System.setProperty(API, rest.start());
        System.setProperty(SEARCH, search.start());
    }

    public static void stop() throws Exception {
        rest.shutdown();
        search.shutdown();
    }

    /** Points the setting at a server that answers every request with this status and no body; close() points it back. */
    public static Closeable answering(final String setting, final int status) throws Exception {
        final String old = System.getProperty(setting);
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(status);
            }
        });
        // Port 0 lets the system pick a free port, which getPort() then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(setting, "http://127.0.0.1:" + server.getPort());
        // close() restores the previous address before shutting the server down.
        return () -> {
            System.setProperty(setting, old);
            server.shutdown();
        };
    }

    /** One process runs one application, Robolectric one a test: the app's singleton store follows it (@Before). */
    public static void freshStore() throws Exception {
        // Clearing the private static instance by reflection makes the next use of SharedCache
        // build a new store. The token-refresh flag is also reset, so a refresh marked in one test
        // does not carry into the next.
        Field f = SharedCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MyApplication.accessTokenIsRefreshing = false;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, and the test fails once 10000 ms of
        // wall-clock time have passed. The short sleep gives work on other threads, such as
        // network replies, time to post to the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after success runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own OAuth call, token store and profile refresh. */
    public static void login(String account, String password) throws Exception {
        AccessToken token = MyApplication.getOAuthService().getAccessToken(OAuthService.ACCESS_GRANT_TYPE,
                MyApplication.clientId, MyApplication.clientSecret, account, password).execute().body();
        MyApplication.setAccessToken(token);
        CustomUtils.refreshLoginProfileA();
        // Idles the looper until the profile refresh has stored a profile, so callers see a
        // complete login.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return CustomUtils.getUserProfile() != null;
            }
        });
    }
}
