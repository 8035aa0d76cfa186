package stubserver;

import com.google.gson.JsonArray;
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
 * Stands in for the app's own server: the dating profile ("lovefate applicant") with its photos
 * and videos, and the live dating rooms ("lovemagic"): rooms, their current event, applications,
 * rounds with guests and moderator, props, gifts, trends and the room's history (ref/backend.md
 * 4.9, 4.10). Every change to a round is sent to the room's MUC as a {@code <ddyEvent>}.
 */
class LoveMagic {
    static final String[][] PROPS = { { "1", "Rose", "5" }, { "2", "Egg", "5" }, { "3", "Spotlight", "20" } };
    final StubServer s;
    final Map<Long, JsonObject> rooms = new LinkedHashMap<>(), events = new HashMap<>(), rounds = new HashMap<>();
    final Map<Long, Set<Long>> hearts = new HashMap<>();
    final List<String> cities = new ArrayList<>();

    LoveMagic(StubServer s) {
        this.s = s;
        s.on("PUT", "/lovefate/applicant/#", r -> {
            JsonObject me = s.accounts.mine(r), in = r.in("applicant");
            merge(applicantOf(me), in);
            JsonObject simple = me.has("loveFateApplicant") ? me.getAsJsonObject("loveFateApplicant") : new JsonObject();
            for (String k : new String[] { "lifeHistory", "emotionalHistory", "idealMate", "declaration" })
                if (in.has(k)) simple.add(k, in.get(k));
            me.add("loveFateApplicant", simple);
            return applicant(me);
        });
        s.on("GET", "/lovefate/applicant/#", r -> applicant(s.accounts.user(r.id(0))));
        s.on("POST", "/lovefate/applicant/#/photos/#", r -> {
            JsonObject me = s.accounts.mine(r), in = r.in("medium");
            int i = slot(r, 5);
            String url = s.upload(in, "data", "jpg");
            me.getAsJsonArray("photos").set(i, j(url));
            me.getAsJsonArray("photoStatus").set(i, j(1));
            if (i == 0) me.addProperty("url", url);
            me.addProperty("isLoveFateAuthenticate", 1);
            return applicant(me);
        });
        s.on("DELETE", "/lovefate/applicant/#/photos/#", r -> {
            JsonObject me = s.accounts.mine(r);
            int i = slot(r, 5);
            me.getAsJsonArray("photos").set(i, j(""));
            me.getAsJsonArray("photoStatus").set(i, j(0));
            if (i == 0) me.addProperty("isLoveFateAuthenticate", 0);
            return applicant(me);
        });
        s.on("POST", "/lovefate/applicant/#/videos/#", r -> {
            JsonObject me = s.accounts.mine(r), in = r.in("medium");
            int i = slot(r, 3);
            me.getAsJsonArray("videoPhotos").set(i, j(s.upload(in, "data", "jpg")));
            me.getAsJsonArray("videos").set(i, j(s.store(str(in, "videoData"), "mp4")));
            me.getAsJsonArray("videoStatus").set(i, j(1));
            return applicant(me);
        });
        s.on("DELETE", "/lovefate/applicant/#/videos/#", r -> {
            JsonObject me = s.accounts.mine(r);
            int i = slot(r, 3);
            me.getAsJsonArray("videoPhotos").set(i, j(""));
            me.getAsJsonArray("videos").set(i, j(""));
            me.getAsJsonArray("videoStatus").set(i, j(0));
            return applicant(me);
        });
        roomRoutes();
        roundRoutes();
    }

    private static int slot(Req r, int n) {
        long i = r.id(1);
        if (i < 1 || i > n) throw notFound();
        return (int) i - 1;
    }

    private JsonObject applicantOf(JsonObject u) {
        if (!u.has("_applicant")) u.add("_applicant", o("status", 0));
        return u.getAsJsonObject("_applicant");
    }

    /** The ApplyLoveUserInfo of a user: its stored text plus the user's photos and videos. */
    JsonObject applicant(JsonObject u) {
        JsonArray photos = u.getAsJsonArray("photos"), status = u.getAsJsonArray("photoStatus");
        JsonArray p = new JsonArray(), ps = new JsonArray();
        for (int i = 1; i < 5; i++) {
            p.add(photos.get(i));
            ps.add(status.get(i));
        }
        long g = lng(u, "gender");
        JsonObject a = o("id", u.get("id"), "gender", g == 1 ? 1 : g == 0 ? 2 : 0, "nickName", u.get("nickname"), "birthday", u.get("birthday"),
                "avatar", u.get("url"), "auditUrl", photos.get(0), "auditUrlStatus", status.get(0), "photos", p, "photoStatus", ps,
                "videos", u.get("videos"), "videoPhotos", u.get("videoPhotos"), "videoStatus", u.get("videoStatus"), "vip", lng(u, "vip"),
                "height", lng(u, "height"), "favorerSize", lng(u, "favorerValue"), "isLoveFateAuthenticate", lng(u, "isLoveFateAuthenticate"));
        merge(a, applicantOf(u));
        return a;
    }

    // ---- rooms and events ----

    private void roomRoutes() {
        s.on("POST", "/lovemagic/#/roomApplication", this::roomApplication);
        s.on("PUT", "/lovemagic/#/roomApplication", this::roomApplication);
        s.on("GET", "/lovemagic/#/roomApplication", r -> view(rooms.values().stream().filter(x -> lng(x, "ownerId") == r.id(0)).findFirst().orElseThrow(StubServer::notFound), r.meId()));
        s.on("GET", "/lovemagic/nrooms", r -> {
            long me = r.meId();
            Map<String, String> f = r.filter("pageFilter"), order = r.filter("pageOrder");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject room : rooms.values()) {
                if ((f.containsKey("moderator") && !hosts(room).contains(me)) || (f.containsKey("number") && !str(room, "number").equals(f.get("number")))
                        || (f.containsKey("roomName") && !str(room, "name").contains(f.get("roomName")))
                        || (f.containsKey("cityId") && !f.get("cityId").equals("0") && !f.get("cityId").equals(str(room, "_cityId")))
                        || (f.containsKey("cityIds") && !("," + f.get("cityIds") + ",").contains("," + str(room, "_cityId") + ",")) || (f.containsKey("roomType") && !f.get("roomType").equals(str(room, "roomType"))))
                    continue;
                l.add(view(room, me));
            }
            if (order.containsKey("popular")) l.sort(Comparator.comparingLong(x -> -lng(x, "viewSize")));
            if (f.containsKey("nearby")) {
                JsonObject here = o("location", o("coordinate", o("latitude", f.get("latitude"), "longitude", f.get("longitude"))));
                l.sort(Comparator.comparingDouble(x -> Accounts.distance(here, rooms.get(lng(x, "roomId")))));
            }
            JsonObject res = page(r, "room", l);
            res.addProperty("inLoveCount", pairs().size());
            return res;
        });
        s.on("GET", "/lovemagic/citys", r -> {
            r.me();
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) l.add(o("cityId", i + 1, "name", cities.get(i), "area", "", "cityType", 0, "isHot", 0));
            return page(r, "city", l);
        });
        s.on("GET", "/lovemagic/rooms/#", r -> view(room(r.id(0)), r.meId()));
        s.on("GET", "/lovemagic/rooms/#/events", r -> {
            long me = r.meId(), room = lng(room(r.id(0)), "roomId");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : events.values())
                if (lng(e, "_room") == room) l.add(eventView(e, me));
            return page(r, "roomEvent", l);
        });
        s.on("GET", "/users/#/events", r -> {
            long me = r.meId(), uid = r.id(0);
            boolean live = r.filter("pageFilter").containsKey("status");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : events.values()) {
                JsonObject room = rooms.get(lng(e, "_room"));
                if ((hosts(room).contains(uid) || e.getAsJsonObject("_applications").has(String.valueOf(uid))) && (!live || lng(e, "status") != 3))
                    l.add(eventView(e, me));
            }
            return page(r, "roomEvent", l);
        });
        s.on("GET", "/lovemagic/events/#", r -> eventView(event(r.id(0)), r.meId()));
        s.on("GET", "/lovemagic/hallNotice", r -> o("hallNotice", new JsonArray(), "inLoveSize", pairs().size()));
        s.on("GET", "/lovemagic/banner", r -> o("banner", new JsonArray(), "inLoveSize", pairs().size()));
        s.on("GET", "/lovemagic/events/#/trends", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement t : event(r.id(0)).getAsJsonArray("_trends")) l.add(0, s.social.comment(t.getAsJsonObject(), r.meId()));
            return page(r, "trend", l);
        });
        s.on("POST", "/lovemagic/events/#/trends", r -> trend(r, event(r.id(0)), null));
        s.on("POST", "/lovemagic/trends/#/reply", r -> {
            for (JsonObject e : events.values())
                for (JsonElement t : e.getAsJsonArray("_trends"))
                    if (lng(t.getAsJsonObject(), "id") == r.id(0)) return trend(r, e, t.getAsJsonObject());
            throw notFound();
        });
        s.on("POST", "/lovemagic/events/#/apply", r -> {
            JsonObject e = event(r.id(0)), apps = e.getAsJsonObject("_applications");
            String me = String.valueOf(r.meId());
            if (apps.has(me)) throw err(2000, "already applied");
            if (apps.size() >= 2 * lng(e, "maxMaleApplyNum")) throw err(2030, "full");
            apps.add(me, o("applyTime", now(), "isRequestBeGuest", 0, "successiveRound", 0));
            event(e, "apply", r.meId());
            return eventView(e, r.meId());
        });
        s.on("DELETE", "/lovemagic/events/#/apply", r -> {
            JsonObject e = event(r.id(0));
            if (e.getAsJsonObject("_applications").remove(String.valueOf(r.meId())) == null) throw err(2001, "not applied");
            event(e, "cancelApply", r.meId());
            return null;
        });
        s.on("GET", "/lovemagic/events/#/guests", r -> {
            long me = r.meId();
            JsonObject e = event(r.id(0));
            String gender = r.filter("pageFilter").get("gender");
            List<JsonObject> l = new ArrayList<>();
            JsonObject mine = null;
            for (Map.Entry<String, JsonElement> a : e.getAsJsonObject("_applications").entrySet()) {
                JsonObject u = s.users.get(Long.parseLong(a.getKey())), x = a.getValue().getAsJsonObject().deepCopy();
                x.add("application", applicant(u));
                x.add("birthday", u.get("birthday"));
                x.addProperty("favorerValue", lng(u, "favorerValue"));
                if (lng(u, "id") == me) mine = x;
                if (gender == null || gender.equals(str(u, "gender"))) l.add(x);
            }
            l.sort(Comparator.comparingLong(x -> -lng(x, "favorerValue")));
            for (int i = 0; i < l.size(); i++) l.get(i).addProperty("guestRank", i + 1);
            JsonObject res = page(r, "eventApplication", l);
            if (mine != null) res.add("currentApplication", mine);
            return res;
        });
        s.on("POST", "/lovemagic/#/moderator/#", r -> {
            JsonObject room = ownedRoom(r);
            JsonArray hosts = room.getAsJsonArray("_hosts");
            if (hosts.contains(j(r.id(1)))) throw err(2113, "already a host");
            if (hosts.size() >= 5) throw err(2114, "host limit");
            s.accounts.user(r.id(1)).addProperty("isHost", 1);
            hosts.add(r.id(1));
            s.accounts.notice(r.id(1), 6, 6, "userId", r.meId());
            return view(room, r.meId());
        });
        s.on("DELETE", "/lovemagic/#/moderator/#", r -> {
            JsonObject room = ownedRoom(r);
            if (!room.getAsJsonArray("_hosts").remove(j(r.id(1)))) throw err(2115, "already removed");
            if (rooms.values().stream().noneMatch(x -> hosts(x).contains(r.id(1)))) s.accounts.user(r.id(1)).addProperty("isHost", 0);
            s.accounts.notice(r.id(1), 6, 7, "userId", r.meId());
            return null;
        });
        s.on("GET", "/lovemagic/online/guests", r -> {
            long me = r.meId();
            String type = r.filter("pageFilter").get("searchType"), gender = r.filter("pageFilter").get("gender");
            List<JsonObject> l = new ArrayList<>();
            // searchType 0: the ones I follow; 1: guests on a stage; 2: hosts of a round; none: everyone (of a gender);
            // the last signed in first (the app asks for page 1 only)
            for (JsonObject u : s.users.values().stream().sorted(Comparator.comparingLong(x -> -lng(x, "loginTime"))).toList())
                if (s.sessions.containsValue(lng(u, "id")) && lng(u, "_running") == 0 && lng(u, "id") != me
                        && (type == null ? gender == null || gender.equals(str(u, "gender"))
                                : type.equals("0") ? s.accounts.following.getOrDefault(me, Map.of()).containsKey(lng(u, "id"))
                                : rounds.values().stream().anyMatch(x -> type.equals("1") ? x.getAsJsonObject("_guests").has(str(u, "id")) : lng(x, "moderatorId") == lng(u, "id"))))
                    l.add(s.accounts.view(u, me));
            return page(r, "user", l);
        });
        s.on("GET", "/lovemagic/inLove", r -> {
            long me = r.user() == null ? -1 : r.meId();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject[] p : pairs()) {
                JsonObject round = roundInfo(p[0]);
                round.add("roomEvent", eventView(events.get(lng(p[0], "_event")), me));
                round.getAsJsonObject("roomEvent").getAsJsonObject("room").remove("hosts"); // isSimple: no hosts
                l.add(o("round", round, "male", loveUser(p[0], p[1], me), "female", loveUser(p[0], p[2], me)));
            }
            JsonObject res = page(r, "inLoveRound", l);
            res.add("inLoveRound", j(slice(r, l)));
            res.addProperty("inLoveSize", l.size());
            res.addProperty("applyUserSize", events.values().stream().mapToInt(e -> e.getAsJsonObject("_applications").size()).sum());
            return res;
        });
        s.on("POST", "/lovemagic/users/#", r -> {
            Accounts.set(hearts, r.meId()).add(s.accounts.user(r.id(0)).get("id").getAsLong());
            return null;
        });
        s.on("DELETE", "/lovemagic/users/#", r -> {
            Accounts.set(hearts, r.meId()).remove(r.id(0));
            return null;
        });
        s.on("GET", "/lovemagic/props", r -> {
            JsonObject me = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (String[] p : PROPS) l.add(o("id", Long.parseLong(p[0]), "name", p[1], "price", Long.parseLong(p[2]), "icon", ""));
            JsonObject res = page(r, "prop", l);
            res.addProperty("creditScore", lng(me, "score"));
            res.addProperty("balance", dbl(me, "balance"));
            res.addProperty("exchange", Shop.EXCHANGE);
            return res;
        });
    }

    private Object roomApplication(Req r) {
        JsonObject me = s.accounts.mine(r), in = r.in("roomApplication");
        long uid = lng(me, "id");
        JsonObject room = rooms.values().stream().filter(x -> lng(x, "ownerId") == uid).findFirst().orElse(null);
        if (room == null) {
            long id = s.newId();
            XmppBridge x = s.xmpp;
            // the number a room shows and is searched by has 7 digits; rooms are never removed, so each has its own
            room = o("roomId", id, "number", String.valueOf(1000000 + rooms.size()), "ownerId", uid, "levelType", 0, "maxUserSize", 500, "roomStatus", 1, "roomType", 1,
                    "mucId", "room" + id, "mucServer", x == null ? "127.0.0.1" : x.host, "mucServerPort", x == null ? 5222 : x.port,
                    "mucDomain", "conference." + (x == null ? "localhost" : x.domain), "xmppDomain", x == null ? "localhost" : x.domain,
                    "viewSize", 0, "favorerValue", 0, "background", "", "logo", "", "_hosts", List.of(uid));
            rooms.put(id, room);
            long eid = s.newId();
            JsonObject e = o("id", eid, "status", 1, "startTime", now(), "endTime", now() + 7200000, "applyEndTime", now() + 3600000, "maxMaleApplyNum", 10,
                    "maxFemaleApplyNum", 10, "isEnableApplyLimit", 0, "descriptionUrl", "", "_room", id, "_applications", new JsonObject(), "_trends", new JsonArray());
            events.put(eid, e);
            room.addProperty("currentEventId", eid);
            newRound(e);
            me.addProperty("isHost", 1);
            if (x != null) x.openRoom("room" + id);
        }
        room.addProperty("roomApplicationStatus", lng(in, "roomApplicationStatus") == 0 ? 1 : lng(in, "roomApplicationStatus"));
        for (String[] k : new String[][] { { "roomName", "name" }, { "roomNotice", "notice" }, { "roomTopics", "topics" } })
            if (in.has(k[0])) room.add(k[1], in.get(k[0]));
        String logo = s.upload(in, "data", "jpg");
        if (!logo.isEmpty()) room.addProperty("logo", logo);
        if (in.has("location")) {
            room.add("location", in.get("location"));
            String city = str(in.getAsJsonObject("location"), "city");
            if (!cities.contains(city)) cities.add(city);
            room.addProperty("cityName", city);
            room.addProperty("_cityId", cities.indexOf(city) + 1);
        }
        me.addProperty("roomApplyStatus", 1);
        return view(room, uid);
    }

    JsonObject room(long id) {
        JsonObject room = rooms.get(id);
        if (room == null) throw notFound();
        return room;
    }

    private JsonObject ownedRoom(Req r) {
        JsonObject room = room(r.id(0));
        if (lng(room, "ownerId") != r.meId()) throw err(2116, "not the owner");
        return room;
    }

    private List<Long> hosts(JsonObject room) {
        List<Long> l = new ArrayList<>();
        room.getAsJsonArray("_hosts").forEach(e -> l.add(e.getAsLong()));
        return l;
    }

    JsonObject event(long id) {
        JsonObject e = events.get(id);
        if (e == null) throw notFound();
        return e;
    }

    /** A room as the app reads it, with its hosts and the sizes of the current event. */
    JsonObject view(JsonObject room, long viewer) {
        JsonObject v = hide(room), e = events.get(lng(room, "currentEventId"));
        List<JsonObject> hosts = new ArrayList<>();
        for (long h : hosts(room)) hosts.add(s.accounts.view(s.users.get(h), viewer));
        v.add("hosts", o("count", hosts.size(), "basicUser", one(hosts)));
        v.add("owner", s.accounts.view(s.users.get(lng(room, "ownerId")), viewer));
        v.add("city", o("cityId", lng(room, "_cityId"), "name", str(room, "cityName"), "provinceName", str(room, "cityName"), "cityType", 0, "area", ""));
        v.addProperty("eventStatus", lng(e, "status"));
        v.addProperty("currentModeratorId", lng(rounds.get(lng(e, "currentRound")), "moderatorId"));
        int[] applicants = applicants(e);
        v.addProperty("applicantMaleSize", applicants[0]);
        v.addProperty("applicantFemaleSize", applicants[1]);
        return v;
    }

    /** The event's applicants: men, women. */
    private int[] applicants(JsonObject e) {
        int[] count = new int[2];
        for (String id : e.getAsJsonObject("_applications").keySet())
            count[lng(s.users.get(Long.parseLong(id)), "gender") == 1 ? 0 : 1]++;
        return count;
    }

    private JsonObject eventView(JsonObject e, long viewer) {
        JsonObject v = hide(e), round = rounds.get(lng(e, "currentRound"));
        JsonObject room = rooms.get(lng(e, "_room"));
        v.addProperty("title", str(room, "name"));
        v.addProperty("luckTitle", str(room, "name"));
        v.add("room", view(room, viewer));
        v.add("currentRound", roundInfo(round));
        JsonElement mine = e.getAsJsonObject("_applications").get(String.valueOf(viewer));
        if (mine != null) v.add("currentApplication", mine);
        int[] applicants = applicants(e);
        v.addProperty("applicationMaleSize", applicants[0]);
        v.addProperty("applicationFemaleSize", applicants[1]);
        return v;
    }

    private Object trend(Req r, JsonObject e, JsonObject replyTo) {
        long me = r.meId();
        String body = str(r.in("guestTrend"), "body");
        JsonObject t = o("id", s.newId(), "_creator", me, "body", body, "bodyV3_1", body, "createTime", now(), "updateTime", now(), "fromClient", 5);
        if (replyTo != null) {
            t.addProperty("_reply", lng(replyTo, "_creator"));
            t.addProperty("replyBody", str(replyTo, "body"));
        }
        e.getAsJsonArray("_trends").add(t);
        return s.social.comment(t, me);
    }

    // ---- rounds ----

    private void roundRoutes() {
        s.on("GET", "/lovemagic/events/#/currentRound", r -> {
            JsonObject round = rounds.get(lng(event(r.id(0)), "currentRound")), guests = round.getAsJsonObject("_guests");
            for (String id : r.q("ids").split(","))
                if (!id.isEmpty() && !guests.has(id)) guests.add(id, o("guestNo", guests.size() + 1, "isCheckIn", 0, "guestStatus", 1, "isSelect", 0, "favorerValue", 0));
            return roundView(round, r.meId());
        });
        s.on("GET", "/lovemagic/users/#/currentRound", r -> {
            for (JsonObject round : rounds.values())
                if (round.getAsJsonObject("_guests").has(r.p[0]) || lng(round, "moderatorId") == r.id(0)) return roundView(round, r.meId());
            for (JsonObject e : events.values())
                if (e.getAsJsonObject("_applications").has(r.p[0])) return roundView(rounds.get(lng(e, "currentRound")), r.meId());
            throw notFound();
        });
        s.on("GET", "/lovemagic/rounds/#", r -> roundView(round(r.id(0)), r.meId()));
        s.on("POST", "/lovemagic/rounds/#/transmit/#", r -> {
            JsonObject round = round(r.id(0));
            long me = r.meId();
            for (long f : s.accounts.followers(me)) s.accounts.notice(f, 2, -1, "eventId", lng(round, "_event"));
            return changed(round, "transmit", me, o("loveFateId", r.id(1)));
        });
        s.on("GET", "/lovemagic/recommend/round", r -> recommended(r, false));
        s.on("GET", "/lovemagic/recommend/authRound", r -> recommended(r, true));
        s.on("GET", "/lovemagic/rounds/#/history", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement h : round(r.id(0)).getAsJsonArray("_history")) l.add(0, h.getAsJsonObject());
            return page(r, "history", l);
        });
        s.on("POST", "/lovemagic/rounds/#/guest", r -> {
            JsonObject round = round(r.id(0)), me = r.me(), guests = round.getAsJsonObject("_guests");
            if (!guests.has(str(me, "id"))) guests.add(str(me, "id"), o("guestNo", guests.size() + 1, "isCheckIn", 1, "guestStatus", 1, "isSelect", 0, "favorerValue", 0));
            guests.getAsJsonObject(str(me, "id")).addProperty("isCheckIn", 1);
            return changed(round, "guest", lng(me, "id"), null);
        });
        s.on("PUT", "/lovemagic/rounds/#/guests/#", r -> {
            JsonObject round = round(r.id(0)), g = round.getAsJsonObject("_guests").getAsJsonObject(r.p[1]);
            if (g == null) throw err(2002, "not on stage");
            JsonObject in = r.body.size() == 1 && r.body.entrySet().iterator().next().getValue().isJsonObject()
                    ? r.body.entrySet().iterator().next().getValue().getAsJsonObject() : r.body;
            merge(g, in);
            return changed(round, "guestUpdate", r.meId(), in);
        });
        s.on("POST", "/lovemagic/rounds/#/questions/#", r -> {
            JsonObject round = round(r.id(0));
            round.addProperty("questionNo", r.id(1));
            round.addProperty("phase", lng(round, "phase") + 1);
            return changed(round, "question", r.meId(), o("questionNo", r.id(1)));
        });
        s.on("POST", "/lovemagic/rounds/#/moderator", r -> {
            JsonObject round = round(r.id(0));
            long me = r.meId(), current = lng(round, "moderatorId");
            if (current != 0 && current != me) throw err(2111, "already has a moderator");
            round.addProperty("moderatorId", String.valueOf(me));
            return changed(round, "moderator", me, null);
        });
        s.on("POST", "/lovemagic/rounds/#/props/#", r -> prop(r, -1));
        s.on("POST", "/lovemagic/rounds/#/props/#/users/#", r -> prop(r, r.id(2)));
        s.on("POST", "/lovemagic/rounds/#/gifts/#/users", r -> roundGift(r, -1));
        s.on("POST", "/lovemagic/rounds/#/gifts/#/users/#", r -> roundGift(r, r.id(2)));
    }

    private Object recommended(Req r, boolean auth) {
        long me = r.meId();
        JsonObject best = null;
        for (JsonObject room : rooms.values())
            if ((!auth || hosts(room).contains(me)) && (best == null || lng(room, "viewSize") > lng(best, "viewSize"))) best = room;
        if (best == null && auth) return recommended(r, false);
        if (best == null) return null;
        return roundView(rounds.get(lng(events.get(lng(best, "currentEventId")), "currentRound")), me);
    }

    private void newRound(JsonObject e) {
        long id = s.newId();
        JsonObject old = rounds.get(lng(e, "currentRound"));
        rounds.put(id, o("id", id, "roundNo", old == null ? 1 : lng(old, "roundNo") + 1, "phase", 0, "phaseName", "", "startTime", now(),
                "endTime", lng(e, "endTime"), "phaseUpdateTime", now(), "moderatorId", "", "question1", "", "question2", "", "question3", "", "viewSize", 0,
                "_event", lng(e, "id"), "_guests", new JsonObject(), "_history", new JsonArray()));
        e.addProperty("currentRound", id);
    }

    JsonObject round(long id) {
        JsonObject round = rounds.get(id);
        if (round == null) throw notFound();
        return round;
    }

    private JsonObject roundInfo(JsonObject round) {
        return o("id", round.get("id"), "phase", round.get("phase"), "roundNo", round.get("roundNo"), "startTime", round.get("startTime"),
                "endTime", round.get("endTime"), "phaseUpdateTime", round.get("phaseUpdateTime"));
    }

    /** A round as LoveFateDao reads it: guests {count, guest}, roomModerator and roomEvent. */
    private JsonObject roundView(JsonObject round, long viewer) {
        JsonObject e = events.get(lng(round, "_event")), room = rooms.get(lng(e, "_room")), v = hide(round);
        add(round, "viewSize", 1);
        add(room, "viewSize", 1);
        List<JsonObject> guests = new ArrayList<>();
        for (String id : round.getAsJsonObject("_guests").keySet()) guests.add(loveUser(round, s.users.get(Long.parseLong(id)), viewer));
        v.add("guest", o("count", guests.size(), "guest", one(guests)));
        long mod = lng(round, "moderatorId");
        if (mod != 0) {
            v.add("roomModerator", loveUser(round, s.users.get(mod), viewer));
            v.addProperty("moderatorGender", lng(s.users.get(mod), "gender"));
        }
        v.add("roomEvent", eventView(e, viewer));
        v.addProperty("isHasGroup", s.clubs.groups.values().stream().anyMatch(g -> lng(g, "_owner") == lng(room, "ownerId")) ? 1 : 0);
        v.addProperty("exchange", Shop.EXCHANGE);
        v.addProperty("sponsorsLogo", "");
        v.addProperty("sponsorsUrl", "");
        return v;
    }

    private JsonObject loveUser(JsonObject round, JsonObject u, long viewer) {
        long id = lng(u, "id");
        JsonObject g = round.getAsJsonObject("_guests").getAsJsonObject(String.valueOf(id)), v = o("userId", id, "vip", lng(u, "vip"),
                "userRelation", s.accounts.relation(viewer, id), "isHeartBeat", Accounts.set(hearts, viewer).contains(id) ? 1 : 0, "applicant", applicant(u));
        if (g != null) merge(v, g);
        return v;
    }

    /** Rounds where a male and a female guest were both selected: the couples /lovemagic/inLove lists. */
    List<JsonObject[]> pairs() {
        List<JsonObject[]> l = new ArrayList<>();
        for (JsonObject round : rounds.values()) {
            JsonObject male = null, female = null;
            for (Map.Entry<String, JsonElement> g : round.getAsJsonObject("_guests").entrySet()) {
                JsonObject u = s.users.get(Long.parseLong(g.getKey()));
                if (lng(g.getValue().getAsJsonObject(), "isSelect") == 1) {
                    if (lng(u, "gender") == 1) male = u;
                    else female = u;
                }
            }
            if (male != null && female != null) l.add(new JsonObject[] { round, male, female });
        }
        return l;
    }

    private Object prop(Req r, long to) {
        JsonObject round = round(r.id(0)), me = r.me();
        String[] p = null;
        for (String[] x : PROPS)
            if (x[0].equals(r.p[1])) p = x;
        if (p == null) throw notFound();
        if (lng(me, "score") < Long.parseLong(p[2])) throw err(2064, "credit too low");
        add(me, "score", -Long.parseLong(p[2]));
        round.addProperty("setPropNewTime", now());
        return changed(round, "prop", lng(me, "id"), o("propId", p[0], "toUserId", to));
    }

    private Object roundGift(Req r, long to) {
        JsonObject round = round(r.id(0));
        JsonObject room = rooms.get(lng(events.get(lng(round, "_event")), "_room"));
        long target = to == -1 ? lng(room, "ownerId") : to;
        JsonObject gift = s.shop.give(r, r.id(1), target, str(r.in("gift"), "description"));
        JsonObject g = round.getAsJsonObject("_guests").getAsJsonObject(String.valueOf(target));
        if (g != null) add(g, "favorerValue", lng(gift, "price"));
        round.addProperty("setGiftNewTime", now());
        return changed(round, "gift", r.meId(), o("giftId", r.id(1), "toUserId", target));
    }

    /** A round changed: its history grows and the room hears a ddyEvent; the answer is the round. */
    private Object changed(JsonObject round, String type, long by, JsonObject extra) {
        round.addProperty("phaseUpdateTime", now());
        event(events.get(lng(round, "_event")), type, by, extra);
        return roundView(round, by);
    }

    private void event(JsonObject e, String type, long by) {
        event(e, type, by, null);
    }

    private void event(JsonObject e, String type, long by, JsonObject extra) {
        JsonObject round = rounds.get(lng(e, "currentRound"));
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("userId", String.valueOf(by));
        map.put("roundId", str(round, "id"));
        map.put("eventId", str(e, "id"));
        map.put("phase", str(round, "phase"));
        if (extra != null) extra.entrySet().forEach(x -> map.put(x.getKey(), x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : x.getValue().toString()));
        round.getAsJsonArray("_history").add(o("type", 14, "senderId", by, "createTime", now(), "body", "", "extension", j(map).toString(), "map", j(map)));
        if (s.xmpp != null) s.xmpp.roomEvent(str(rooms.get(lng(e, "_room")), "mucId"), map);
    }

    static JsonObject hide(JsonObject x) {
        JsonObject v = new JsonObject();
        x.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        });
        return v;
    }
}
