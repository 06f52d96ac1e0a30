/*
 * Checks the rules beneath the screens, each against a utility or the application directly.
 * friendly_time turns a date string into a relative phrase, and an access token stops being
 * returned once it expires. File-cache entries lapse after their lifetime in seconds or when
 * removed. The time test changes the JVM-wide default time zone and restores it, and runs its
 * calls on a new thread.
 */
package com.norsalix.android;

import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.utils.ACache;
import com.norsalix.android.utils.CustomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the shelf, messages and login rest on: message times, token expiry, the file cache's expiry. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Milliseconds in a minute, an hour and a day, used to build the ages below.
     */
    private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void friendlyTimeTellsHowLongAgo() throws Exception {
        // Rounded down to whole seconds because the formatted strings carry no milliseconds, so
        // the ages come out as exact minutes and hours.
        final long now = System.currentTimeMillis() / 1000 * 1000;
        // The default zone is JVM-wide, so it is saved here and restored in finally. The zone
        // below offsets by DAY/2 - now % DAY. At 03:00 UTC, now % DAY is 3 h and the offset is +9
        // h; at 20:00 UTC it is -8 h. Either way local time is noon.
        TimeZone saved = TimeZone.getDefault();
        // a zone where it is noon now, so that two hours ago is still today
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - now % DAY), "noon"));
        try {
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final List<String> got = new ArrayList<>();
            // a thread of its own: CustomUtils keeps its day format per thread, in the zone of its first use
            Thread t = new Thread(new Runnable() {
                public void run() {
                    for (long ago : new long[]{2 * MINUTE, 2 * HOUR, DAY, 2 * DAY, 5 * DAY, 20 * DAY}) {
                        // Each age is formatted as yyyy-MM-dd HH:mm:ss in the default zone and
                        // passed to friendly_time as text.
                        got.add(CustomUtils.friendly_time(f.format(new Date(now - ago))));
                    }
                    // A date string that does not parse.
                    got.add(CustomUtils.friendly_time("2024-04-1x"));
                }
            });
            t.start();
            t.join();
            // From 2 minutes to 5 days the phrase counts back in minutes, hours, the two day words
            // and days. At 20 days it is the plain date, computed here in the same zone, and the
            // unparsable input gives "Unknown". The leading spaces of the day words are part of
            // what is expected.
            assertEquals(Arrays.asList("2 分钟前", "2 小时前", " 昨天", " 前天", "5 天前",
                    new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 20 * DAY)), "Unknown"), got);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void accessTokenLapsesAtItsExpiry() {
        // A lifetime of -60 seconds is already past, so the getter returns null instead of the
        // stored token.
        MyApplication.setAccessToken(new AccessToken("a1", "Bearer", -60, "r1"));
        assertNull(MyApplication.getAccessToken());

        MyApplication.setAccessToken(new AccessToken("a2", "Bearer", 3600, "r2"));
        AccessToken token = MyApplication.getAccessToken();
        assertEquals("a2 Bearer r2", token.getAccessToken() + " " + token.getTokenType() + " " + token.getRefreshToken());
        // getExpiresIn reports the remaining seconds; the range allows up to ten seconds between
        // setting and reading.
        assertTrue(token.getExpiresIn() > 3590 && token.getExpiresIn() <= 3600);
    }

    @Test
    public void cacheEntriesLapseAndCanBeRemoved() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Lifetimes are in seconds: 1 for "short" and 60 for "long".
        cache.put("short", "v1", 1);
        cache.put("long", "v2", 60);
        assertEquals("v1", cache.getAsObject("short"));
        // 1.1 s passes the one-second lifetime of "short" but not the 60 seconds of "long".
        Thread.sleep(1100);
        assertNull(cache.getAsObject("short"));
        assertEquals("v2", cache.getAsObject("long"));
        cache.remove("long");
        assertNull(cache.getAsObject("long"));
    }
}
