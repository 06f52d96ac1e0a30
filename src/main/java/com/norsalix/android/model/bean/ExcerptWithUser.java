/*
 * Gson model of an excerpt together with its author, who arrives wrapped in a DataResponse under
 * the "user" key.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExcerptWithUser extends Excerpt {

    @Expose
    @SerializedName("user")
    private DataResponse<User> user;

    public ExcerptWithUser() {
    }

    /**
     * The user argument comes before isLike here, while the parent constructor takes isLike last,
     * so callers pass the user ninth and isLike tenth.
     */
    public ExcerptWithUser(Integer id, Integer userId, Integer bookId, String content, String note, Integer likeCount, Integer _private, String createdAt, DataResponse<User> user, boolean isLike) {
        super(id, userId, bookId, content, note, likeCount, _private, createdAt, isLike);
        this.user = user;
    }

    public DataResponse<User> getUser() {
        return user;
    }

    public void setUser(DataResponse<User> user) {
        this.user = user;
    }
}
