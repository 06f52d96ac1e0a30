/*
 * Gson model of a book's cover URLs in three sizes; any size absent from the JSON stays null.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cover image URLs of a book in three sizes.
 */
public class Images {

    @Expose
    @SerializedName("small")
    private String small;
    @Expose
    @SerializedName("medium")
    private String medium;
    @Expose
    @SerializedName("large")
    private String large;

    public Images() {
    }

    /**
     * Order is small, medium, large; all three are Strings, so swapping them still compiles.
     */
    public Images(String small, String medium, String large) {
        this.small = small;
        this.medium = medium;
        this.large = large;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
