/*
 * Gson model of one notification: its id, type string, message, link, creation time and sender.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification; sender is the user who caused it, wrapped in a DataResponse.
 */
public class Notification {

    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Kept as the server's string; nothing here limits its values.
     */
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * The sender user is nested under "data", so callers read getSender().getData(). The wrapper's
     * generic field type tells Gson to build a User.
     */
    @Expose
    @SerializedName("sender")
    private DataResponse<User> sender;

    public Notification() {
    }

    /**
     * Takes every field in declared order; type, msg, url and createdAt are all Strings, so
     * swapping them still compiles.
     */
    public Notification(Integer id, String type, String msg, String url, String createdAt, DataResponse<User> sender) {
        this.id = id;
        this.type = type;
        this.msg = msg;
        this.url = url;
        this.createdAt = createdAt;
        this.sender = sender;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public DataResponse<User> getSender() {
        return sender;
    }

    public void setSender(DataResponse<User> sender) {
        this.sender = sender;
    }
}
