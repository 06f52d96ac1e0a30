/*
 * A generic wrapper for a list of T under "data". Gson drops JSON keys that have no matching
 * field.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list under the JSON key "data"; the paging "meta" beside it is not read.
 */
public class DataWithMetaResponse<T> {

    /**
     * Null when the response has no "data" key, not an empty list.
     */
    @Expose
    @SerializedName("data")
    private List<T> data;

    public DataWithMetaResponse() {
    }

    public DataWithMetaResponse(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
