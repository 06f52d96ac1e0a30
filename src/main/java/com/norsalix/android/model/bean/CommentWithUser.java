/*
 * Gson model of a comment together with its author, who arrives wrapped in a DataResponse under
 * the "user" key.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentWithUser extends Comment {

    @Expose
    @SerializedName("user")
    private DataResponse<User> user;

    public CommentWithUser() {
    }

    public CommentWithUser(Integer id, Integer userId, Integer bookId, String content, Integer likeCount, String createdAt, boolean isLike, DataResponse<User> user) {
        super(id, userId, bookId, content, likeCount, createdAt, isLike);
        this.user = user;
    }

    public DataResponse<User> getUser() {
        return user;
    }

    public void setUser(DataResponse<User> user) {
        this.user = user;
    }
}
