package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A newer app version offered by the update check.
 */
public class Version {

    @Expose
    @SerializedName("version_code")
    private Integer versionCode;
    @Expose
    @SerializedName("version_name")
    private String versionName;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("description")
    private String description;

    public Version() {
    }

    public Version(Integer versionCode, String versionName, String url, String description) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.description = description;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
