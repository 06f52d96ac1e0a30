/*
 * A generic wrapper whose payload sits under the JSON key "data"; other beans nest it, as with
 * Book.tags and Notification.sender.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps a payload under the JSON key "data".
 */
public class DataResponse<T> {

    /**
     * T is erased at runtime, so Gson learns the concrete type only from a full generic Type, such
     * as the declared type of the field that holds the wrapper.
     */
    @Expose
    @SerializedName("data")
    private T data;

    public DataResponse() {
    }

    public DataResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
