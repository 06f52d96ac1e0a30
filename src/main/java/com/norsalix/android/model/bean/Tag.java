/*
 * Gson model of one tag: its name and how many times it was given. A book's tags arrive as a
 * List<Tag> inside a DataResponse.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tag of a book with the number of times it was given.
 */
public class Tag {

    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Integer, so a missing count is null and unboxing it throws.
     */
    @Expose
    @SerializedName("count")
    private Integer count;

    public Tag() {
    }

    public Tag(String name, Integer count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
