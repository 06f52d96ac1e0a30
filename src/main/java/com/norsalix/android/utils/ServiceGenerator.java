/*
 * Each createService call builds its own OkHttpClient and Retrofit, so services share no client,
 * connections or headers. A service made with a token keeps that token object for its whole life,
 * so a service for a different token must be created anew. Bodies are read and written by Gson.
 */
package com.norsalix.android.utils;

import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services on the API base URL. The Java system property
 * "norsalix.api_base_url" overrides MyApplication.apiBaseUrl (test runs point it at 127.0.0.1).
 * Retrofit delivers the callbacks on the main thread.
 */
public class ServiceGenerator {

    private static String getApiBaseUrl() {
        // The property is read on every call, so setting it before a service is created is enough
        // for that service to use it.
        String url = System.getProperty("norsalix.api_base_url", MyApplication.apiBaseUrl);
        // Retrofit resolves the relative paths of the services against a base ending in "/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * With a token every request carries "Authorization: <token_type> <access_token>"; a null
     * token sends no Authorization header.
     */
    public static <S> S createService(Class<S> serviceClass, final AccessToken token) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (token != null) {
            // The interceptor keeps the token object and reads its type and value again on each
            // request.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("Authorization", token.getTokenType() + " " + token.getAccessToken())
                            .build();
                    return chain.proceed(request);
                }
            });
        }
        // baseUrl receives a value that always ends in "/", which Retrofit requires of a base URL
        // with a path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }
}
