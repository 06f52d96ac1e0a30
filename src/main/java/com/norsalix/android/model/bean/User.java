/*
 * Gson model of one user profile. It holds identity and contact fields, an avatar URL, an intro,
 * three activity counts and three timestamps kept as raw strings. It implements Serializable, so
 * Java object streams can write the whole profile.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user. Serializable because ACache stores the logged-in user's profile.
 */
public class User implements Serializable {

    /**
     * Every field is a reference type, so any key missing from the JSON reads as null.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * A URL loaded straight into the circular avatar by CommentRecyclerViewAdapter.bindRow.
     */
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("intro")
    private String intro;
    /**
     * The counts are Integer, so a missing count is null and unboxing it throws.
     */
    @Expose
    @SerializedName("book_count")
    private Integer bookCount;
    @Expose
    @SerializedName("excerpt_count")
    private Integer excerptCount;
    @Expose
    @SerializedName("like_count")
    private Integer likeCount;
    /**
     * The three timestamps are raw server strings that nothing here parses.
     */
    @Expose
    @SerializedName("last_login_at")
    private String lastLoginAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public User() {
    }

    /**
     * Takes the 12 fields in declared order. Several neighbours share a type (username, email,
     * phone and avatar are Strings, and the three counts are Integers), so a misplaced argument
     * still compiles.
     */
    public User(Integer id, String username, String email, String phone, String avatar, String intro, Integer bookCount, Integer excerptCount, Integer likeCount, String lastLoginAt, String updatedAt, String createdAt) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.phone = phone;
        this.avatar = avatar;
        this.intro = intro;
        this.bookCount = bookCount;
        this.excerptCount = excerptCount;
        this.likeCount = likeCount;
        this.lastLoginAt = lastLoginAt;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Integer getBookCount() {
        return bookCount;
    }

    public void setBookCount(Integer bookCount) {
        this.bookCount = bookCount;
    }

    public Integer getExcerptCount() {
        return excerptCount;
    }

    public void setExcerptCount(Integer excerptCount) {
        this.excerptCount = excerptCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public String getLastLoginAt() {
        return lastLoginAt;
    }

    public void setLastLoginAt(String lastLoginAt) {
        this.lastLoginAt = lastLoginAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
