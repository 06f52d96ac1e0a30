/*
 * Static helpers, each with no arguments, no return value and an empty body.
 */
package com.norsalix.android.utils;

public class OAuthUtils {

    public static void saveOAuthInfo() {

    }

    public static void saveUserInfo() {

    }

    public static void getAccessToken() {

    }

    public static void updateUserInfo() {

    }

}
