/*
 * Profile payload for Gson: it carries all User fields and adds the user's books, a list of
 * SimpleBook wrapped in a DataResponse under the "books" key.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile extends User {
    @Expose
    @SerializedName("books")
    private DataResponse<List<SimpleBook>> books;

    public UserProfile() {
    }

    /**
     * Passes the first twelve arguments to User in order and keeps only the trailing books wrapper
     * here.
     */
    public UserProfile(Integer id, String username, String email, String phone, String avatar, String intro, Integer bookCount, Integer excerptCount, Integer likeCount, String lastLoginAt, String updatedAt, String createdAt, DataResponse<List<SimpleBook>> books) {
        super(id, username, email, phone, avatar, intro, bookCount, excerptCount, likeCount, lastLoginAt, updatedAt, createdAt);
        this.books = books;
    }

    public DataResponse<List<SimpleBook>> getBooks() {
        return books;
    }

    public void setBooks(DataResponse<List<SimpleBook>> books) {
        this.books = books;
    }
}
