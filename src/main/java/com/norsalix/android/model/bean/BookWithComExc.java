/*
 * Book detail payload for Gson: it carries every Book field and adds the book's comments and
 * excerpts, each list wrapped in a DataResponse under the "comments" and "excerpts" keys. The
 * @Expose marks only take effect when Gson is built to exclude fields without them.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookWithComExc extends Book {

    @Expose
    @SerializedName("comments")
    private DataResponse<List<Comment>> comments;//书评
    @Expose
    @SerializedName("excerpts")
    private DataResponse<List<Excerpt>> excerpts;//摘抄

    public BookWithComExc() {
    }

    /**
     * Forwards the first 27 arguments to Book in the same order and keeps only the last two, the
     * comment and excerpt wrappers, in this class.
     */
    public BookWithComExc(Integer id, String title, String subtitle, String originTitle, String altTitle, String publisher, String pubdate, String author, String isbn, Double rate, String image, String binding, String translator, String catalog, String pages, Images images, String alt, String url, String authorIntro, String summary, String price, Object buylinks, DataResponse<List<Tag>> tags, int commentCount, int readerCount, int excerptCount, boolean isFavourite, DataResponse<List<Comment>> comments, DataResponse<List<Excerpt>> excerpts) {
        super(id, title, subtitle, originTitle, altTitle, publisher, pubdate, author, isbn, rate, image, binding, translator, catalog, pages, images, alt, url, authorIntro, summary, price, buylinks, tags, commentCount, readerCount, excerptCount, isFavourite);
        this.comments = comments;
        this.excerpts = excerpts;
    }

    public DataResponse<List<Comment>> getComments() {
        return comments;
    }

    public void setComments(DataResponse<List<Comment>> comments) {
        this.comments = comments;
    }

    public DataResponse<List<Excerpt>> getExcerpts() {
        return excerpts;
    }

    public void setExcerpts(DataResponse<List<Excerpt>> excerpts) {
        this.excerpts = excerpts;
    }
}
