// Seed and JSON helpers shared by the stand-ins (not the real servers) of the app's REST server and
// of the book-search service: standin/seed.json with "{base}" replaced by the stand-in's base URL.
package com.norsalix.android.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class Store {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();

    final String base;
    final JsonObject seed;
    final List<JsonObject> books, users, favourites, comments, excerpts, notifications, feedbacks = new ArrayList<>();

    Store(String base) {
        this.base = base;
        String text = new Scanner(Store.class.getResourceAsStream("/standin/seed.json"), "UTF-8").useDelimiter("\\A").next();
        seed = new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
        books = list("books");
        users = list("users");
        favourites = list("favourites");
        comments = list("comments");
        excerpts = list("excerpts");
        notifications = list("notifications");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject find(List<JsonObject> l, String key, Object value) {
        for (JsonObject o : l) if (o.has(key) && str(o, key).equals(String.valueOf(value))) return o;
        return null;
    }

    /** "id" or "isbn" and its value; null when no such book. */
    JsonObject book(String kind, String value) {
        return "id".equals(kind) ? find(books, "id", Integer.parseInt(value)) : "isbn".equals(kind) ? find(books, "isbn", value) : null;
    }

    static int nextId(List<JsonObject> l) {
        int max = 0;
        for (JsonObject o : l) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int id(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static JsonArray tags(JsonObject book) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> t : book.getAsJsonObject("tags").entrySet()) a.add(o("name", t.getKey(), "count", t.getValue()));
        return a;
    }

    static JsonObject images(String image) {
        return o("small", image, "medium", image, "large", image);
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return j;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(G.toJson(body));
    }

    static MockResponse msg(int code, String message) {
        return json(code, o("message", message));
    }

    /** A plain two-tone PNG whose colour comes from the name, for covers, avatars and slider pictures. */
    static MockResponse cover(String name) throws IOException {
        int c = name.hashCode() & 0x7f7f7f | 0x505050;
        BufferedImage img = new BufferedImage(150, 210, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 210; y++) for (int x = 0; x < 150; x++) img.setRGB(x, y, y < 160 ? c : c >> 1 & 0x7f7f7f);
        Buffer b = new Buffer();
        ImageIO.write(img, "png", b.outputStream());
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(b);
    }
}
