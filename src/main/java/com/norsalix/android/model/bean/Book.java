/*
 * Gson model of a book's full details, read from the server's JSON. @SerializedName binds each
 * snake_case key to a field. The cover URLs nest in Images, and the tag list is wrapped in a
 * DataResponse under "data". Optional values use wrapper types and read as null when absent. The
 * counts and the favourite flag are primitives and fall back to 0 and false.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One book. The constructor takes every field in declared order, as BookWithComExc passes them.
 */
public class Book {

    /**
     * Integer, so a book without an id reads as null; unboxing it into an int throws.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("origin_title")
    private String originTitle;
    @Expose
    @SerializedName("alt_title")
    private String altTitle;
    @Expose
    @SerializedName("publisher")
    private String publisher;
    /**
     * Kept as the raw server string; nothing here parses it as a date.
     */
    @Expose
    @SerializedName("pubdate")
    private String pubdate;
    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("isbn")
    private String isbn;
    /**
     * A Double rather than a double, so a missing rate stays null instead of reading as 0.0.
     */
    @Expose
    @SerializedName("rate")
    private Double rate;
    /**
     * A single image URL beside the three sizes in images; the two fields are filled
     * independently.
     */
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("binding")
    private String binding;
    @Expose
    @SerializedName("translator")
    private String translator;
    @Expose
    @SerializedName("catalog")
    private String catalog;
    /**
     * Kept as a String, so non-numeric page text is stored as it is.
     */
    @Expose
    @SerializedName("pages")
    private String pages;
    /**
     * A nested object, null when the JSON has no "images" key.
     */
    @Expose
    @SerializedName("images")
    private Images images;
    @Expose
    @SerializedName("alt")
    private String alt;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("author_intro")
    private String authorIntro;
    @Expose
    @SerializedName("summary")
    private String summary;
    @Expose
    @SerializedName("price")
    private String price;
    /**
     * Declared as Object, so Gson fills it with its generic map, list or primitive for whatever
     * JSON arrives, and callers must cast.
     */
    @Expose
    @SerializedName("buylinks")
    private Object buylinks;
    /**
     * The list sits one level down, under "data"; callers read getTags().getData(), and the
     * wrapper itself is null when "tags" is absent.
     */
    @Expose
    @SerializedName("tags")
    private DataResponse<List<Tag>> tags;
    /**
     * The counts are primitives, so an absent key gives 0.
     */
    @Expose
    @SerializedName("comment_count")
    private int commentCount;
    @Expose
    @SerializedName("reader_count")
    private int readerCount;
    @Expose
    @SerializedName("excerpt_count")
    private int excerptCount;
    @Expose
    @SerializedName("is_favourite")
    private boolean isFavourite;

    public Book() {
    }

    /**
     * Takes the 27 fields in declared order. Many neighbouring parameters are Strings, so an
     * argument in the wrong place still compiles and lands in the wrong field.
     */
    public Book(Integer id, String title, String subtitle, String originTitle, String altTitle, String publisher, String pubdate, String author, String isbn, Double rate, String image, String binding, String translator, String catalog, String pages, Images images, String alt, String url, String authorIntro, String summary, String price, Object buylinks, DataResponse<List<Tag>> tags, int commentCount, int readerCount, int excerptCount, boolean isFavourite) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.originTitle = originTitle;
        this.altTitle = altTitle;
        this.publisher = publisher;
        this.pubdate = pubdate;
        this.author = author;
        this.isbn = isbn;
        this.rate = rate;
        this.image = image;
        this.binding = binding;
        this.translator = translator;
        this.catalog = catalog;
        this.pages = pages;
        this.images = images;
        this.alt = alt;
        this.url = url;
        this.authorIntro = authorIntro;
        this.summary = summary;
        this.price = price;
        this.buylinks = buylinks;
        this.tags = tags;
        this.commentCount = commentCount;
        this.readerCount = readerCount;
        this.excerptCount = excerptCount;
        this.isFavourite = isFavourite;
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public void setOriginTitle(String originTitle) {
        this.originTitle = originTitle;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getTranslator() {
        return translator;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public void setAuthorIntro(String authorIntro) {
        this.authorIntro = authorIntro;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Object getBuylinks() {
        return buylinks;
    }

    public void setBuylinks(Object buylinks) {
        this.buylinks = buylinks;
    }

    public DataResponse<List<Tag>> getTags() {
        return tags;
    }

    public void setTags(DataResponse<List<Tag>> tags) {
        this.tags = tags;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(int readerCount) {
        this.readerCount = readerCount;
    }

    public int getExcerptCount() {
        return excerptCount;
    }

    public void setExcerptCount(int excerptCount) {
        this.excerptCount = excerptCount;
    }

    public boolean getFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
