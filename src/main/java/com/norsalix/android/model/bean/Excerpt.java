/*
 * Gson model of one saved excerpt. It holds its author's and book's ids, the quoted text, an
 * optional note, a like count, a visibility flag, the creation time and whether the current user
 * liked it.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One excerpt of a book with the user's note. _private is 1 when only its author may see it.
 */
public class Excerpt {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("book_id")
    private Integer bookId;
    /**
     * The quoted passage, shown as the row text by ExcerptRecyclerViewAdapter.
     */
    @Expose
    @SerializedName("content")
    private String content;
    /**
     * Null and empty strings are both treated as no note when an excerpt row is bound.
     */
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("like_count")
    private Integer likeCount;
    @Expose
    @SerializedName("private")
    private Integer _private;
    /**
     * A raw server string, formatted only when shown.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * A primitive, so an absent is_like reads as false.
     */
    @Expose
    @SerializedName("is_like")
    private boolean isLike;

    public Excerpt() {
    }

    /**
     * Takes every field in declared order; content and note are both Strings, so swapping them
     * still compiles.
     */
    public Excerpt(Integer id, Integer userId, Integer bookId, String content, String note, Integer likeCount, Integer _private, String createdAt, boolean isLike) {
        this.id = id;
        this.userId = userId;
        this.bookId = bookId;
        this.content = content;
        this.note = note;
        this.likeCount = likeCount;
        this._private = _private;
        this.createdAt = createdAt;
        this.isLike = isLike;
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

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getPrivate() {
        return _private;
    }

    public void setPrivate(Integer _private) {
        this._private = _private;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }
}
