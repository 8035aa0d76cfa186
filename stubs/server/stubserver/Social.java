/*
 * Keeps media, comments, likes and feed activities in memory and registers their routes on the
 * StubServer in the constructor. Posting a medium or a comment stores it, records a feed activity
 * and sends notices. Keys starting with an underscore hold internal references; view and
 * activityView leave them out and add creator, counts and nested user, medium, comment or club
 * views for the given viewer. Lists are built newest first by prepending while iterating in
 * insertion order. Deleting a medium also drops its comments and activities, and deleting a
 * comment drops its activities.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.*;

/**
 * Stands in for the app's own server: the users' media (photos, text "emotions", videos, chat
 * media), their comments and likes, and the activity feed built from them (ref/backend.md 4.2
 * #35-39, 4.4, 4.5). Activity types are the app's: 4 photo, 5 emotion, 40 video, 7 follow,
 * 8/9/41 comment on a photo/emotion/video, 24 forwarded medium, 45 club created, 18 notice.
 */
class Social {
    static final int EMOTION = 0, PHOTO = 1, LOVE = 3, VIDEO = 4;
    final StubServer s;
    final Map<Long, JsonObject> media = new LinkedHashMap<>(), comments = new LinkedHashMap<>();
    final Map<Long, Set<Long>> favorers = new HashMap<>();
    final List<JsonObject> activities = new ArrayList<>();

    Social(StubServer s) {
        this.s = s;
        s.on("POST", "/users/#/photos", r -> post(r, PHOTO));
        s.on("POST", "/users/#/emotions", r -> post(r, EMOTION));
        s.on("POST", "/users/#/videos", r -> post(r, VIDEO));
        s.on("GET", "/users/#/media", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : media.values())
                if (lng(m, "_owner") == r.id(0)) l.add(0, view(m, r.meId()));
            return page(r, "medium", l);
        });
        s.on("POST", "/users/#/chatMedia/#", r -> {
            s.accounts.mine(r);
            JsonObject m = r.in("medium");
            return o("url", s.store(str(m, "data"), str(m, "mimeType")));
        });
        s.on("GET", "/activitiesV3_1", r -> {
            JsonObject viewer = r.user();
            long me = viewer == null ? -1 : lng(viewer, "id"), before = r.num("createTime", Long.MAX_VALUE);
            Map<String, String> f = r.filter("pageFilter");
            String scope = f.getOrDefault("scope", "latest");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : activities) {
                long from = lng(a, "_sender");
                boolean in = "toMe".equals(f.get("type")) ? lng(a, "_to") == me && from != me
                        : scope.equals("following") ? from == me || s.accounts.follows(me, from) : !a.has("notice");
                if (in && lng(a, "createTime") <= before && !s.accounts.blocked(me, from)) l.add(0, activityView(a, me));
            }
            if (scope.equals("nearby") && f.containsKey("latitude")) {
                JsonObject here = o("location", o("coordinate", o("latitude", f.get("latitude"), "longitude", f.get("longitude"))));
                l.sort(Comparator.comparingDouble(a -> a.has("location") ? Accounts.distance(here, a) : Double.MAX_VALUE));
            }
            JsonObject res = page(r, "activity", l);
            res.addProperty("createTime", before == Long.MAX_VALUE ? now() : before);
            return res;
        });
        s.on("GET", "/media/#", r -> {
            JsonObject viewer = r.user();
            long me = viewer == null ? -1 : lng(viewer, "id");
            if (!r.p[0].matches("\\d+")) {
                int type = r.p[0].startsWith("photo") ? PHOTO : r.p[0].startsWith("video") ? VIDEO : EMOTION;
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject m : media.values())
                    if (lng(m, "mediumType") == type) l.add(0, view(m, me));
                if (r.q("pageOrder").startsWith("hot")) l.sort(Comparator.comparingLong(m -> -(lng(m, "favorerSize") + lng(m, "commentsSize"))));
                return page(r, "medium", l);
            }
            JsonObject m = medium(r.id(0)), v;
            add(m, "viewSize", 1);
            v = view(m, me);
            List<JsonObject> users = new ArrayList<>();
            for (long id : Accounts.set(favorers, r.id(0))) users.add(s.accounts.view(s.users.get(id), me));
            v.add("favorer", o("count", users.size(), "user", one(users)));
            return v;
        });
        s.on("GET", "/media/#/comments", r -> {
            medium(r.id(0));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : comments.values())
                if (lng(c, "_medium") == r.id(0)) l.add(0, comment(c, r.user() == null ? -1 : lng(r.user(), "id")));
            JsonObject res = o("@count", l.size());
            res.add("comment", one(slice(r, l)));
            return res;
        });
        s.on("POST", "/media/#/comments", r -> comment(r, medium(r.id(0)), null));
        s.on("POST", "/comments/#/reply", r -> {
            JsonObject c = comments.get(r.id(0));
            if (c == null) throw notFound();
            return comment(r, medium(lng(c, "_medium")), c);
        });
        s.on("DELETE", "/comments/#", r -> {
            long me = r.meId();
            JsonObject c = comments.get(r.id(0));
            if (c == null) throw err(2014, "already removed");
            if (lng(c, "_creator") != me && lng(medium(lng(c, "_medium")), "_owner") != me) throw new Api(403, 403, "not yours");
            comments.remove(r.id(0));
            activities.removeIf(a -> lng(a, "_comment") == r.id(0));
            return null;
        });
        s.on("POST", "/comments/#/reviews", r -> s.accounts.report(r, "comment"));
        s.on("POST", "/media/#/reviews", r -> s.accounts.report(r, "medium"));
        s.on("DELETE", "/media", r -> {
            long me = r.meId();
            for (String id : r.q("ids").split(",")) {
                JsonObject m = media.get(id.isEmpty() ? -1 : Long.parseLong(id.trim()));
                if (m != null && lng(m, "_owner") == me) {
                    media.remove(lng(m, "id"));
                    comments.values().removeIf(c -> lng(c, "_medium") == lng(m, "id"));
                    activities.removeIf(a -> lng(a, "_medium") == lng(m, "id"));
                }
            }
            return null;
        });
        s.on("POST", "/media/#/share", r -> {
            medium(r.id(0));
            add(r.me(), "score", Accounts.SHARE_SCORE);
            return o("score", Accounts.SHARE_SCORE);
        });
        s.on("GET", "/media/#/url", r -> o("longUrl", "http://" + s.host + str(medium(r.id(0)), "url")));
        s.on("POST", "/media/#/favorer", r -> {
            JsonObject m = medium(r.id(0));
            if (!Accounts.set(favorers, r.id(0)).add(r.meId())) throw err(2018, "already liked");
            add(s.users.get(lng(m, "_owner")), "favorerValue", 1);
            return o("favorerSize", favorers.get(r.id(0)).size());
        });
        s.on("GET", "/media/#/favorer", r -> {
            medium(r.id(0));
            long me = r.user() == null ? -1 : lng(r.user(), "id");
            List<JsonObject> l = new ArrayList<>();
            for (long id : Accounts.set(favorers, r.id(0))) l.add(s.accounts.view(s.users.get(id), me));
            return page(r, "user", l);
        });
        s.on("POST", "/media/#/recommendation", r -> {
            long me = r.meId();
            JsonObject m = medium(r.id(0)), in = r.body.has("recommendation") ? r.in("recommendation") : r.body;
            for (String id : str(in, "ids").replaceAll("[^0-9,]", "").split(",")) {
                long to = id.isEmpty() ? -1 : Long.parseLong(id);
                if (s.users.containsKey(to)) {
                    activity(24, me, o("_medium", lng(m, "id"), "_to", to, "receiver", to, "note", str(in, "note")));
                    s.accounts.notice(to, 6, -1, "userId", me);
                }
            }
            if (lng(in, "isComment") == 1) {
                JsonObject c = o("id", s.newId(), "_medium", lng(m, "id"), "_creator", me, "body", str(in, "note"), "bodyV3_1", str(in, "note"),
                        "createTime", now(), "updateTime", now(), "fromClient", 5);
                comments.put(lng(c, "id"), c);
            }
            return null;
        });
    }

    private Object post(Req r, int type) {
        JsonObject me = s.accounts.mine(r), in = r.in("medium");
        long id = s.newId(), owner = lng(me, "id");
        String url = type == EMOTION ? "" : s.upload(in, "data", "jpg");
        JsonObject m = o("id", id, "createTime", now(), "mediumType", type, "url", url, "mimeType", str(in, "mimeType"),
                "description", str(in, "description"), "fromClient", 5, "viewSize", 0, "_owner", owner);
        if (type == VIDEO) m.addProperty("videoUrl", s.store(str(in, "videoData"), "mp4"));
        if (in.has("location")) m.add("location", in.get("location"));
        media.put(id, m);
        activity(type == PHOTO ? 4 : type == VIDEO ? 40 : 5, owner, o("_medium", id, "location", m.get("location")));
        for (long f : s.accounts.followers(owner)) s.accounts.notice(f, 18, -1, "userId", owner);
        return view(m, owner);
    }

    /** A love story (mediumType 3): a shared screen of a round whose couple was found (screenCaptureType 1). */
    void loveStory(long owner, JsonObject in, String url) {
        for (JsonObject[] p : s.magic.pairs())
            if (lng(p[0], "id") == lng(in, "roundId")) {
                long id = s.newId();
                media.put(id, o("id", id, "createTime", now(), "mediumType", LOVE, "url", url, "description", str(in, "description"), "fromClient", 5,
                        "viewSize", 0, "_owner", owner, "_male", lng(p[1], "id"), "_female", lng(p[2], "id")));
            }
    }

    private Object comment(Req r, JsonObject m, JsonObject replyTo) {
        long me = r.meId(), id = s.newId(), mid = lng(m, "id");
        String body = str(r.in("comment"), "body");
        if (body.isEmpty()) body = str(r.in("guestTrend"), "body");
        JsonObject c = o("id", id, "_medium", mid, "_creator", me, "body", body, "bodyV3_1", body, "createTime", now(), "updateTime", now(), "fromClient", 5);
        if (replyTo != null) {
            c.addProperty("_reply", lng(replyTo, "_creator"));
            c.addProperty("replyBody", str(replyTo, "body"));
        }
        comments.put(id, c);
        long type = lng(m, "mediumType"), owner = lng(m, "_owner");
        long to = replyTo != null ? lng(replyTo, "_creator") : owner;
        activity(type == PHOTO ? 8 : type == VIDEO ? 41 : 9, me, o("_medium", mid, "_comment", id, "_to", to, "owner", owner));
        if (to != me) s.accounts.notice(to, 6, -1, "userId", me);
        return comment(c, me);
    }

    JsonObject comment(JsonObject c, long viewer) {
        JsonObject v = o("id", c.get("id"), "creator", s.accounts.creator(lng(c, "_creator"), viewer), "body", c.get("body"), "bodyV3_1", c.get("bodyV3_1"),
                "createTime", c.get("createTime"), "updateTime", c.get("updateTime"), "fromClient", c.get("fromClient"), "url", "");
        if (c.has("_reply")) {
            v.add("replyUser", s.accounts.creator(lng(c, "_reply"), viewer));
            v.add("replyBody", c.get("replyBody"));
        }
        return v;
    }

    JsonObject medium(long id) {
        JsonObject m = media.get(id);
        if (m == null) throw notFound();
        return m;
    }

    JsonObject view(JsonObject m, long viewer) {
        long id = lng(m, "id");
        JsonObject v = new JsonObject();
        m.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        });
        v.add("creator", s.accounts.creator(lng(m, "_owner"), viewer));
        v.addProperty("commentsSize", comments.values().stream().filter(c -> lng(c, "_medium") == id).count());
        v.addProperty("favorerSize", Accounts.set(favorers, id).size());
        v.addProperty("isFavorer", favorers.get(id).contains(viewer) ? 1 : 0);
        if (m.has("_male")) {
            v.add("maleGuest", s.magic.applicant(s.users.get(lng(m, "_male"))));
            v.add("femaleGuest", s.magic.applicant(s.users.get(lng(m, "_female"))));
        }
        JsonObject me = s.users.get(viewer);
        if (me != null && me.has("location") && m.has("location")) v.addProperty("distance", Math.round(Accounts.distance(me, m)) / 1000.0);
        return v;
    }

    /** Records an activity of the feed; extra holds its references (_medium, _comment, _to, receiver, ...). */
    void activity(int type, long sender, JsonObject extra) {
        JsonObject a = o("id", s.newId(), "type", type, "_sender", sender, "createTime", now(), "fromClient", 5);
        merge(a, extra);
        JsonElement loc = a.get("location");
        if (loc == null || loc.isJsonNull()) loc = s.users.get(sender).get("location");
        if (loc == null || loc.isJsonNull()) a.remove("location");
        else a.add("location", loc);
        activities.add(a);
    }

    private JsonObject activityView(JsonObject a, long viewer) {
        JsonObject v = new JsonObject();
        a.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        });
        v.add("sender", s.accounts.view(s.users.get(lng(a, "_sender")), viewer));
        for (String k : new String[] { "receiver", "owner" })
            if (a.has(k)) v.add(k, s.users.containsKey(lng(a, k)) ? s.accounts.view(s.users.get(lng(a, k)), viewer) : o());
        if (a.has("_medium") && media.containsKey(lng(a, "_medium"))) v.add("medium", view(media.get(lng(a, "_medium")), viewer));
        if (a.has("_comment") && comments.containsKey(lng(a, "_comment"))) {
            v.add("comment", comment(comments.get(lng(a, "_comment")), viewer));
            v.addProperty("commentId", lng(a, "_comment"));
        }
        if (a.has("_group")) v.add("group", s.clubs.view(lng(a, "_group"), viewer));
        return v;
    }
}
