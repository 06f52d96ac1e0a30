/*
 * Gson model of one like record, tying a user to a liked item named by a type string and an id,
 * with the creation time kept as the raw JSON string.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Like {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    /**
     * Paired with likeableId to name the liked item, so a single record shape can cover different
     * kinds of content.
     */
    @Expose
    @SerializedName("likeable_type")
    private String likeableType;
    /**
     * A String while id and userId are Integer; compare it with String.equals, not as a number.
     */
    @Expose
    @SerializedName("likeable_id")
    private String likeableId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public Like() {
    }

    public Like(Integer id, Integer userId, String likeableType, String likeableId, String createdAt) {
        this.id = id;
        this.userId = userId;
        this.likeableType = likeableType;
        this.likeableId = likeableId;
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLikeableType() {
        return likeableType;
    }

    public void setLikeableType(String likeableType) {
        this.likeableType = likeableType;
    }

    public String getLikeableId() {
        return likeableId;
    }

    public void setLikeableId(String likeableId) {
        this.likeableId = likeableId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
