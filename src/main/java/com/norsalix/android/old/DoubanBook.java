/*
 * Holds one parsed search result. Its values are set once through the constructor, which
 * DataManager.jsonObject2DoubanBook fills, and read back through the getters, for example by
 * DataManager.doubanBook2Book. There are no setters. The lists are stored as given rather than
 * copied, so the getters return the very lists the caller passed in.
 */
package com.norsalix.android.old;

import com.norsalix.android.model.bean.Images;
import com.norsalix.android.model.bean.Tag;

import java.util.List;

/**
 * One book of the book-search service's answer. id is the service's own id, not the app's; rate
 * is rating.average.
 */
public class DoubanBook {

    /**
     * The service's own id, read from the answer with getString, so it is never null when built by
     * jsonObject2DoubanBook.
     */
    private String id;
    private String isbn13;
    private String title;
    private String subtitle;
    /**
     * Author names in the order the answer lists them; the parser gives an empty list, not null,
     * when they are absent.
     */
    private List<String> author;
    private List<String> translator;
    private String publisher;
    private String pubdate;
    /**
     * Boxed Double. The parser always supplies a value, 0 when the rating is missing, but other
     * constructor callers could pass null.
     */
    private Double rate;
    private String image;
    /**
     * Null when the answer had no images object, while image (the single cover URL) falls back to
     * "".
     */
    private Images images;
    private String summary;
    private String authorIntro;
    private String catalog;
    /**
     * Kept as the raw text sent, not a number, and "" when absent.
     */
    private String pages;
    private String price;
    /**
     * Each tag keeps its name and count from the answer; the list is empty when there were no
     * tags.
     */
    private List<Tag> tags;

    public DoubanBook(String id, String isbn13, String title, String subtitle, List<String> author, List<String> translator, String publisher, String pubdate, Double rate, String image, Images images, String summary, String authorIntro, String catalog, String pages, String price, List<Tag> tags) {
        this.id = id;
        this.isbn13 = isbn13;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.translator = translator;
        this.publisher = publisher;
        this.pubdate = pubdate;
        this.rate = rate;
        this.image = image;
        this.images = images;
        this.summary = summary;
        this.authorIntro = authorIntro;
        this.catalog = catalog;
        this.pages = pages;
        this.price = price;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getIsbn13() {
        return isbn13;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the stored list itself, so a change through it also changes this book.
     */
    public List<String> getAuthor() {
        return author;
    }

    public List<String> getTranslator() {
        return translator;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPubdate() {
        return pubdate;
    }

    public Double getRate() {
        return rate;
    }

    public String getImage() {
        return image;
    }

    public Images getImages() {
        return images;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthorIntro() {
        return authorIntro;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getPages() {
        return pages;
    }

    public String getPrice() {
        return price;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
