/*
 * Static helpers for app-wide tasks: reading the app's version, holding login state, refreshing
 * the OAuth token, loading and caching the user profile, showing toasts, formatting relative times
 * and opening web pages. Login state lives in MyApplication's access token and the "user_profile"
 * entry of ACache. refreshAccessToken, refreshLoginProfileA and clearUserInfo all write that
 * state. Each ends by sending the "com.norsalix.android.MAIN_BROADCAST" broadcast so the UI can
 * redraw the navigation profile. MyApplication's accessTokenIsRefreshing flag is shared between
 * the token refresh and the profile load.
 */
package com.norsalix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.norsalix.android.activity.WebviewActivity;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.model.bean.UserProfile;
import com.norsalix.android.model.bean.Version;
import com.norsalix.android.model.data.OAuthService;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomUtils {

    // 获取当前客户端版本信息
    public static String getVersion(Context context) {
        // Returned unchanged when the package lookup fails.
        String version = "Unkown";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // Flags 0 request only the basic package info, which is enough to read versionName.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads the profile that refreshLoginProfileA stored under "user_profile"; returns null when
     * the cache has no such entry.
     */
    public static User getUserProfile() {
        Log.d("_APP", "［获取本地 UserProfile 缓存］开始");
        ACache mCache = ACache.get(MyApplication.getContext());
        User mUser = (User) mCache.getAsObject("user_profile");
        if (mUser == null) {
            Log.d("_APP", "［获取本地 UserProfile 缓存］结束：user_profile 数据空");
        }
        else {
            Log.d("_APP", "［获取本地 UserProfile 缓存］结束：有数据");
        }
        return mUser;
    }

    /**
     * Login means only that MyApplication holds a non-null access token; the token's expiry value
     * is not checked here.
     */
    public static boolean isLogin() {
        boolean IS_LOGIN = false;
        if (MyApplication.getInstance().getAccessToken() != null) {
            IS_LOGIN = true;
        }
        if (IS_LOGIN) {
            Log.d("_APP", "［读取登录状态］已登录 (AccessToken 存在)");
        }
        else {
            Log.d("_APP", "［读取登录状态］未登录 (AccessToken 不存在)");
        }
        return IS_LOGIN;
    }

    /**
     * Starts at most one refresh at a time, using the shared accessTokenIsRefreshing flag. A
     * refresh runs only when a token is held and its expiry value is at most 86400. For example,
     * 3600 or 0 starts a request, while 100000 does nothing. With no token at all, user info is
     * cleared right away.
     */
    public static void refreshAccessToken(Context context) {
        if (!MyApplication.getInstance().accessTokenIsRefreshing) {
            Log.d("_APP", "［efreshAccessToken］" +
                    "[开始] 执行 refreshAccessToken 函数, 刷新 AccessToken");
            // Any expiry value at or below 86400 takes this branch, including zero and negative
            // values.
            if ((MyApplication.getInstance().getAccessToken() != null) &&
                    MyApplication.getInstance().getAccessToken().getExpiresIn() <= 86400) {
                Log.d("_APP", "[efreshAccessToken] 当前已经登录");
                AccessToken accessToken = MyApplication.getInstance().getAccessToken();
                Log.d("_APP", "[refreshAccessToken] 读取本地已有 AccessToken");
                Log.d("_APP", "[refreshAccessToken] 开始请求RefreshToken API接口");
                // Set before the request is queued, so calls made while it is in flight skip the
                // whole method until a callback resets the flag.
                MyApplication.getInstance().accessTokenIsRefreshing = true;
                Log.d("_APP", "[refreshAccessToken] Set accessTokenIsRefreshing = true, Read = " + MyApplication.getInstance().accessTokenIsRefreshing);
                // The refresh token from the stored token is sent together with the client id, the
                // secret and the refresh grant type.
                Call<AccessToken> call = MyApplication.getOAuthService().refreshAccessToken(OAuthService.REFRESH_GRANT_TYPE, MyApplication.clientId, MyApplication.clientSecret, accessToken.getRefreshToken());
                call.enqueue(new Callback<AccessToken>() {
                    @Override
                    public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                        Log.d("_APP", "[refreshAccessToken] 得到API接口回应");
                        if (response.isSuccessful() && response.body() != null) {
                            // 刷新成功，保存新的 Token
                            Log.d("_APP", "[refreshAccessToken] API接口回应：成功并且有数据");
                            AccessToken accessToken = response.body();
                            Log.d("_APP", "[refreshAccessToken] 已获取新 AccessToken");
                            Log.d("_APP", "[refreshAccessToken] 保存Token");
                            // The new token replaces the old one before the profile reload,
                            // because that reload reads the token's expiry value to set the cache
                            // lifetime.
                            MyApplication.setAccessToken(accessToken);
                            Log.d("_APP", "[refreshAccessToken] 开始更新本地用户信息");
                            // Reloads the profile with the new token; this request runs on its
                            // own, after this callback has returned.
                            CustomUtils.refreshLoginProfileA();
                            Log.d("_APP", "[refreshAccessToken] [结束] 刷新 AccessToken - 成功 -");
                        }
                        else {
                            try {
                                // Handle the error message.
                                Log.d("_APP", "[refreshAccessToken] API接口回应：错误 " + (response.errorBody() == null ? "" : response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.d("_APP", "[refreshAccessToken] 清除本地信息");
                            // A rejected refresh, or one with no body, ends the session: the token
                            // and cached profile are dropped and listeners are told.
                            CustomUtils.clearUserInfo(MyApplication.getContext());
                            Log.d("_APP", "[refreshAccessToken] 刷新 AccessToken - 失败 -");
                        }
                        // Reset after both the success and the error branches, so a later call can
                        // start a new refresh.
                        MyApplication.getInstance().accessTokenIsRefreshing = false;
                        Log.d("_APP", "[refreshAccessToken] [结束] Set accessTokenIsRefreshing = false, Read = " + MyApplication.getInstance().accessTokenIsRefreshing);
                    }

                    @Override
                    public void onFailure(Call<AccessToken> call, Throwable t) {
                        // Handle the error message.
                        Log.d("_APP", "[refreshAccessToken] 无网络或连接超时");
                        Log.d("_APP", "[refreshAccessToken] 刷新 AccessToken - 失败 -");
                        // A network failure keeps the current token and profile, and only clears
                        // the flag so the refresh can be retried.
                        MyApplication.getInstance().accessTokenIsRefreshing = false;
                        Log.d("_APP", "[refreshAccessToken] [结束] Set accessTokenIsRefreshing = false, Read = " + MyApplication.getInstance().accessTokenIsRefreshing);
                    }
                });
            }
            else {
                // Reached when no token is held or its expiry value is above 86400; only the
                // no-token case clears user info.
                if ((MyApplication.getInstance().getAccessToken() == null) ||
                        MyApplication.getInstance().getAccessToken().getExpiresIn() <= 0) {
                    Log.d("_APP", "[refreshAccessToken] 当前未登录，清除本地用户信息");
                    clearUserInfo(context);
                    Log.d("_APP", "[refreshAccessToken] [结束]");
                }
            }
        }
    }

    /**
     * Fetches the signed-in user's profile, copies it into a User, caches it and registers a push
     * alias from the user id, then broadcasts a UI update. Requests that fail on the network leave
     * local data untouched.
     */
    public static void refreshLoginProfileA() {
        Log.d("_APP", "［开始］从服务器获取并保存用户个人资料");
        final ACache mCache = ACache.get(MyApplication.getContext());
        Call<DataResponse<UserProfile>> call = MyApplication.getInstance().getApiService().myProfile();
        call.enqueue(new Callback<DataResponse<UserProfile>>() {
            @Override
            public void onResponse(Call<DataResponse<UserProfile>> call, Response<DataResponse<UserProfile>> response) {
                Log.d("_APP", "[从服务器获取并保存用户个人资料] API 回应了");
                if (response.isSuccessful() && response.body() != null) {
                    Log.d("_APP", "[从服务器获取并保存用户个人资料] 成功拿到API数据了");
                    UserProfile userProfile = response.body().getData();
                    // Copies the response fields into the cacheable User type that getUserProfile
                    // casts back.
                    User mUser = new User(userProfile.getId(), userProfile.getUsername(),
                            userProfile.getEmail(), userProfile.getPhone(),
                            userProfile.getAvatar(), userProfile.getIntro(),
                            userProfile.getBookCount(), userProfile.getExcerptCount(),
                            userProfile.getLikeCount(), userProfile.getLastLoginAt(),
                            userProfile.getUpdatedAt(), userProfile.getCreatedAt());
                    // The cache lifetime argument is the current token's expiry value, so a token
                    // must be held when this runs.
                    mCache.put("user_profile", mUser, MyApplication.getInstance().getAccessToken().getExpiresIn());
                    Log.d("_APP", "[从服务器获取并保存用户个人资料] 保存用户个人资料到缓存");
                    // The push alias is "user_id_" plus the id, for example "user_id_42";
                    // clearUserInfo later resets it to an empty string.
                    JPushInterface.setAlias(MyApplication.getContext(), "user_id_" + userProfile.getId(), null);
                    Log.d("_APP", "[从服务器获取并保存用户个人资料] 注册推送标签");
                    // The same action and "updateNavProfile" extra are used by clearUserInfo, so
                    // one receiver handles both login and logout.
                    Intent intent = new Intent();
                    intent.setAction("com.norsalix.android.MAIN_BROADCAST");
                    intent.putExtra("updateNavProfile", true);
                    MyApplication.getContext().sendBroadcast(intent);
                    Log.d("_APP", "[从服务器获取并保存用户个人资料] 发广播：更新UI");
                    Log.d("_APP", "［结束］从服务器获取并保存用户个人资料   成功");
                }
                else {
                    try {
                        // Handle the error message.
                        Log.d("_APP", "[从服务器获取并保存用户个人资料] API说错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 正在刷新 Token 时不清除本地数据
                    if (!MyApplication.getInstance().accessTokenIsRefreshing && MyApplication.getInstance().getAccessToken() == null) {
                        Log.d("_APP", "[从服务器获取并保存用户个人资料] 本地 Token 失效, 清除本地数据");
                        clearUserInfo(MyApplication.getContext());
                    }
                    Log.d("_APP", "［结束］从服务器获取并保存用户个人资料   失败");
                }
            }

            @Override
            public void onFailure(Call<DataResponse<UserProfile>> call, Throwable t) {
                // Handle the error message.
                Log.d("_APP", "[从服务器获取并保存用户个人资料] 无网络或连接超时");
                Log.d("_APP", "［结束］从服务器获取并保存用户个人资料   失败");
            }
        });
    }

    /**
     * Logs the user out locally in a fixed order: drop the token, remove the cached profile, clear
     * the push alias, then broadcast. Listeners therefore see the logged-out state by the time
     * they react.
     */
    public static void clearUserInfo(Context context) {
        Log.d("_APP", "［开始］清除本地用户信息");
        ACache mCache = ACache.get(context);
        MyApplication.getInstance().setAccessToken(null);
        mCache.remove("user_profile");
        JPushInterface.setAlias(MyApplication.getContext(), "", null);
        Intent intent = new Intent();
        intent.setAction("com.norsalix.android.MAIN_BROADCAST");
        intent.putExtra("updateNavProfile", true);
        context.sendBroadcast(intent);
        Log.d("_APP", "［结束］清除本地用户信息");
    }

    // 显示Toast提示
    public static void showShortToast(String text) {
        // Uses the application context, so it can be called where no Activity is at hand.
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断网络是否联通
     */
    public static boolean isNetworkConnected() {
        // An absent active network counts as not connected; otherwise the result is that network's
        // isAvailable value.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    public static void postMain(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showNetWorkOrSystemError() {
        // Posted to the main thread because a Toast needs a Looper, and this is called from
        // Retrofit failure callbacks. The message depends on connectivity: no network gives
        // "网络无法连接", otherwise "网络连接超时".
        postMain(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkConnected()) {
                    CustomUtils.showShortToast(MyApplication.getContext(), "网络无法连接");
                }
                else {
                    Toast.makeText(MyApplication.getContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCursorDrawableColor(EditText editText, int color) {
        // Reaches private TextView and editor fields by reflection to swap in tinted cursor
        // drawables. Any missing field or other error is swallowed, so the cursor simply keeps its
        // default look.
        try {
            // Holds the resource id of the cursor drawable that the EditText currently uses; both
            // tinted copies are loaded from it.
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            // Looked up on the editor's runtime class, because the editor object is held as a
            // plain Object.
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // The editor field takes a two-element drawable array, so two separately loaded
            // drawables are tinted the same way.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }


    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and is not
     * thread-safe. It prints only the date part, which is used both to compare calendar days and
     * to print old dates.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into a Chinese relative label such as minutes ago,
     * hours ago, yesterday, the day before yesterday or N days ago. Dates more than 10 days old
     * get a plain date, and input that cannot be parsed gives "Unknown".
     */
    public static String friendly_time(String sdate) {
        // 输入格式 yyyy-MM-dd HH:mm:ss
        Date time = strToDateLong(sdate);
        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        // 判断是否是同一天
        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);
        // Same local calendar day: the label is counted in whole hours, or in minutes when less
        // than an hour has passed.
        if (curDate.equals(paramDate)) {
            // Integer division truncates, so 3 h 59 min gives 3.
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            // Under an hour the minutes are floored at 1, so 30 seconds ago still reads "1 分钟前".
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + " 分钟前";
            else
                ftime = hour + " 小时前";
            return ftime;
        }

        // Dividing epoch milliseconds by 86400000 counts days from UTC midnight, not local
        // midnight. A time on an earlier local date can therefore still give days == 0 and fall
        // back to the hour and minute labels.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - time.getTime()) / 60000, 1)
                        + " 分钟前";
            else
                ftime = hour + " 小时前";
        } else if (days == 1) {
            ftime = " 昨天";
        } else if (days == 2) {
            ftime = " 前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + " 天前";
        } else if (days > 10) {
            // More than 10 days back prints the bare date, for example "2020-01-05".
            ftime = dateFormater2.get().format(time);
        }
        // A negative day count, meaning a time on a later day, matches no branch and returns the
        // empty string.
        return ftime;
    }

    /**
     * Uses a new formatter on each call, so nothing is shared between threads.
     */
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // With a ParsePosition, parse returns null on bad input instead of throwing, which
        // friendly_time relies on for its "Unknown" result. Text after the matched pattern is
        // ignored.
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

    /**
     * Opens WebviewActivity with the URL, an optional title and extra HTTP headers.
     */
    public static void goUrl(String url, String defaultTitle) {
        Intent it = new Intent(MyApplication.getContext(), WebviewActivity.class);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("url", url);
        it.putExtra("defaultTitle", defaultTitle);
        Map<String, String> extraHeaders = new HashMap<>();
        // Every page gets the app's version code; the Authorization header is added only for a
        // logged-in user.
        extraHeaders.put("Versioncode", String.valueOf(getVersionCode(MyApplication.getContext())));
        if (CustomUtils.isLogin()) {
            String accessToken = MyApplication.getInstance().getAccessToken().getAccessToken();
            extraHeaders.put("Authorization", "Bearer " + accessToken);
        }
        // HashMap is Serializable, which lets the header map go into the Intent as one extra.
        it.putExtra("extraHeaders", (Serializable) extraHeaders);
        MyApplication.getContext().startActivity(it);
    }

    public static void goUrl(String url) {
        // A null title is passed through, and the web page is left to supply its own title.
        goUrl(url, null);
    }

    public static void checkUpdate() {
        // Sends the current version code to the server. Any successful response with a body hands
        // off to Umeng's updater, and any other response toasts that the app is up to date.
        Call<DataResponse<Version>> call = MyApplication.getInstance().getApiService().getAppUpdateInfo(getVersionCode(MyApplication.getContext()));
        call.enqueue(new Callback<DataResponse<Version>>() {
            @Override
            public void onResponse(Call<DataResponse<Version>> call, Response<DataResponse<Version>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Allows the update check on mobile data as well as Wi-Fi.
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.update(MyApplication.getContext());
                }
                else {
                    CustomUtils.showShortToast("当前已经是最新版本");
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Version>> call, Throwable t) {
                // A network failure shows either the no-network or the timeout message instead of
                // the up-to-date toast.
                CustomUtils.showNetWorkOrSystemError();
            }
        });
    }

}
