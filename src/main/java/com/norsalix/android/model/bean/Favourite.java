/*
 * Gson model of one favourite record, tying a user to a favoured item that is named by a type
 * string and an id rather than by a fixed foreign key. The creation time is kept as the raw string
 * from the JSON and is not parsed.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Favourite {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    /**
     * Together with favourableId this names the favoured item, so the same record shape can point
     * at different kinds of content.
     */
    @Expose
    @SerializedName("favourable_type")
    private String favourableType;
    /**
     * Held as a String while id and userId are Integer, so compare it with String.equals rather
     * than with numeric values.
     */
    @Expose
    @SerializedName("favourable_id")
    private String favourableId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public Favourite() {
    }

    public Favourite(Integer id, Integer userId, String favourableType, String favourableId, String createdAt) {
        this.id = id;
        this.userId = userId;
        this.favourableType = favourableType;
        this.favourableId = favourableId;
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

    public String getFavourableType() {
        return favourableType;
    }

    public void setFavourableType(String favourableType) {
        this.favourableType = favourableType;
    }

    public String getFavourableId() {
        return favourableId;
    }

    public void setFavourableId(String favourableId) {
        this.favourableId = favourableId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
