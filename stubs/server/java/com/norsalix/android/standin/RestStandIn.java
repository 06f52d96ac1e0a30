// Stand-in for the app's REST server (MyApplication.apiBaseUrl), NOT the real one: an in-memory
// MockWebServer on 127.0.0.1 answering only the routes the app calls (../shared/SERVERS.md),
// seeded from standin/seed.json. It also prints what an SMS gateway would send.
package com.norsalix.android.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.norsalix.android.standin.Store.id;
import static com.norsalix.android.standin.Store.json;
import static com.norsalix.android.standin.Store.msg;
import static com.norsalix.android.standin.Store.o;
import static com.norsalix.android.standin.Store.str;

public class RestStandIn extends StandInServer {
    private static final List<String> AUTH = Arrays.asList("GET users/me", "GET users/me/books", "POST users/me/books/*/*",
            "DELETE users/me/books/*", "POST comments", "POST excerpts", "POST favourites", "DELETE favourites/book/*",
            "GET favourites/book", "GET notifications", "DELETE notifications/*");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    // the request being answered (answer is synchronized)
    private String method;
    private List<String> path;
    private HttpUrl url, form;
    private Integer me;

    /** The verify code last sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setNewestVersionCode(int code) {
        s.seed.getAsJsonObject("version").addProperty("version_code", code);
    }

    @Override
    synchronized MockResponse answer(RecordedRequest request) {
        method = request.getMethod();
        url = request.getRequestUrl();
        path = url.pathSegments();
        form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        String auth = request.getHeader("Authorization");
        me = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        try {
            return route();
        } catch (NumberFormatException | IOException e) {
            return msg(404, "资源不存在");
        }
    }

    private boolean is(String route) {
        String[] r = route.split("[ /]");
        if (!r[0].equals(method) || r.length - 1 != path.size()) return false;
        for (int i = 1; i < r.length; i++) if (!r[i].equals("*") && !r[i].equals(path.get(i - 1))) return false;
        return true;
    }

    private String f(String name) {
        String v = form.queryParameter(name);
        return v == null ? "" : v;
    }

    private MockResponse route() throws IOException {
        if (is("POST oauth/access_token")) return token();
        if (is("GET covers/*")) return Store.cover(path.get(1));
        if (is("GET update/android/*")) {
            JsonObject v = s.seed.getAsJsonObject("version");
            return id(v, "version_code") > Integer.parseInt(path.get(2)) ? data(v) : msg(404, "当前已经是最新版本");
        }
        if (is("POST verifycode/*/*/*")) {
            String phone = path.get(3);
            // RegActivity toasts the error body as it comes: plain text
            if (!phone.matches("1\\d{10}")) return text(422, "手机号码格式不正确");
            if ("reg".equals(path.get(2)) && Store.find(s.users, "phone", phone) != null) return text(422, "该手机号已被注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[SMS stand-in] to " + phone + ": " + code);
            return msg(200, "验证码已发送");
        }
        if (is("POST users")) return register();
        if (is("GET explore")) return explore();
        if (is("GET books/*/*") || is("GET books/*/*/intro")) {
            JsonObject b = s.book(path.get(1), path.get(2));
            return b == null ? msg(404, "图书不存在") : data(book(b));
        }
        if (is("GET books/*/*/comments") || is("GET books/*/*/excerpts")) {
            JsonObject b = s.book(path.get(1), path.get(2));
            if (b == null) return msg(404, "图书不存在");
            boolean withUser = String.valueOf(url.queryParameter("include")).contains("user");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : path.get(3).equals("comments") ? s.comments : s.excerpts) {
                if (id(c, "book_id") == id(b, "id") && visible(c)) l.add(post(c, withUser));
            }
            return page(newestFirst(l));
        }
        if (is("GET users/*") && !path.get(1).equals("me")) {
            JsonObject u = Store.find(s.users, "id", Integer.parseInt(path.get(1)));
            return u == null ? msg(404, "用户不存在") : data(profile(u));
        }
        if (is("POST feedbacks")) {
            if (f("content").trim().isEmpty()) return msg(422, "反馈内容不能为空");
            JsonObject fb = o("id", Store.nextId(s.feedbacks), "user_id", me, "content", f("content"), "created_at", Store.now());
            s.feedbacks.add(fb);
            return data(fb);
        }
        boolean known = false;
        for (String r : AUTH) known |= is(r);
        if (!known) return msg(404, "资源不存在");
        if (me == null) return msg(401, "未登录或登录已过期");
        JsonObject user = Store.find(s.users, "id", me);
        JsonArray shelf = user.getAsJsonArray("shelf");
        if (is("GET users/me")) return data(profile(user));
        if (is("GET users/me/books")) return page(simpleBooks(shelf));
        if (is("POST users/me/books/*/*")) {
            JsonObject b = s.book(path.get(3), path.get(4));
            if (b == null) return msg(404, "图书不存在");
            if (shelf.contains(b.get("id"))) return msg(422, "这本书已经在书架上了");
            shelf.add(b.get("id"));
            return data(simpleBook(b));
        }
        if (is("DELETE users/me/books/*")) {
            return shelf.remove(new JsonPrimitive(Integer.parseInt(path.get(3)))) ? msg(200, "已从书架移除") : msg(404, "书架上没有这本书");
        }
        if (is("POST comments") || is("POST excerpts")) {
            if (f("content").trim().isEmpty()) return msg(422, "内容不能为空");
            JsonObject b = s.book(f("type"), f("id"));
            if (b == null) return msg(404, "图书不存在");
            boolean comment = is("POST comments");
            List<JsonObject> l = comment ? s.comments : s.excerpts;
            JsonObject c = o("id", Store.nextId(l), "user_id", me, "book_id", b.get("id"), "content", f("content"));
            if (!comment) {
                c.addProperty("note", f("note"));
                c.addProperty("private", "1".equals(f("private")) ? 1 : 0);
            }
            c.addProperty("created_at", Store.now());
            c.add("liked_by", new JsonArray());
            l.add(c);
            return data(post(c, false));
        }
        if (is("POST favourites")) {
            if (!f("favourable_type").equals("book")) return msg(422, "不支持的收藏类型");
            JsonObject b = s.book("id", f("favourable_id"));
            if (b == null) return msg(404, "图书不存在");
            JsonObject fav = favourite(id(b, "id"));
            if (fav == null) {
                fav = o("id", Store.nextId(s.favourites), "user_id", me, "favourable_type", "book", "favourable_id", str(b, "id"), "created_at", Store.now());
                s.favourites.add(fav);
            }
            return data(fav);
        }
        if (is("DELETE favourites/book/*")) {
            return s.favourites.remove(favourite(Integer.parseInt(path.get(2)))) ? msg(200, "已取消收藏") : msg(404, "没有收藏这本书");
        }
        if (is("GET favourites/book")) {
            JsonArray ids = new JsonArray();
            for (JsonObject fav : s.favourites) {
                if (id(fav, "user_id") == me && str(fav, "favourable_type").equals("book")) ids.add(fav.get("favourable_id").getAsInt());
            }
            return page(simpleBooks(ids));
        }
        if (is("GET notifications")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : s.notifications) {
                if (id(n, "user_id") == me) {
                    // a notice of the app's own has no sender
                    l.add(o("id", n.get("id"), "type", n.get("type"), "msg", n.get("msg"), "url", n.get("url"), "created_at", n.get("created_at"),
                            "sender", n.has("sender_id") ? o("data", user(Store.find(s.users, "id", id(n, "sender_id")))) : null));
                }
            }
            return page(newestFirst(l));
        }
        // DELETE notifications/*
        JsonObject n = Store.find(s.notifications, "id", Integer.parseInt(path.get(1)));
        if (n == null || id(n, "user_id") != me) return msg(404, "消息不存在");
        s.notifications.remove(n);
        return msg(200, "已删除");
    }

    private MockResponse token() {
        JsonObject client = s.seed.getAsJsonObject("client");
        if (!str(client, "id").equals(f("client_id")) || !str(client, "secret").equals(f("client_secret"))) {
            return msg(401, "客户端认证失败");
        }
        Integer uid = null;
        if (f("grant_type").equals("password")) {
            for (JsonObject u : s.users) {
                if (!f("username").isEmpty() && (str(u, "username").equals(f("username")) || str(u, "email").equals(f("username")))
                        && str(u, "password").equals(f("password"))) {
                    uid = id(u, "id");
                    u.addProperty("last_login_at", Store.now());
                }
            }
            if (uid == null) return msg(401, "用户名或密码错误");
        } else if (f("grant_type").equals("refresh_token")) {
            uid = refreshTokens.remove(f("refresh_token"));
            if (uid == null) return msg(401, "refresh_token 无效");
        } else {
            return msg(400, "不支持的授权类型");
        }
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        return json(200, o("access_token", access, "token_type", "Bearer", "expires_in", 604800, "refresh_token", refresh));
    }

    private MockResponse register() {
        String phone = f("phone");
        JsonObject errors = new JsonObject();
        if (f("username").isEmpty()) error(errors, "username", "用户名不能为空");
        if (Store.find(s.users, "username", f("username")) != null) error(errors, "username", "该用户名已被注册");
        if (f("password").length() < 6) error(errors, "password", "密码不能短于6个字符");
        if (!phone.matches("1\\d{10}")) error(errors, "phone", "手机号码格式不正确");
        if (Store.find(s.users, "phone", phone) != null) error(errors, "phone", "该手机号已被注册");
        if (!f("code").equals(codes.get(phone))) error(errors, "code", "验证码错误");
        if (errors.size() > 0) {
            String first = errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString();
            return json(422, o("message", first, "errors", errors));
        }
        codes.remove(phone);
        int id = Store.nextId(s.users);
        String now = Store.now();
        JsonObject u = o("id", id, "username", f("username"), "email", f("email"), "phone", phone, "password", f("password"),
                "avatar", s.base + "/covers/avatar-" + id + ".png", "intro", f("intro"), "shelf", new JsonArray(),
                "last_login_at", null, "updated_at", now, "created_at", now);
        s.users.add(u);
        return data(user(u));
    }

    private static void error(JsonObject errors, String field, String message) {
        if (!errors.has(field)) {
            JsonArray a = new JsonArray();
            a.add(message);
            errors.add(field, a);
        }
    }

    private MockResponse explore() {
        Map<String, Integer> freq = new LinkedHashMap<>();
        for (JsonObject b : s.books) {
            for (String t : b.getAsJsonObject("tags").keySet()) freq.put(t, freq.containsKey(t) ? freq.get(t) + 1 : 1);
        }
        List<String> hot = new ArrayList<>(freq.keySet());
        Collections.sort(hot, (a, b) -> freq.get(b) - freq.get(a));
        List<JsonObject> latest = new ArrayList<>(s.books), top = new ArrayList<>(s.books);
        Collections.sort(latest, (a, b) -> str(b, "pubdate").compareTo(str(a, "pubdate")));
        Collections.sort(top, Comparator.comparingInt((JsonObject b) -> readers(b)).thenComparingDouble(b -> b.get("rate").getAsDouble()).reversed());
        JsonArray latestBooks = new JsonArray(), topBooks = new JsonArray();
        for (int i = 0; i < 8; i++) {
            latestBooks.add(simpleBook(latest.get(i)));
            topBooks.add(simpleBook(top.get(i)));
        }
        return json(200, o("slider", o("data", s.seed.get("slider")), "latestbook", o("data", latestBooks),
                "topchart", o("data", topBooks), "hottag", o("data", hot.subList(0, Math.min(20, hot.size())))));
    }

    private int readers(JsonObject b) {
        int n = 0;
        for (JsonObject u : s.users) if (u.getAsJsonArray("shelf").contains(b.get("id"))) n++;
        return n;
    }

    private JsonObject favourite(int bookId) {
        for (JsonObject fav : s.favourites) {
            if (id(fav, "user_id") == me && str(fav, "favourable_type").equals("book") && id(fav, "favourable_id") == bookId) return fav;
        }
        return null;
    }

    /** Private excerpts are shown only to their author. */
    private boolean visible(JsonObject c) {
        return !c.has("private") || id(c, "private") == 0 || me != null && id(c, "user_id") == me;
    }

    private JsonObject book(JsonObject b) {
        JsonObject o = new JsonObject();
        for (String k : "id title subtitle origin_title alt_title publisher pubdate author isbn rate image binding translator catalog pages alt url author_intro summary price".split(" ")) {
            o.add(k, b.has(k) ? b.get(k) : new JsonPrimitive(""));
        }
        int comments = 0, excerpts = 0;
        for (JsonObject c : s.comments) if (id(c, "book_id") == id(b, "id")) comments++;
        for (JsonObject c : s.excerpts) if (id(c, "book_id") == id(b, "id") && visible(c)) excerpts++;
        o.add("images", Store.images(str(b, "image")));
        o.add("tags", o("data", Store.tags(b)));
        o.addProperty("comment_count", comments);
        o.addProperty("reader_count", readers(b));
        o.addProperty("excerpt_count", excerpts);
        o.addProperty("is_favourite", me != null && favourite(id(b, "id")) != null);
        return o;
    }

    private static JsonObject simpleBook(JsonObject b) {
        return o("id", b.get("id"), "title", b.get("title"), "author", b.get("author"), "image", b.get("image"), "rate", b.get("rate"));
    }

    /** The books of these ids, the last id first. */
    private List<JsonObject> simpleBooks(JsonArray ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : ids) l.add(0, simpleBook(Store.find(s.books, "id", id.getAsInt())));
        return l;
    }

    /** A comment or excerpt as the caller sees it: like_count and is_like from its likers. */
    private JsonObject post(JsonObject c, boolean withUser) {
        JsonObject o = c.deepCopy();
        JsonArray likers = (JsonArray) o.remove("liked_by");
        o.addProperty("like_count", likers.size());
        o.addProperty("is_like", me != null && likers.contains(new JsonPrimitive(me)));
        if (withUser) o.add("user", o("data", user(Store.find(s.users, "id", id(c, "user_id")))));
        return o;
    }

    /** Email and phone only for the user's own account. */
    private JsonObject user(JsonObject u) {
        JsonObject o = new JsonObject();
        boolean own = me != null && id(u, "id") == me;
        for (String k : "id username email phone avatar intro last_login_at updated_at created_at".split(" ")) {
            if (own || !k.equals("email") && !k.equals("phone")) o.add(k, u.get(k));
        }
        int excerpts = 0, likes = 0;
        for (JsonObject c : s.excerpts) {
            if (id(c, "user_id") == id(u, "id") && visible(c)) excerpts++;
        }
        for (JsonObject c : s.comments) if (id(c, "user_id") == id(u, "id")) likes += c.getAsJsonArray("liked_by").size();
        for (JsonObject c : s.excerpts) if (id(c, "user_id") == id(u, "id")) likes += c.getAsJsonArray("liked_by").size();
        o.addProperty("book_count", u.getAsJsonArray("shelf").size());
        o.addProperty("excerpt_count", excerpts);
        o.addProperty("like_count", likes);
        return o;
    }

    private JsonObject profile(JsonObject u) {
        JsonObject o = user(u);
        o.add("books", o("data", simpleBooks(u.getAsJsonArray("shelf"))));
        return o;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> l) {
        Collections.sort(l, (a, b) -> id(b, "id") - id(a, "id"));
        return l;
    }

    /** One page (query page, per_page) of the list, with meta.pagination. */
    private MockResponse page(List<JsonObject> all) {
        String p = url.queryParameter("page"), pp = url.queryParameter("per_page");
        int page = p == null ? 1 : Math.max(1, Integer.parseInt(p)), per = pp == null ? 15 : Math.max(1, Integer.parseInt(pp));
        List<JsonObject> data = all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
        return json(200, o("data", data, "meta", o("pagination", o("total", all.size(), "count", data.size(), "per_page", per,
                "current_page", page, "total_pages", (all.size() + per - 1) / per))));
    }

    private static MockResponse text(int code, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(message);
    }

    private static MockResponse data(JsonElement data) {
        return json(200, o("data", data));
    }
}
