/*
 * Gson model of an API error body, holding one message string.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of the API: {"message": "..."}. Read by ErrorUtils.parseError.
 */
public class APIError {

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Lets Gson build the object before it fills the field.
     */
    public APIError() {
    }

    public APIError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
