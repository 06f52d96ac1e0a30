/*
 * Gson model of a book's short form: id, title, author, cover URL and rate. These are the same
 * keys as in Book, but without the details and counts.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Short form of a book used in lists (bookshelf, explore, profile).
 */
public class SimpleBook {

    /**
     * Integer, so a missing id reads as null.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * A Double, so an unrated book keeps null rather than 0.0.
     */
    @Expose
    @SerializedName("rate")
    private Double rate;

    public SimpleBook() {
    }

    /**
     * Order is id, title, author, image, rate; title, author and image are all Strings, so
     * swapping them still compiles.
     */
    public SimpleBook(Integer id, String title, String author, String image, Double rate) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.image = image;
        this.rate = rate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }
}
