package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.StubServer.*;

/**
 * Stands in for the app's own server: the groups ("clubs"), their members, join requests and
 * reviews (ref/backend.md 4.8). Each group has a MUC room on the XMPP side; the XMPP bridge
 * relays every post there to the members (backend.md 7).
 */
class Clubs {
    static final int OWNER = 0, NORMAL = 1;
    final StubServer s;
    final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    /** Members by group; _status 1 is a member, 0 a pending request. */
    final Map<Long, List<JsonObject>> members = new LinkedHashMap<>();

    Clubs(StubServer s) {
        this.s = s;
        s.on("POST", "/group/groupApplication", r -> {
            JsonObject me = r.me(), in = r.in("groupApplication");
            long uid = lng(me, "id"), id = s.newId();
            if (groups.values().stream().anyMatch(g -> lng(g, "_owner") == uid)) throw err(2125, "club created");
            XmppBridge x = s.xmpp;
            JsonObject g = o("groupId", id, "number", String.valueOf(id), "name", str(in, "name"), "notice", str(in, "notice"), "description", str(in, "description"),
                    "url", s.upload(in, "data", "jpg"), "createTime", now(), "status", 0, "groupType", 0, "maxUserSize", lng(me, "vip") == 1 ? 50 : 30, "mucId", "group" + id,
                    "mucServer", x == null ? "127.0.0.1" : x.host, "mucServerPort", x == null ? 5222 : x.port, "mucDomain", "conference." + (x == null ? "localhost" : x.domain),
                    "xmppDomain", x == null ? "localhost" : x.domain, "_owner", uid);
            if (in.has("location")) {
                JsonObject place = in.getAsJsonObject("location");
                // The group card shows the place as location.address: the place picked (its street).
                if (!place.has("address")) place.addProperty("address", str(place, "street"));
                g.add("location", place);
            }
            groups.put(id, g);
            members.put(id, new ArrayList<>());
            member(id, me, OWNER, 1, "");
            if (x != null) x.openRoom("group" + id);
            s.social.activity(45, uid, o("_group", id));
            return view(id, uid);
        });
        s.on("PUT", "/group/groupApplication/#", r -> {
            JsonObject g = owned(r, r.id(0)), in = r.in("groupApplication");
            if (in.has("data")) g.addProperty("url", s.upload(in, "data", "jpg"));
            for (String k : new String[] { "name", "notice", "description" })
                if (in.has(k)) g.add(k, in.get(k));
            return view(r.id(0), r.meId());
        });
        s.on("GET", "/group/#/groups", r -> {
            long uid = r.id(0);
            r.me();
            List<JsonObject> own = new ArrayList<>(), joined = new ArrayList<>();
            for (long gid : groups.keySet()) {
                JsonObject m = find(gid, uid);
                if (m != null && lng(m, "_status") == 1) (lng(m, "memberType") == OWNER ? own : joined).add(view(gid, uid));
            }
            joined.sort(Comparator.comparingLong(g -> -lng(g, "isTopTime")));
            JsonObject res = o("count", own.size() + joined.size(), "ownGroup", one(own));
            res.add("group", one(joined));
            return res;
        });
        s.on("GET", "/group/groupInfo/#", r -> {
            JsonObject g = view(group(r.id(0)), r.meId());
            List<JsonObject> l = list(r.id(0));
            g.add("members", o("count", l.size(), "member", one(l)));
            return g;
        });
        s.on("DELETE", "/group/#", r -> {
            owned(r, r.id(0));
            for (JsonObject m : list(r.id(0)))
                if (lng(m, "memberType") != OWNER) s.accounts.notice(lng(m, "userId"), 6, 17, "groupId", r.id(0));
            groups.remove(r.id(0));
            members.remove(r.id(0));
            return null;
        });
        s.on("GET", "/group/ngroups", r -> {
            JsonObject me = r.me();
            Map<String, String> f = r.filter("pageFilter");
            List<JsonObject> l = new ArrayList<>();
            // nearby: the groups that have a place (every group the app creates); name: by name or number
            for (JsonObject g : groups.values())
                if (f.containsKey("nearby") ? g.has("location") : !f.containsKey("name") || str(g, "name").contains(f.get("name")) || str(g, "number").equals(f.get("name")))
                    l.add(view(lng(g, "groupId"), lng(me, "id")));
            if (f.containsKey("nearby")) l.sort(Comparator.comparingDouble(g -> dbl(g, "distance")));
            return page(r, "group", l);
        });
        s.on("GET", "/group/#/Members", r -> {
            r.me();
            return page(r, "member", list(group(r.id(0)).get("groupId").getAsLong()));
        });
        s.on("POST", "/group/#/applyToGroup", r -> {
            JsonObject me = r.me(), g = group(r.id(0));
            long gid = r.id(0), uid = lng(me, "id");
            JsonObject m = find(gid, uid);
            if (m != null && lng(m, "_status") == 1) throw err(2135, "already member");
            // The app's own answers to a join request: 2129 still waiting for the owner, 2128 full
            // (the create screen tells the owner: 50 members for a VIP, 30 otherwise).
            if (m != null) throw err(2129, "already requested");
            if (list(gid).size() >= lng(g, "maxUserSize")) throw err(2128, "full");
            String text = str(r.in("member"), "applyContent");
            m = member(gid, me, NORMAL, 0, text);
            long owner = lng(g, "_owner");
            s.social.activity(18, uid, o("_to", owner, "_group", gid, "_member", lng(m, "memberId"),
                    "notice", o("id", s.newId(), "type", 13, "body", text + " memberId=" + lng(m, "memberId"), "createTime", now())));
            s.accounts.notice(owner, 6, 13, "groupId", gid);
            return null;
        });
        s.on("PUT", "/group/#/member/#", r -> {
            JsonObject m = memberById(r.id(1)), in = r.in("member");
            if (m == null || lng(m, "userId") != r.meId()) throw new Api(403, 403, "not yours");
            if (in.has("nickname")) m.add("memberNickname", in.get("nickname"));
            for (String k : new String[] { "isTop", "isDisturb", "isDisplay" })
                if (in.has(k)) m.addProperty(k, lng(in, k));
            if (in.has("isTop")) m.addProperty("isTopTime", lng(in, "isTop") == 1 ? now() : 0);
            return null;
        });
        s.on("POST", "/group/#/auditMember/#", r -> {
            JsonObject m = memberById(r.id(1));
            if (m == null) throw err(2014, "already removed");
            long gid = lng(m, "_group");
            owned(r, gid);
            String status = r.q("memberStatus");
            if (status.equals("3")) {
                m.addProperty("_status", 1);
                joined(gid, m);
            } else if (status.equals("4")) {
                members.get(gid).remove(m);
            }
            if (!status.equals("0")) s.social.activities.removeIf(a -> lng(a, "_member") == r.id(1));
            return null;
        });
        s.on("DELETE", "/group/#/kickOutMember", r -> {
            owned(r, r.id(0));
            for (String id : r.q("ids").split(",")) {
                JsonObject m = memberById(id.isEmpty() ? -1 : Long.parseLong(id.trim()));
                if (m != null && lng(m, "_group") == r.id(0) && lng(m, "memberType") != OWNER) {
                    members.get(r.id(0)).remove(m);
                    s.accounts.notice(lng(m, "userId"), 6, 15, "groupId", r.id(0));
                }
            }
            return null;
        });
        s.on("DELETE", "/group/#/quitMember/#", r -> {
            JsonObject m = memberById(r.id(1));
            if (m == null || lng(m, "userId") != r.meId() || lng(m, "memberType") == OWNER) throw new Api(403, 403, "cannot quit");
            members.get(lng(m, "_group")).remove(m);
            return null;
        });
        s.on("POST", "/group/#/reviews", r -> {
            JsonObject in = r.in("review");
            if (in.has("data")) in.addProperty("url", s.upload(in, "data", "jpg"));
            in.remove("data");
            return s.accounts.report(r, "group");
        });
        s.on("GET", "/group/#/invitees", r -> {
            long uid = r.id(0);
            JsonObject own = groups.values().stream().filter(g -> lng(g, "_owner") == uid).findFirst().orElse(null);
            List<JsonObject> l = new ArrayList<>();
            for (long f : s.accounts.followers(uid))
                if (s.accounts.follows(uid, f) && (own == null || find(lng(own, "groupId"), f) == null)) l.add(s.accounts.view(s.users.get(f), r.meId()));
            return page(r, "user", l);
        });
        s.on("GET", "/group/groups", r -> {
            long me = r.meId();
            List<JsonObject> l = new ArrayList<>();
            for (String id : r.q("ids").split(","))
                if (id.matches("\\d+") && groups.containsKey(Long.parseLong(id))) l.add(view(Long.parseLong(id), me));
            return page(r, "group", l);
        });
        s.on("POST", "/group/invitedToStage", r -> {
            long me = r.meId();
            JsonObject room = s.magic.room(r.num("roomId", -1));
            for (long gid : groups.keySet()) {
                JsonObject m = find(gid, me);
                if (m != null && lng(m, "_status") == 1 && s.xmpp != null)
                    s.xmpp.groupPost(recipients(gid, me), gid, me, str(s.users.get(me), "nickname"),
                            "roomEventId", str(room, "currentEventId"), "desc", str(room, "name"), "logo", str(room, "logo"));
            }
            return null;
        });
    }

    private JsonObject member(long gid, JsonObject u, int type, int status, String text) {
        JsonObject m = o("memberId", s.newId(), "userId", u.get("id"), "memberNickname", u.get("nickname"), "gender", u.get("gender"), "url", u.get("url"),
                "memberType", type, "isTop", 0, "isTopTime", 0, "isDisturb", 0, "isDisplay", 1, "applyContent", text, "_group", gid, "_status", status);
        members.get(gid).add(m);
        return m;
    }

    /** A member has joined: the other members get the XMPP join event. */
    private void joined(long gid, JsonObject m) {
        if (s.xmpp != null) s.xmpp.memberJoined(recipients(gid, lng(m, "userId")), gid, lng(m, "userId"), str(m, "memberNickname"));
    }

    /** The user ids (as XMPP names) of a group's members other than one. */
    List<String> recipients(long gid, long except) {
        return list(gid).stream().filter(m -> lng(m, "userId") != except).map(m -> str(m, "userId")).collect(Collectors.toList());
    }

    /** The recipients of a post to the MUC room mucId, for the XMPP relay. */
    List<String> recipients(String mucId, long sender) {
        for (JsonObject g : groups.values())
            if (str(g, "mucId").equals(mucId) && find(lng(g, "groupId"), sender) != null) return recipients(lng(g, "groupId"), sender);
        return new ArrayList<>();
    }

    /** The joined members of a group, as GroupMember objects. */
    List<JsonObject> list(long gid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : members.getOrDefault(gid, List.of()))
            if (lng(m, "_status") == 1) l.add(shown(m));
        return l;
    }

    private JsonObject shown(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("_group");
        v.remove("_status");
        return v;
    }

    private JsonObject find(long gid, long uid) {
        return members.getOrDefault(gid, List.of()).stream().filter(m -> lng(m, "userId") == uid).findFirst().orElse(null);
    }

    private JsonObject memberById(long id) {
        for (List<JsonObject> l : members.values())
            for (JsonObject m : l)
                if (lng(m, "memberId") == id) return m;
        return null;
    }

    JsonObject group(long gid) {
        JsonObject g = groups.get(gid);
        if (g == null) throw notFound();
        return g;
    }

    private JsonObject owned(Req r, long gid) {
        JsonObject g = group(gid);
        if (lng(g, "_owner") != r.meId()) throw err(2116, "not the owner");
        return g;
    }

    JsonObject view(long gid, long viewer) {
        return view(group(gid), viewer);
    }

    /** A group as the viewer sees it: with the owner, the member count and the viewer's membership. */
    JsonObject view(JsonObject g, long viewer) {
        long gid = lng(g, "groupId");
        JsonObject v = new JsonObject();
        g.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        });
        v.addProperty("memberCount", list(gid).size());
        JsonObject owner = find(gid, lng(g, "_owner")), mine = find(gid, viewer);
        if (owner != null) v.add("owner", o("memberId", owner.get("memberId"), "userId", owner.get("userId"), "memberNickname", owner.get("memberNickname"),
                "gender", owner.get("gender"), "url", owner.get("url")));
        v.addProperty("memberType", mine == null || lng(mine, "_status") == 0 ? -1 : lng(mine, "memberType"));
        if (mine != null) for (String k : new String[] { "memberId", "memberNickname", "isTop", "isTopTime", "isDisturb", "isDisplay" }) v.add(k, mine.get(k));
        JsonObject me = s.users.get(viewer);
        if (me != null && me.has("location") && g.has("location")) v.addProperty("distance", Math.round(Accounts.distance(me, g)) / 1000.0);
        return v;
    }

    /** The groups a user has joined, as the viewer sees them. */
    List<JsonObject> groupsOf(long uid, long viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (long gid : groups.keySet()) {
            JsonObject m = find(gid, uid);
            if (m != null && lng(m, "_status") == 1) l.add(view(gid, viewer));
        }
        return l;
    }

    /** The groups whose messages the user has muted, comma-separated (Profile.noDisturbGroupId). */
    String noDisturb(long uid) {
        List<String> l = new ArrayList<>();
        for (long gid : groups.keySet()) {
            JsonObject m = find(gid, uid);
            if (m != null && lng(m, "isDisturb") == 1) l.add(String.valueOf(gid));
        }
        return String.join(",", l);
    }
}
