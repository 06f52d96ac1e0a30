/*
 * A plain pair of a heading and its text. Unlike the other beans, its fields carry no @Expose or
 * @SerializedName.
 */
package com.norsalix.android.model.bean;


/**
 * One section of the book intro list: a heading and its text.
 */
public class TagItem {

    private String title;
    private String content;

    public TagItem() {
    }

    /**
     * Takes the heading first, then the text; both are Strings, so swapping them still compiles.
     */
    public TagItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
