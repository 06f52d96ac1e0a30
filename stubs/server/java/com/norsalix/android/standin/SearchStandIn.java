// Stand-in for the book-search service behind old/DoubanAPI's URLs, NOT the real one: an in-memory
// MockWebServer on 127.0.0.1 answering GET /v2/book/search (?q= or ?tag=, &start=) from the same
// seeded catalogue (standin/seed.json) as RestStandIn.
package com.norsalix.android.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.norsalix.android.standin.Store.o;
import static com.norsalix.android.standin.Store.str;

public class SearchStandIn extends StandInServer {
    private static final int PAGE = 20;

    @Override
    synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            if (url.encodedPath().startsWith("/covers/")) return Store.cover(url.pathSegments().get(1));
            if (!request.getMethod().equals("GET") || !url.encodedPath().equals("/v2/book/search")) return Store.msg(404, "Not Found");
            // This stub reads only q, tag and start and always returns at most PAGE books, unlike
            // the Douban book search, which also takes count (default 20, at most 100).
            String q = url.queryParameter("q"), tag = url.queryParameter("tag"), st = url.queryParameter("start");
            boolean byName = q != null && !q.trim().isEmpty();
            if (!byName && (tag == null || tag.trim().isEmpty())) return Store.msg(400, "q or tag required");
            int start = st == null ? 0 : Math.max(0, Integer.parseInt(st));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject b : s.books) if (byName ? matches(b, q) : hasTag(b, tag)) hits.add(b);
            JsonArray books = new JsonArray();
            for (int i = start; i < hits.size() && i < start + PAGE; i++) books.add(douban(hits.get(i)));
            return Store.json(200, o("start", start, "count", books.size(), "total", hits.size(), "books", books));
        } catch (NumberFormatException | IOException e) {
            return Store.msg(400, "bad request");
        }
    }

    /** Title or author contains every whitespace-separated word, ignoring case. */
    private static boolean matches(JsonObject b, String q) {
        String text = (str(b, "title") + " " + str(b, "author")).toLowerCase(Locale.ROOT);
        for (String w : q.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!text.contains(w)) return false;
        return true;
    }

    private static boolean hasTag(JsonObject b, String tag) {
        for (String t : b.getAsJsonObject("tags").keySet()) if (t.equalsIgnoreCase(tag.trim())) return true;
        return false;
    }

    private static JsonObject douban(JsonObject b) {
        // The rating here holds only average, where Douban also gives min, max and numRaters.
        JsonObject o = o("id", str(b, "id"), "isbn13", str(b, "isbn"), "title", str(b, "title"), "subtitle", str(b, "subtitle"),
                "author", list(str(b, "author")), "translator", list(str(b, "translator")), "publisher", str(b, "publisher"),
                "pubdate", str(b, "pubdate"), "rating", o("average", b.get("rate")), "image", str(b, "image"),
                "images", Store.images(str(b, "image")));
        for (String k : "summary author_intro catalog pages price".split(" ")) o.addProperty(k, str(b, k));
        o.add("tags", Store.tags(b));
        return o;
    }

    private static JsonArray list(String value) {
        JsonArray a = new JsonArray();
        if (!value.isEmpty()) a.add(value);
        return a;
    }
}
