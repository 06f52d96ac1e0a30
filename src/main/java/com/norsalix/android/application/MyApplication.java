/*
 * The Application subclass holds process-wide statics: the context, the OAuth and API services,
 * and a Volley queue, all set in onCreate. The access token is kept in SharedCache under four
 * keys. setAccessToken stores the absolute expiry in milliseconds, and getAccessToken turns it
 * back into the seconds left, returning null when the token is empty or expired. getApiService
 * without arguments builds a new service from the cached token on every call.
 */
package com.norsalix.android.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.data.ApiService;
import com.norsalix.android.model.data.OAuthService;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.ServiceGenerator;
import com.norsalix.android.utils.SharedCache;

import java.util.Calendar;

public class MyApplication extends Application {

    public static final String apiBaseUrl = "https://api.appservice.example";


    public static boolean accessTokenIsRefreshing =  false;
    public static final String webAppBaseUrl = "http://appservice.example/webapp";

    /**
     * Both are null until onCreate runs, so static getters called earlier return null.
     */
    private static MyApplication instance;
    private static Context context;
    private static RequestQueue requestQueue;   //网络访问队列
    private static OAuthService oAuthService;
    private static ApiService apiService;

    public static final String clientId = "YOUR_CLIENT_ID";
    public static final String clientSecret = "YOUR_CLIENT_SECRET";

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Assigned before the token refresh below, because that call receives getContext().
        context = getApplicationContext();
        Log.d("_APP", "MyApplication onCreate");

        Log.d("_APP", "应用启动");


        //获取当前AccessToken， 如过期则重新获取
        oAuthService = ServiceGenerator.createService(OAuthService.class);
        // This field is built with the token as it stood at startup; getApiService() does not
        // return it and builds a fresh service instead.
        apiService = ServiceGenerator.createService(ApiService.class, getAccessToken());
        CustomUtils.refreshAccessToken(getContext());

        requestQueue = Volley.newRequestQueue(context);

        // Debug mode is set before init so that it applies from the start.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);


    }

    // AccessToken 逻辑
    public static synchronized void setAccessToken(AccessToken token) {
        // Synchronized on the class so a save and a read never interleave. A null token clears all
        // four keys, and an expiry of 0 makes getAccessToken return null.
        SharedCache sc = SharedCache.getInstance();
        if (token == null) {
            Log.d("_APP", "[setAccessToken] AccessToken 为 null， 清空本地 token 数据");
            sc.setString("access_token", "");
            sc.setString("token_type", "");
            sc.setLong("expired_at",0);
            sc.setString("refresh_token", "");
        } else {
            // Expiry is now plus the lifetime: expiresIn 3600 at 10:00 stores the epoch
            // milliseconds of 11:00.
            Calendar expiresAt = Calendar.getInstance();
            expiresAt.add(Calendar.SECOND, token.getExpiresIn());
            Log.d("_APP", "[setAccessToken] AccessToken: " + (token.getAccessToken() != null ? "***" : "null"));
            Log.d("_APP", "[setAccessToken] TokenType: " + token.getTokenType());
            Log.d("_APP", "[setAccessToken] ExpiresIn: " + token.getExpiresIn());
            Log.d("_APP", "[setAccessToken] RefreshToken: " + (token.getRefreshToken() != null ? "***" : "null"));
            Log.d("_APP", "[setAccessToken] 现在时间:" + Calendar.getInstance().getTime());
            Log.d("_APP", "[setAccessToken] 过期时间:" + expiresAt.getTime());
            Log.d("_APP", "[setAccessToken] 过期时间(微秒):" + expiresAt.getTimeInMillis());
            sc.setString("access_token", token.getAccessToken());
            sc.setString("token_type", token.getTokenType());
            sc.setLong("expired_at",expiresAt.getTimeInMillis());
            sc.setString("refresh_token", token.getRefreshToken());
            Log.d("_APP", "[setAccessToken] AccessToken 保存成功!");
        }
    }

    public static synchronized AccessToken getAccessToken() {
        SharedCache sc = SharedCache.getInstance();
        String accessToken = sc.getString("access_token","");
        String tokenType = sc.getString("token_type","");
        String refreshToken = sc.getString("refresh_token","");
        long expiredAt = sc.getLong("expired_at", 0);
        Calendar currentTime = Calendar.getInstance();
        // Seconds left, truncated: an expiry 90,500 ms ahead gives 90, and a cleared expiry of 0
        // gives a large negative value.
        int expiresIn = (int)((expiredAt - currentTime.getTimeInMillis()) / 1000);
        Log.d("_APP", "[getAccessToken] AccessToken: " + (accessToken.isEmpty() ? "" : "***"));
        Log.d("_APP", "[getAccessToken] TokenType: " + tokenType);
        Log.d("_APP", "[getAccessToken] ExpiresIn: " + expiresIn);
        Log.d("_APP", "[getAccessToken] RefreshToken: " + (refreshToken.isEmpty() ? "" : "***"));
        AccessToken token = null;
        // Under one second left already counts as expired, because the truncation gives 0.
        if (accessToken.isEmpty() || expiresIn <= 0) {
            Log.d("_APP", "[getAccessToken] return null");
        } else {
            // The rebuilt token carries the remaining seconds, not its original lifetime.
            token = new AccessToken(accessToken,tokenType,expiresIn,refreshToken);
        Log.d("_APP", "[getAccessToken] return accessToken obj, " + token + ", " + token.toString());
        }
        return token;
    }


    public static Context getContext() {
        return context;
    }

    public static OAuthService getOAuthService() {
        return oAuthService;
    }

    //根据传参AccessToken生成的 ApiService
    public static ApiService getApiService(AccessToken token) {
        Log.d("_APP","getApiService with param token: " + token.toString());
        // Builds a new service with the given token, without changing the cache.
        return ServiceGenerator.createService(ApiService.class, token);
    }

    //根据缓存AccessToken生成的 ApiService
    public static ApiService getApiService() {
        Log.d("_APP","getApiService with cache token");
        // Reads the cache on each call, so a token saved through setAccessToken is used by the
        // next call.
        return ServiceGenerator.createService(ApiService.class, getAccessToken());
    }

    public static RequestQueue getRequestQueue(){
        return requestQueue;
    }


}
