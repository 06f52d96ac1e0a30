/*
 * Declares two Retrofit form-encoded POST calls to the same token path: one trades a username and
 * password for an AccessToken, the other trades a refresh token for a new one. Callers pass the
 * matching constant below as grant_type.
 */
package com.norsalix.android.model.data;

import com.norsalix.android.model.bean.AccessToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth 服务接口
 *
 */

public interface OAuthService {

    /**
     * Pair ACCESS_GRANT_TYPE with getAccessToken and REFRESH_GRANT_TYPE with refreshAccessToken.
     */
    String ACCESS_GRANT_TYPE = "password";
    String REFRESH_GRANT_TYPE = "refresh_token";

    @FormUrlEncoded
    @POST("oauth/access_token")
    Call<AccessToken> getAccessToken(@Field("grant_type") String grant_type,
                                     @Field("client_id") String client_id,
                                     @Field("client_secret") String client_secret,
                                     @Field("username") String username,
                                     @Field("password") String password);


    /**
     * Posts to the same path as getAccessToken, sending refresh_token in place of username and
     * password.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    Call<AccessToken> refreshAccessToken(@Field("grant_type") String grant_type,
                                     @Field("client_id") String client_id,
                                     @Field("client_secret") String client_secret,
                                     @Field("refresh_token") String refresh_token);
}
