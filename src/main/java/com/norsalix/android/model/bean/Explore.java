/*
 * Gson model of the explore screen payload, grouping four sections, each a list wrapped in
 * DataResponse: slides, latest books, top chart books and hot tag strings. Slider describes one
 * slide as a picture, a title and a link.
 */
package com.norsalix.android.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Explore {

    @Expose
    @SerializedName("slider")
    private DataResponse<List<Slider>> slider;
    @Expose
    @SerializedName("latestbook")
    private DataResponse<List<SimpleBook>> latestbook;
    @Expose
    @SerializedName("topchart")
    private DataResponse<List<SimpleBook>> topchart;
    @Expose
    @SerializedName("hottag")
    private DataResponse<List<String>> hottag;

    /**
     * Starts every section with an empty wrapper, so a section missing from the JSON, or an object
     * built by hand, gives a non-null getter result instead of null.
     */
    public Explore() {
        slider = new DataResponse<>();
        latestbook = new DataResponse<>();
        topchart = new DataResponse<>();
        hottag = new DataResponse<>();
    }

    /**
     * Keeps the given wrappers as they are, so passing null here brings back null sections.
     */
    public Explore(DataResponse<List<Slider>> slider, DataResponse<List<SimpleBook>> latestbook, DataResponse<List<SimpleBook>> topchart, DataResponse<List<String>> hottag) {
        this.slider = slider;
        this.latestbook = latestbook;
        this.topchart = topchart;
        this.hottag = hottag;
    }

    public DataResponse<List<Slider>> getSlider() {
        return slider;
    }

    public void setSlider(DataResponse<List<Slider>> slider) {
        this.slider = slider;
    }

    public DataResponse<List<SimpleBook>> getLatestbook() {
        return latestbook;
    }

    public void setLatestbook(DataResponse<List<SimpleBook>> latestbook) {
        this.latestbook = latestbook;
    }

    public DataResponse<List<SimpleBook>> getTopchart() {
        return topchart;
    }

    public void setTopchart(DataResponse<List<SimpleBook>> topchart) {
        this.topchart = topchart;
    }

    public DataResponse<List<String>> getHottag() {
        return hottag;
    }

    public void setHottag(DataResponse<List<String>> hottag) {
        this.hottag = hottag;
    }

    /**
     * Not static, so new Slider(...) needs an enclosing Explore instance.
     */
    public class Slider {
        @Expose
        @SerializedName("pic")
        private String pic;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url")
        private String url;

        public Slider() {
        }

        public Slider(String pic, String title, String url) {
            this.pic = pic;
            this.title = title;
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
