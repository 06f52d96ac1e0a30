/*
 * Builds book-search URLs from the DoubanAPI format strings, optionally moves them onto another
 * base, and queues each as a Volley GET on the application's shared request queue, which answers
 * the caller's listeners. The two conversion methods do not depend on the requests. A caller can
 * pass each book object of a search answer through jsonObject2DoubanBook and then doubanBook2Book
 * to get the app's Book. Every member is static, so the class holds no state of its own.
 */
package com.norsalix.android.old;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Book;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.Images;
import com.norsalix.android.model.bean.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Book search through the service of DoubanAPI (Volley). The Java system property
 * "norsalix.search_base_url" (scheme and host, no trailing "/") replaces the URLs' base
 * "https://api.douban.com".
 */
public class DataManager {

    /**
     * Only the length of this base is used, to cut it off when the override is set, so every
     * DoubanAPI format string must begin with exactly this text.
     */
    private static final String SEARCH_BASE_URL = "https://api.douban.com";

    /**
     * Searches by title words; start is passed into the format string as the offset of the page
     * asked for.
     */
    public static void getBookSearchByName(String keyword, int start, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(searchUrl(DoubanAPI.bookSearchNameApi, keyword, start), listener, errorListener);
    }

    public static void getBookSearchByTag(String keyword, int start, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(searchUrl(DoubanAPI.bookSearchTagApi, keyword, start), listener, errorListener);
    }

    /**
     * The keyword is URL-encoded, so "two words" is sent as "two+words" and read back as the two
     * words.
     */
    private static String searchUrl(String api, String keyword, int start) {
        String url;
        try {
            // The format takes the encoded keyword first and start second: keyword "two words"
            // with start 20 puts "two+words" and 20 into the api's placeholders.
            url = String.format(api, URLEncoder.encode(keyword, "UTF-8"), start);
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not expected to run.
            // Wrapping the exception keeps checked exceptions out of the public methods.
            throw new IllegalStateException(e);
        }
        String base = System.getProperty("norsalix.search_base_url");
        if (base != null) {
            // The first 22 characters (the length of SEARCH_BASE_URL) are swapped for the
            // property's base, so the path and query stay the same and only scheme and host
            // change.
            url = base + url.substring(SEARCH_BASE_URL.length());
        }
        return url;
    }

    private static void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Log.d("_API", "[DataManager] GET " + url);
        // The body is passed as null, so this is a plain GET. The cast picks the JSONObject-body
        // constructor of JsonObjectRequest over its String-body overload.
        MyApplication.getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener));
    }

    /**
     * id and title must be present (else JSONException); any other absent field becomes "" or an
     * empty list, a missing rating 0.
     */
    public static DoubanBook jsonObject2DoubanBook(JSONObject json) throws JSONException {
        // optJSONObject gives null when the key is missing or holds no object; both cases are
        // handled below.
        JSONObject rating = json.optJSONObject("rating");
        JSONObject images = json.optJSONObject("images");
        List<Tag> tags = new ArrayList<>();
        JSONArray jsonTags = json.optJSONArray("tags");
        if (jsonTags != null) {
            for (int i = 0; i < jsonTags.length(); i++) {
                // getJSONObject throws when an element is not an object, so a single malformed tag
                // fails the whole book.
                JSONObject tag = jsonTags.getJSONObject(i);
                // A tag without a name becomes "", and one without a count becomes 0.
                tags.add(new Tag(tag.optString("name"), tag.optInt("count")));
            }
        }
        // A missing rating object, or a missing average inside it, gives a rate of 0. A missing
        // images object gives null Images, not an empty one.
        return new DoubanBook(json.getString("id"), json.optString("isbn13"), json.getString("title"),
                json.optString("subtitle"), stringList(json.optJSONArray("author")),
                stringList(json.optJSONArray("translator")), json.optString("publisher"),
                json.optString("pubdate"), rating != null ? rating.optDouble("average", 0) : 0,
                json.optString("image"),
                images != null ? new Images(images.optString("small"), images.optString("medium"), images.optString("large")) : null,
                json.optString("summary"), json.optString("author_intro"), json.optString("catalog"),
                json.optString("pages"), json.optString("price"), tags);
    }

    private static List<String> stringList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list, which doubanBook2Book later joins to "".
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * The Book has no id (the service's id is not the app's); it is known by its isbn (isbn13).
     * Authors and translators are joined with "、".
     */
    public static Book doubanBook2Book(DoubanBook doubanBook) {
        // TextUtils.join turns ["A", "B"] into "A、B" and an empty list into "". The nulls and
        // zeros fill Book fields the search answer does not supply. The tags go in wrapped in a
        // DataResponse.
        return new Book(null, doubanBook.getTitle(), doubanBook.getSubtitle(), null, null,
                doubanBook.getPublisher(), doubanBook.getPubdate(), TextUtils.join("、", doubanBook.getAuthor()),
                doubanBook.getIsbn13(), doubanBook.getRate(), doubanBook.getImage(), null,
                TextUtils.join("、", doubanBook.getTranslator()), doubanBook.getCatalog(), doubanBook.getPages(),
                doubanBook.getImages(), null, null, doubanBook.getAuthorIntro(), doubanBook.getSummary(),
                doubanBook.getPrice(), null, new DataResponse<List<Tag>>(doubanBook.getTags()), 0, 0, 0, false);
    }
}
