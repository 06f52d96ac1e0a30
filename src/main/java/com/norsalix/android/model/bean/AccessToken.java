/*
 * Gson model of a token response, with each snake_case key bound to a camelCase field through
 * @SerializedName.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth token as the server issues it. expiresIn is the lifetime in seconds from issue.
 */
public class AccessToken {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    /**
     * A primitive int, so an absent expires_in reads as 0 rather than null.
     */
    @Expose
    @SerializedName("expires_in")
    private int expiresIn;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public AccessToken() {
    }

    /**
     * Takes the four fields in declared order; accessToken, tokenType and refreshToken are all
     * Strings, so mixing them up still compiles.
     */
    public AccessToken(String accessToken, String tokenType, int expiresIn, String refreshToken) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Logged by MyApplication, so the token values are masked.
     */
    @Override
    public String toString() {
        // A token with both values set prints, for example, AccessToken{accessToken=***,
        // tokenType=Bearer, expiresIn=3600, refreshToken=***}. Only the token type and the
        // lifetime appear as they are.
        return "AccessToken{accessToken=" + (accessToken != null ? "***" : "null")
                + ", tokenType=" + tokenType + ", expiresIn=" + expiresIn
                + ", refreshToken=" + (refreshToken != null ? "***" : "null") + "}";
    }
}
