/*
 * Part of the stand-in for the app's own backend (see StubServer): the square. Posts, their likes,
 * comments and reports, who follows whom, who looked at whose page, move-car codes, and the store
 * page. State lives while the server runs; the seed's "square" object gives the start (see README).
 *
 * Every call names its account by uuid (poster for comments, owner for posts). A "post" in data is
 * {shareId, owner, content, location, type (0 pictures, 1 video), dfsPath[]{filePath, thumfilePath}
 * (paths of the file host), look (times its detail was opened), like (count), isLike (the caller's),
 * comment (count), sTime, user{nickName, headImg (Base64), label ("2" a store), eachFan}}; eachFan
 * is the caller's tie to the other account: 0 none, 1 follows it, 2 followed by it, 3 both.
 * A "page" is {total, list}, asked for by current (from 1) and pageSize.
 *   GET  /carwalk/share/all/feeds       uuid, current, pageSize -> page of posts, newest first; 2110 past the end
 *   GET  /carwalk/share/feeds           the same, of the accounts the caller follows
 *   GET  /carwalk/share/user/feeds      the same, of friendId's posts (none: the caller's)
 *   POST /carwalk/share/publish         multipart: owner, content, location, type, file parts "files"
 *        (type 1: the video and its thumbnail picture) -> 1000 data shareId
 *   POST /carwalk/share/remove          uuid, shareId (one's own) -> 1000; 1204 no such post; 1271 another's
 *   POST /carwalk/share/report          uuid, shareId -> 1000; the report goes to the log (to "Moderator")
 *   POST /carwalk/like/share[/cancel]   uuid, shareId -> 1000
 *   GET  /carwalk/like/share/list       uuid, shareId, current, pageSize -> page of
 *        {uuid, username, picture (Base64), timeStamp}, newest first; 2130 none (more)
 *   POST /carwalk/comment/add           shareId, poster, msg; a reply adds replyId (the comment's
 *        cmtId), replyer (its poster), replyName -> 1000 data cmtId
 *   GET  /carwalk/comment/list          uuid, shareId, current, pageSize -> page of {cmtId, shareId,
 *        poster, msg, cTime, replyerId, replyer, replyName, user{nickName, headImg}}, oldest first;
 *        page 1 counts a look at the post
 *   POST /carwalk/follow/add, /remove   uuid, followId -> 1000
 *   GET  /carwalk/follow/detail         uuid, friendId (none: the caller) -> {flwerId, flwerName,
 *        flwerImg (Base64), followSize, fanSize, lookedSize, eachFan}; another's page counts a visit
 *   GET  /carwalk/follow/follows, /fans, /looked   uuid, current, pageSize -> page of accounts
 *        {flwerId, flwerName, flwerImg, followSize, fanSize, lookedSize, eachFan}: those the
 *        caller follows, its followers, those who looked at its page (latest first)
 *   POST /carwalk/movecar/app/bind      uuid, moveCode (one of the seed's), plate, phone -> 1000;
 *        1603 unknown code; 1605 bound to another account
 *   POST /carwalk/movecar/app/unbind    uuid, moveCode (the caller's) -> 1000; 1604 not bound to it
 *   GET  /vdsw_inside/vdcw_inside/      the store page (the seed's "storePage" file)
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SquareArea {
    private static final class Post {
        String shareId, owner, content, location;
        int type, look;
        long sTime;
        final List<Map<String, String>> dfsPath = new ArrayList<>();
        /** uuid -> when, in the order given */
        final Map<String, Long> likes = new LinkedHashMap<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    private final StubServer s;
    private final List<Post> posts = new ArrayList<>();
    /** {follower, followed} */
    private final List<String[]> follows = new ArrayList<>();
    /** looked-at uuid -> its visitors' uuids, latest last */
    private final Map<String, List<String>> visits = new HashMap<>();
    /** move code -> the account that bound it ("" when free) */
    private final Map<String, String> moveCodes = new HashMap<>();

    SquareArea(StubServer s) {
        this.s = s;
        JsonObject seed = s.seedJson.has("square") ? s.seedJson.getAsJsonObject("square") : new JsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : array(seed, "posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.shareId = StubServer.newId();
            p.owner = s.account(o.get("owner").getAsString()).uuid;
            p.content = text(o, "content");
            p.location = text(o, "location");
            p.sTime = now - (long) (o.get("hoursAgo").getAsDouble() * 3600000);
            if (o.has("video")) {
                p.type = 1;
                p.dfsPath.add(path(o.get("video").getAsString(), o.get("thumb").getAsString()));
            }
            for (JsonElement f : array(o, "pictures")) {
                p.dfsPath.add(path(f.getAsString(), f.getAsString()));
            }
            posts.add(p);
        }
        posts.sort((a, b) -> Long.compare(a.sTime, b.sTime));
        for (JsonElement e : array(seed, "follows")) {
            JsonArray pair = e.getAsJsonArray();
            follows.add(new String[]{s.account(pair.get(0).getAsString()).uuid, s.account(pair.get(1).getAsString()).uuid});
        }
        for (JsonElement e : array(seed, "visits")) {
            JsonArray pair = e.getAsJsonArray();
            visits.computeIfAbsent(s.account(pair.get(1).getAsString()).uuid, k -> new ArrayList<>())
                    .add(s.account(pair.get(0).getAsString()).uuid);
        }
        for (JsonElement e : array(seed, "moveCodes")) {
            moveCodes.put(e.getAsString(), "");
        }
        String storePage = text(seed, "storePage");
        s.route("/carwalk/share/all/feeds", r -> feeds(r, null));
        s.route("/carwalk/share/feeds", r -> feeds(r, s.caller(r).uuid));
        s.route("/carwalk/share/user/feeds", this::userFeeds);
        s.route("/carwalk/share/publish", this::publish);
        s.route("/carwalk/share/remove", this::remove);
        s.route("/carwalk/share/report", r -> {
            s.message("Moderator", "report of post " + post(r).shareId + " by " + s.caller(r).uuid);
            return null;
        });
        s.route("/carwalk/like/share", r -> like(r, true));
        s.route("/carwalk/like/share/cancel", r -> like(r, false));
        s.route("/carwalk/like/share/list", this::likes);
        s.route("/carwalk/comment/add", this::comment);
        s.route("/carwalk/comment/list", this::comments);
        s.route("/carwalk/follow/add", r -> follow(r, true));
        s.route("/carwalk/follow/remove", r -> follow(r, false));
        s.route("/carwalk/follow/detail", this::detail);
        s.route("/carwalk/follow/follows", r -> accounts(r, 1));
        s.route("/carwalk/follow/fans", r -> accounts(r, 0));
        s.route("/carwalk/follow/looked", r -> accounts(r, 2));
        s.route("/carwalk/movecar/app/bind", this::bindMoveCode);
        s.route("/carwalk/movecar/app/unbind", this::unbindMoveCode);
        s.route("/vdsw_inside/vdcw_inside/", r -> new StubServer.Raw("text/html; charset=utf-8",
                Files.readAllBytes(s.seedDir.resolve(storePage))));
    }

    // ---- posts

    /** Posts of owners (all when null), or of those followed by follower when it is given. */
    private Object feeds(Request r, String follower) throws StubServer.Fail {
        String caller = s.caller(r).uuid;
        List<Object> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (follower == null || follows(follower, p.owner)) {
                list.add(answer(p, caller, r.host()));
            }
        }
        return page(r, list, 2110);
    }

    private Object userFeeds(Request r) throws StubServer.Fail {
        String caller = s.caller(r).uuid;
        String owner = r.get("friendId") == null ? caller : r.get("friendId");
        List<Object> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).owner.equals(owner)) {
                list.add(answer(posts.get(i), caller, r.host()));
            }
        }
        return page(r, list, 2110);
    }

    private Object publish(Request r) throws Exception {
        StubServer.Account a = s.account(StubServer.need(r, "owner"));
        if (a == null) {
            throw new StubServer.Fail(1204, "no such account");
        }
        Post p = new Post();
        p.shareId = StubServer.newId();
        p.owner = a.uuid;
        p.content = r.get("content");
        p.location = r.get("location");
        p.type = "1".equals(r.get("type")) ? 1 : 0;
        p.sTime = System.currentTimeMillis();
        String video = null, thumb = null;
        for (Request.Upload u : r.uploads) {
            String path = s.save(u);
            if (p.type == 0) {
                p.dfsPath.add(path(path, path));
            } else if (u.name.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                thumb = path;
            } else {
                video = path;
            }
        }
        if (p.type == 1) {
            p.dfsPath.add(path(video, thumb));
        }
        posts.add(p);
        return p.shareId;
    }

    private Object remove(Request r) throws StubServer.Fail {
        Post p = post(r);
        if (!p.owner.equals(s.caller(r).uuid)) {
            throw new StubServer.Fail(1271, "not your post");
        }
        posts.remove(p);
        return null;
    }

    private Post post(Request r) throws StubServer.Fail {
        String id = StubServer.need(r, "shareId");
        for (Post p : posts) {
            if (p.shareId.equals(id)) {
                return p;
            }
        }
        throw new StubServer.Fail(1204, "no such post");
    }

    private Map<String, Object> answer(Post p, String caller, String host) {
        Map<String, Object> m = new HashMap<>();
        m.put("shareId", p.shareId);
        m.put("owner", p.owner);
        m.put("content", p.content);
        m.put("location", p.location);
        m.put("type", p.type);
        m.put("dfsPath", p.dfsPath);
        m.put("look", p.look);
        m.put("like", p.likes.size());
        m.put("isLike", p.likes.containsKey(caller));
        m.put("comment", p.comments.size());
        m.put("sTime", p.sTime);
        Map<String, Object> user = shareUser(p.owner, host);
        user.put("eachFan", tie(caller, p.owner));
        StubServer.Account a = s.account(p.owner);
        user.put("label", a != null && a.userType == 2 ? "2" : null);
        m.put("user", user);
        return m;
    }

    // ---- likes, comments

    private Object like(Request r, boolean add) throws StubServer.Fail {
        Post p = post(r);
        String me = s.caller(r).uuid;
        p.likes.remove(me);
        if (add) {
            p.likes.put(me, System.currentTimeMillis());
        }
        return null;
    }

    private Object likes(Request r) throws StubServer.Fail {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Long> like : post(r).likes.entrySet()) {
            StubServer.Account a = s.account(like.getKey());
            Map<String, Object> m = new HashMap<>();
            m.put("uuid", like.getKey());
            m.put("username", a == null || a.username == null ? null : StubServer.base64(a.username));
            m.put("picture", a == null || a.picture == null ? null : StubServer.base64(StubServer.url(r.host(), a.picture)));
            m.put("timeStamp", like.getValue());
            list.add(0, m);
        }
        return page(r, list, 2130);
    }

    private Object comment(Request r) throws StubServer.Fail {
        Post p = post(r);
        StubServer.Account a = s.account(StubServer.need(r, "poster"));
        if (a == null) {
            throw new StubServer.Fail(1204, "no such account");
        }
        Map<String, Object> c = new HashMap<>();
        c.put("cmtId", StubServer.newId());
        c.put("shareId", p.shareId);
        c.put("poster", a.uuid);
        c.put("msg", StubServer.need(r, "msg"));
        c.put("cTime", System.currentTimeMillis());
        c.put("replyerId", r.get("replyId"));
        c.put("replyer", r.get("replyer"));
        c.put("replyName", r.get("replyName"));
        p.comments.add(c);
        return c.get("cmtId");
    }

    private Object comments(Request r) throws StubServer.Fail {
        Post p = post(r);
        if ("1".equals(r.get("current"))) {
            p.look++;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : p.comments) {
            Map<String, Object> m = new HashMap<>(c);
            m.put("user", shareUser((String) c.get("poster"), r.host()));
            list.add(m);
        }
        return page(r, list, 0);
    }

    // ---- follows, visits

    private Object follow(Request r, boolean add) throws StubServer.Fail {
        String me = s.caller(r).uuid;
        StubServer.Account other = s.account(StubServer.need(r, "followId"));
        if (other == null) {
            throw new StubServer.Fail(1204, "no such account");
        }
        follows.removeIf(f -> f[0].equals(me) && f[1].equals(other.uuid));
        if (add) {
            follows.add(new String[]{me, other.uuid});
        }
        return null;
    }

    private Object detail(Request r) throws StubServer.Fail {
        String me = s.caller(r).uuid;
        String id = r.get("friendId") == null ? me : r.get("friendId");
        if (s.account(id) == null) {
            throw new StubServer.Fail(1204, "no such account");
        }
        if (!id.equals(me)) {
            List<String> v = visits.computeIfAbsent(id, k -> new ArrayList<>());
            v.remove(me);
            v.add(me);
        }
        return squareUser(id, me, r.host());
    }

    /** kind 0: the caller's followers, 1: those it follows, 2: those who looked at its page. */
    private Object accounts(Request r, int kind) throws StubServer.Fail {
        String me = s.caller(r).uuid;
        List<String> ids = new ArrayList<>();
        if (kind == 2) {
            ids.addAll(visits.getOrDefault(me, new ArrayList<>()));
        } else {
            for (String[] f : follows) {
                if (f[1 - kind].equals(me)) {
                    ids.add(f[kind]);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            list.add(0, squareUser(id, me, r.host()));
        }
        return page(r, list, 0);
    }

    private boolean follows(String follower, String followed) {
        for (String[] f : follows) {
            if (f[0].equals(follower) && f[1].equals(followed)) {
                return true;
            }
        }
        return false;
    }

    private int tie(String me, String other) {
        return (follows(me, other) ? 1 : 0) + (follows(other, me) ? 2 : 0);
    }

    private Map<String, Object> squareUser(String id, String me, String host) {
        StubServer.Account a = s.account(id);
        int following = 0, fans = 0;
        for (String[] f : follows) {
            following += f[0].equals(id) ? 1 : 0;
            fans += f[1].equals(id) ? 1 : 0;
        }
        Map<String, Object> m = new HashMap<>();
        m.put("flwerId", id);
        m.put("flwerName", a.username == null ? null : StubServer.base64(a.username));
        m.put("flwerImg", a.picture == null ? null : StubServer.base64(StubServer.url(host, a.picture)));
        m.put("followSize", following);
        m.put("fanSize", fans);
        m.put("lookedSize", visits.getOrDefault(id, new ArrayList<>()).size());
        m.put("eachFan", tie(me, id));
        return m;
    }

    // ---- move-car codes

    private Object bindMoveCode(Request r) throws StubServer.Fail {
        String me = s.caller(r).uuid;
        String code = StubServer.need(r, "moveCode");
        StubServer.need(r, "plate");
        StubServer.need(r, "phone");
        String owner = moveCodes.get(code);
        if (owner == null) {
            throw new StubServer.Fail(1603, "unknown move-car code");
        }
        if (!owner.isEmpty() && !owner.equals(me)) {
            throw new StubServer.Fail(1605, "code bound to another account");
        }
        moveCodes.put(code, me);
        s.message("Move-car code " + code, "bound to " + me + ", plate " + r.get("plate") + ", phone " + r.get("phone"));
        return null;
    }

    private Object unbindMoveCode(Request r) throws StubServer.Fail {
        String me = s.caller(r).uuid;
        String code = StubServer.need(r, "moveCode");
        if (!me.equals(moveCodes.get(code))) {
            throw new StubServer.Fail(1604, "code not bound to this account");
        }
        moveCodes.put(code, "");
        s.message("Move-car code " + code, "unbound");
        return null;
    }

    // ---- helpers

    /** The page current/pageSize of list; past its end, Fail(endCode), or an empty page when endCode is 0. */
    private static Object page(Request r, List<Object> list, int endCode) throws StubServer.Fail {
        int current = r.get("current") == null ? 1 : Integer.parseInt(r.get("current"));
        int size = r.get("pageSize") == null ? 10 : Integer.parseInt(r.get("pageSize"));
        int from = Math.min((current - 1) * size, list.size());
        if (from == list.size() && endCode != 0) {
            throw new StubServer.Fail(endCode, "no more");
        }
        Map<String, Object> page = new HashMap<>();
        page.put("total", list.size());
        page.put("list", list.subList(from, Math.min(list.size(), from + size)));
        return page;
    }

    /** nickName and headImg of an account, as posts and comments show their author. */
    private Map<String, Object> shareUser(String id, String host) {
        StubServer.Account a = s.account(id);
        Map<String, Object> user = new HashMap<>();
        user.put("nickName", a == null || a.username == null ? null : StubServer.base64(a.username));
        user.put("headImg", a == null || a.picture == null ? null : StubServer.base64(StubServer.url(host, a.picture)));
        return user;
    }

    private static Map<String, String> path(String file, String thumb) {
        Map<String, String> m = new HashMap<>();
        m.put("filePath", file);
        m.put("thumfilePath", thumb);
        return m;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
