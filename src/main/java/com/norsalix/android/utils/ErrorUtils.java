/*
 * Turns the error body of an unsuccessful Retrofit response into an APIError with Gson. It never
 * returns null, so callers can read the message without a null check on the error itself.
 */
package com.norsalix.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norsalix.android.model.bean.APIError;

import java.io.IOException;

import retrofit2.Response;

/**
 * Reads the API's error body {"message": "..."} of an unsuccessful response.
 */
public class ErrorUtils {

    /**
     * An unreadable, missing or non-JSON body gives an APIError whose message is null.
     */
    public static APIError parseError(Response<?> response) {
        APIError error = null;
        try {
            // string() reads the body stream, so the error body can be parsed only once per
            // response. An empty string makes Gson return null, which the last line replaces.
            error = new Gson().fromJson(response.errorBody() == null ? "" : response.errorBody().string(), APIError.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        // Falls back to a fresh APIError both for an empty body and after a caught read or parse
        // failure.
        return error != null ? error : new APIError();
    }
}
