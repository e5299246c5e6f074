// Stand-in for the app's own server, which can't be had; used by the tests and the start command.
// It answers the app's form POSTs from an in-memory state loaded from the classpath resource
// /seed.json at start; every reply is computed from that state.
package com.torverex.amihui.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class FanClubServer {

    private static final String[] TABLES = {"users", "clubs", "activities", "feeds", "news", "comments",
            "matches", "applications", "signups", "likes"};
    private static final String[] APPLY_FIELDS = {"real_name", "birthday", "hometown", "profession", "company",
            "graduated_school", "school", "mailbox", "qq", "weichat", "position", "fall_in_love_year", "fans_story",
            "will_to_attend_activities", "good_at", "advice"};

    private final JSONObject db;
    private final Map<String, String> tokens = new HashMap<>();     // uid -> its one valid token
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code issued
    private final Map<String, String> openCodes = new HashMap<>();  // phone -> code not yet used to log in
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private FanClubServer(JSONObject db) {
        this.db = db;
        for (String t : TABLES) {
            if (db.getJSONArray(t) == null) db.put(t, new JSONArray());
            for (JSONObject row : rows(t)) {        // all scalar values are kept as strings
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getValue() != null && !(e.getValue() instanceof JSON)) e.setValue(String.valueOf(e.getValue()));
                }
            }
        }
    }

    // ---------------------------------------------------------------- public API

    public static FanClubServer start() {
        try (InputStream in = FanClubServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
            FanClubServer s = new FanClubServer(JSON.parseObject(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String verifyCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized String[] login(String phone) {
        JSONObject u = userByPhone(phone, true);
        return new String[]{u.getString("user_id"), newToken(u.getString("user_id"))};
    }

    public synchronized JSONArray table(String name) {
        return db.getJSONArray(name);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            JSONObject reply;
            int status = 200;
            try {
                reply = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? dispatch(path, q) : null;
                if (reply == null) status = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? 404 : 405;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail("1");
                reply.put("msg", String.valueOf(e));
            }
            byte[] body = (reply == null ? "{\"state\":\"1\",\"msg\":\"not found\"}" : reply.toJSONString())
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Returns the reply for one request, or null for an unknown path. */
    private synchronized JSONObject dispatch(String path, Map<String, String> q) {
        String me = caller(q);   // null when logged out or the token is not (or no longer) valid
        switch (path) {
            case "/user/get_verify_code": return getVerifyCode(q);
            case "/user/fast_login": return fastLogin(q);
            case "/qiniu/get_upload_token": return ok().fluentPut("upload_token", randomHex(20));
            case "/common/list": return commonList(q, me);
            case "/news/list": return ok().fluentPut("list", page(sorted(rows("news", r ->
                    r.getString("category").equals(arg(q, "category", "0"))), "create_time", "id"), q));
            case "/feed/list": return ok().fluentPut("feed_list", feedList(q, f -> f.getString("type").equals(arg(q, "type", "0"))
                    && (!"2".equals(arg(q, "type", "0")) || f.getString("activity_id").equals(arg(q, "activity_id", "")))));
            case "/feed/org_list": {
                String oid = arg(q, "oid", "");
                if (row("clubs", "organization_id", oid) == null) return fail("1");
                return ok().fluentPut("feed_list", feedList(q, f -> isMember(f.getString("uid"), oid)));
            }
            case "/activity/list": {
                String city = arg(q, "city", "");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject a : activities()) if (city.isEmpty() || city.equals(a.getString("city"))) list.add(activityView(a, me));
                return ok().fluentPut("activity_list", page(list, q));
            }
            case "/club/full_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : rows("clubs")) list.add(clubView(c, me));
                return ok().fluentPut("club_list", page(list, q));
            }
            case "/club/get_member_list": {
                String cid = arg(q, "club_id", "");
                if (row("clubs", "organization_id", cid) == null) return fail("1");
                return ok().fluentPut("member_list", page(members(cid), q));
            }
            case "/comment/list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : sorted(rows("comments", c -> c.getString("comment_type").equals(arg(q, "comment_type", ""))
                        && c.getString("comment_object_id").equals(arg(q, "comment_object_id", ""))), "comment_time", "comment_id")) {
                    list.add(commentView(c));
                }
                return ok().fluentPut("comment_list", page(list, q));
            }
            default:
        }
        // everything below needs a valid uid + token pair
        boolean known = switch (path) {
            case "/user/get_info", "/user/edit_info", "/feed/my_list", "/feed/create", "/activity/sign_up",
                 "/activity/sign_out", "/club/apply_join", "/comment/create", "/like/create" -> true;
            default -> false;
        };
        if (!known) return null;
        if (me == null) return fail("2");
        JSONObject user = row("users", "user_id", me);
        switch (path) {
            case "/user/get_info": return getInfo(q, me);
            case "/user/edit_info":
                for (String k : new String[]{"avatar", "city", "gender", "nick_name"}) if (q.containsKey(k)) user.put(k, q.get(k));
                return ok().fluentPut("user", userView(user, true));
            case "/feed/my_list": {
                String dest = arg(q, "dest_uid", me);
                return ok().fluentPut("feed_list", feedList(q, f -> f.getString("uid").equals(dest)));
            }
            case "/feed/create": return createFeed(q, user);
            case "/activity/sign_up": {
                JSONObject a = row("activities", "activity_id", arg(q, "activity_id", ""));
                if (a == null) return fail("1");
                if (!isMember(me, a.getString("organiser_id"))) return fail("9");
                if (signup(me, a.getString("activity_id")) != null) return fail("1");
                db.getJSONArray("signups").add(obj("uid", me, "activity_id", a.getString("activity_id"), "create_time", now()));
                return ok();
            }
            case "/activity/sign_out": {
                JSONObject s = signup(me, arg(q, "activity_id", ""));
                if (s == null) return fail("1");
                db.getJSONArray("signups").remove(s);
                return ok();
            }
            case "/club/apply_join": return applyJoin(q, user);
            case "/comment/create": return createComment(q, user);
            case "/like/create": return createLike(q, me);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject getVerifyCode(Map<String, String> q) {
        String phone = arg(q, "phone", "");
        if (!phone.matches("\\d{11}")) return fail("1");
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(phone, code);
        openCodes.put(phone, code);
        System.out.println("verify code for " + phone + ": " + code);
        return ok();
    }

    private JSONObject fastLogin(Map<String, String> q) {
        String phone = arg(q, "phone", ""), code = arg(q, "authcode", "");
        if (code.isEmpty() || !code.equals(openCodes.get(phone))) return fail("1");
        openCodes.remove(phone);   // a code logs in once
        JSONObject u = userByPhone(phone, true);
        if (q.get("jpush_id") != null) u.put("jpush_id", q.get("jpush_id"));
        return ok().fluentPut("token", newToken(u.getString("user_id"))).fluentPut("user", userView(u, true));
    }

    private JSONObject getInfo(Map<String, String> q, String me) {
        JSONObject dest = row("users", "user_id", arg(q, "dest_uid", me));
        if (dest == null) return fail("1");
        JSONObject reply = ok().fluentPut("user", userView(dest, dest.getString("user_id").equals(me)));
        JSONObject club = row("clubs", "organization_id", dest.getString("club_id"));
        if (club != null) reply.put("my_org", clubView(club, me));
        reply.put("member_list", club == null ? new JSONArray() : new JSONArray(new ArrayList<>(members(club.getString("organization_id")))));
        return reply;
    }

    private JSONObject commonList(Map<String, String> q, String me) {
        JSONObject reply = ok();
        String city = arg(q, "city", "");
        JSONObject meRow = me == null ? null : row("users", "user_id", me);
        if (city.isEmpty() && meRow != null) city = meRow.getString("city");
        JSONObject rec = null;
        for (JSONObject a : activities()) {
            if (rec == null) rec = a;
            if (a.getString("city").equals(city)) { rec = a; break; }
        }
        JSONArray recList = new JSONArray();
        if (rec != null) recList.add(activityView(rec, me));
        reply.put("rec_activity", recList);
        long now = System.currentTimeMillis() / 1000;
        JSONObject next = null, latest = null;
        for (JSONObject m : rows("matches")) {
            long t = num(m.getString("start_time"));
            if (t >= now && (next == null || t < num(next.getString("start_time")))) next = m;
            if (latest == null || t > num(latest.getString("start_time"))) latest = m;
        }
        if (next != null || latest != null) reply.put("recent_match", copy(next != null ? next : latest));
        List<JSONObject> news = sorted(rows("news", n -> n.getString("category").equals("0")), "create_time", "id");
        reply.put("rec_new", new JSONArray(new ArrayList<>(news.subList(0, Math.min(4, news.size())))));
        return reply;
    }

    private JSONObject createFeed(Map<String, String> q, JSONObject user) {
        String type = arg(q, "type", "0"), txt = arg(q, "txt_content", ""), pic = arg(q, "pic_url", "");
        String aid = "2".equals(type) ? arg(q, "activity_id", "") : "";
        if (!type.matches("[012]") || (txt.isBlank() && pic.isBlank())) return fail("1");
        if ("2".equals(type) && row("activities", "activity_id", aid) == null) return fail("1");
        String id = nextId("feeds", "feed_id");
        db.getJSONArray("feeds").add(obj("feed_id", id, "uid", user.getString("user_id"), "type", type, "activity_id", aid,
                "txt_content", txt, "pic_url", pic, "create_time", now(), "feed_like_count", "0", "feed_comment_count", "0",
                "share_url", "http://www.example.com/feed/" + id, "nick_name", user.getString("nick_name"),
                "avatar", user.getString("avatar")));
        return ok().fluentPut("feed_id", id);
    }

    private JSONObject applyJoin(Map<String, String> q, JSONObject user) {
        String uid = user.getString("user_id"), cid = arg(q, "club_id", "");
        if (row("clubs", "organization_id", cid) == null || isMember(uid, cid)) return fail("1");
        if (!rows("applications", a -> a.getString("uid").equals(uid) && a.getString("club_id").equals(cid)
                && a.getString("status").equals("0")).isEmpty()) return fail("1");
        JSONObject app = obj("application_id", nextId("applications", "application_id"), "uid", uid, "club_id", cid,
                "status", "0", "create_time", now());
        for (String f : APPLY_FIELDS) app.put(f, arg(q, f, ""));
        db.getJSONArray("applications").add(app);
        return ok();
    }

    private JSONObject createComment(Map<String, String> q, JSONObject user) {
        String type = arg(q, "comment_type", ""), oid = arg(q, "comment_object_id", ""), txt = arg(q, "comment_content", "");
        if (txt.isBlank()) return fail("1");
        JSONObject target;
        String countKey;
        switch (type) {
            case "0", "1" -> {
                target = row("news", "id", oid);
                if (target != null && !target.getString("category").equals(type)) target = null;
                countKey = "comment_count";
            }
            case "2" -> { target = row("feeds", "feed_id", oid); countKey = "feed_comment_count"; }
            case "3" -> { target = row("activities", "activity_id", oid); countKey = "comment_count"; }
            default -> { target = null; countKey = null; }
        }
        if (target == null) return fail("1");
        inc(target, countKey);
        String id = nextId("comments", "comment_id");
        db.getJSONArray("comments").add(obj("comment_id", id, "comment_type", type, "comment_object_id", oid,
                "uid", user.getString("user_id"), "comment_content", txt, "comment_time", now(), "comment_like_count", "0",
                "comment_subject_name", user.getString("nick_name"), "comment_subject_avatar", user.getString("avatar")));
        return ok().fluentPut("comment_id", id);
    }

    private JSONObject createLike(Map<String, String> q, String me) {
        String type = arg(q, "like_type", ""), oid = arg(q, "like_object_id", "");
        JSONObject target;
        String countKey;
        switch (type) {
            case "0" -> { target = row("news", "id", oid); countKey = "like_count"; }
            case "2" -> { target = row("feeds", "feed_id", oid); countKey = "feed_like_count"; }
            case "3" -> { target = row("comments", "comment_id", oid); countKey = "comment_like_count"; }
            case "4" -> { target = row("activities", "activity_id", oid); countKey = "like_count"; }
            default -> { target = null; countKey = null; }
        }
        if (target == null) return fail("1");
        if (!rows("likes", l -> l.getString("uid").equals(me) && l.getString("like_type").equals(type)
                && l.getString("like_object_id").equals(oid)).isEmpty()) return fail("1");
        db.getJSONArray("likes").add(obj("uid", me, "like_type", type, "like_object_id", oid, "create_time", now()));
        return ok().fluentPut(countKey, inc(target, countKey));
    }

    // ---------------------------------------------------------------- views (what the app reads)

    private JSONObject userView(JSONObject u, boolean self) {
        JSONObject v = obj("user_id", u.getString("user_id"), "nick_name", str(u, "nick_name"), "avatar", str(u, "avatar"),
                "city", str(u, "city"), "gender", str(u, "gender"));
        if (self) v.put("phone", str(u, "phone"));
        return v;
    }

    private JSONObject clubView(JSONObject c, String me) {
        String cid = c.getString("organization_id");
        JSONObject v = copy(c);
        List<JSONObject> members = members(cid);
        JSONObject creator = row("users", "user_id", str(c, "creater_uid"));
        v.put("total_member_num", String.valueOf(members.size()));
        v.put("total_content_num", String.valueOf(rows("feeds", f -> isMember(f.getString("uid"), cid)).size()));
        v.put("creater_name", creator == null ? "" : str(creator, "nick_name"));
        v.put("creater_avatar", creator == null ? "" : str(creator, "avatar"));
        v.put("join_status", me == null ? "2" : isMember(me, cid) ? "1" : rows("applications", a -> a.getString("uid").equals(me)
                && a.getString("club_id").equals(cid) && a.getString("status").equals("0")).isEmpty() ? "2" : "0");
        v.put("member_list", new JSONArray(new ArrayList<>(members.subList(0, Math.min(5, members.size())))));
        return v;
    }

    private JSONObject activityView(JSONObject a, String me) {
        JSONObject v = copy(a);
        JSONObject club = row("clubs", "organization_id", str(a, "organiser_id"));
        v.put("organiser_name", club == null ? "" : club.getString("name"));
        v.put("is_signed_up", me != null && signup(me, a.getString("activity_id")) != null ? "1" : "0");
        return v;
    }

    private JSONObject feedView(JSONObject f) {
        JSONObject v = copy(f);
        JSONObject author = row("users", "user_id", str(f, "uid"));
        if (author != null) v.fluentPut("nick_name", str(author, "nick_name")).put("avatar", str(author, "avatar"));
        return v;
    }

    private JSONObject commentView(JSONObject c) {
        JSONObject v = copy(c);
        JSONObject author = row("users", "user_id", str(c, "uid"));
        if (author != null) {
            v.fluentPut("comment_subject_name", str(author, "nick_name")).put("comment_subject_avatar", str(author, "avatar"));
        }
        return v;
    }

    // ---------------------------------------------------------------- state helpers

    private List<JSONObject> rows(String table) {
        return rows(table, r -> true);
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = db.getJSONArray(table);
        for (int i = 0; i < arr.size(); i++) if (keep.test(arr.getJSONObject(i))) out.add(arr.getJSONObject(i));
        return out;
    }

    private JSONObject row(String table, String key, String value) {
        List<JSONObject> found = rows(table, r -> Objects.equals(r.getString(key), value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Activities in list order: latest start_time first. */
    private List<JSONObject> activities() {
        return sorted(rows("activities"), "start_time", "activity_id");
    }

    private List<JSONObject> members(String clubId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : rows("users", u -> Objects.equals(u.getString("club_id"), clubId))) out.add(userView(u, false));
        return out;
    }

    private boolean isMember(String uid, String clubId) {
        JSONObject u = row("users", "user_id", uid);
        return u != null && clubId != null && !clubId.isEmpty() && clubId.equals(u.getString("club_id"));
    }

    private JSONObject signup(String uid, String activityId) {
        List<JSONObject> s = rows("signups", r -> r.getString("uid").equals(uid) && r.getString("activity_id").equals(activityId));
        return s.isEmpty() ? null : s.get(0);
    }

    private JSONArray feedList(Map<String, String> q, Predicate<JSONObject> keep) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : sorted(rows("feeds", keep), "create_time", "feed_id")) list.add(feedView(f));
        return page(list, q);
    }

    private JSONObject userByPhone(String phone, boolean create) {
        JSONObject u = row("users", "phone", phone);
        if (u == null && create) {
            u = obj("user_id", nextId("users", "user_id"), "phone", phone, "nick_name", "", "avatar", "", "city", "",
                    "gender", "", "club_id", "", "jpush_id", "");
            db.getJSONArray("users").add(u);
        }
        return u;
    }

    private String newToken(String uid) {
        String token = randomHex(16);
        tokens.put(uid, token);   // replaces (and so invalidates) the user's previous token
        return token;
    }

    private String caller(Map<String, String> q) {
        String uid = q.get("uid"), token = q.get("token");
        return uid != null && token != null && !token.isEmpty() && token.equals(tokens.get(uid)) ? uid : null;
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, num(r.getString(key)));
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- small helpers

    /** Newest first: by the time key descending, then by id descending. */
    private static List<JSONObject> sorted(List<JSONObject> list, String timeKey, String idKey) {
        list.sort(Comparator.comparingLong((JSONObject r) -> num(r.getString(timeKey)))
                .thenComparingLong(r -> num(r.getString(idKey))).reversed());
        return list;
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> q) {
        long p = Math.max(0, num(arg(q, "p", "0"))), c = num(arg(q, "c", "10"));
        if (c <= 0) c = 10;
        JSONArray out = new JSONArray();
        for (long i = p * c; i < Math.min(list.size(), p * c + c); i++) out.add(list.get((int) i));
        return out;
    }

    private static String arg(Map<String, String> q, String key, String dflt) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? dflt : v;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String inc(JSONObject o, String key) {
        String v = String.valueOf(num(str(o, key)) + 1);
        o.put(key, v);
        return v;
    }

    private static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject v = new JSONObject(true);
        v.putAll(o);
        return v;
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok() {
        return obj("state", "0");
    }

    private static JSONObject fail(String state) {
        return obj("state", state);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
