package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.*;

/**
 * Stands in for the app's own server: sessions (anonymous, password, third-party), accounts, SMS
 * auth codes, the user profile and the relations between users (follow, block, like, visit,
 * notes, tags, encounters), credits and the system calls (ref/backend.md 2, 4.1-4.3, 4.6).
 */
class Accounts {
    final StubServer s;
    final Map<Long, Map<Long, Long>> following = new HashMap<>();
    final Map<Long, Set<Long>> blocks = new HashMap<>(), likes = new HashMap<>(), dislikes = new HashMap<>();
    final Map<Long, Map<Long, JsonObject>> visits = new HashMap<>();
    final Map<Long, Map<Long, String>> notes = new HashMap<>();
    final Map<Long, List<JsonObject>> impressions = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    static final String[][] TAGS = { { "Hobby", "Music", "Travel", "Sport", "Film" }, { "Character", "Gentle", "Humorous", "Sincere" } };
    static final int CHECK_IN_SCORE = 5, BIND_SCORE = 20, INVITE_SCORE = 50, SHARE_SCORE = 2;

    Accounts(StubServer s) {
        this.s = s;
        s.on("POST", "/sessions", this::signIn);
        s.on("PUT", "/sessions", this::keepAlive);
        s.on("DELETE", "/sessions", r -> {
            s.sessions.remove(r.q("session"));
            return o("anonymitySessionToken", anonymousToken());
        });
        s.on("POST", "/accounts", this::register);
        s.on("PUT", "/accounts", r -> {
            JsonObject me = r.me(), a = r.in("account");
            if (!str(me, "_pw").equals(b64(str(a, "oldPassword")))) throw err(2005, "old password wrong");
            setPassword(me, b64(str(a, "newPassword")));
            return profile(me, r.q("session"));
        });
        s.on("POST", "/accounts/authentication", r -> {
            JsonObject me = r.me();
            String phone = bare(str(r.in("credential"), "phone"));
            if (phone.equals(bare(str(me, "_mobile")))) throw err(2026, "phone already verified");
            if (byMobile(phone) != null) throw err(2028, "phone used");
            sendCode(phone);
            return null;
        });
        s.on("PUT", "/accounts/authentication", r -> {
            JsonObject me = r.me(), c = r.in("credential");
            String phone = bare(str(c, "phone"));
            checkCode(phone, str(c, "phoneAuthCode"));
            JsonObject other = byMobile(phone);
            if (other != null && other != me) throw err(2028, "phone used");
            me.addProperty("_mobile", str(c, "phone"));
            me.addProperty("isAdvanceAuthenticate", 1);
            if (c.has("newPassword")) setPassword(me, b64(str(c, "newPassword")));
            return profile(me, r.q("session"));
        });
        s.on("GET", "/accounts/authcode", r -> {
            String phone = bare(r.q("mobile"));
            boolean known = byMobile(phone) != null;
            if (r.q("isRegister").equals("1") && known) throw err(2003, "phone exists");
            if (r.q("isRegister").equals("0") && !known) throw err(2057, "phone not registered");
            sendCode(phone);
            return null;
        });
        s.on("POST", "/accounts/authcode", r -> {
            JsonObject a = r.in("authcode");
            checkCode(bare(str(a, "mobile")), str(a, "randomCode"));
            verified.add(bare(str(a, "mobile")));
            return null;
        });
        s.on("POST", "/accounts/password", r -> {
            String email = str(r.in("account"), "email");
            if (s.users.values().stream().noneMatch(u -> str(u, "_email").equalsIgnoreCase(email))) throw err(2057, "no such account");
            s.reports.add(o("type", "passwordMail", "email", email, "time", now()));
            return null;
        });
        s.on("PUT", "/accounts/password", r -> {
            JsonObject a = r.in("account");
            String phone = bare(str(a, "mobile"));
            JsonObject u = byMobile(phone);
            if (u == null) throw err(2057, "phone not registered");
            if (!verified.remove(phone)) checkCode(phone, str(a, "authCode"));
            setPassword(u, b64(str(a, "newPassword")));
            return null;
        });
        s.on("POST", "/connect/binding", r -> {
            JsonObject me = r.me(), b = r.in("binding"), c = connect(me);
            String key = connectKey(lng(b, "connectType"));
            if (c.has(key + "Token") && !str(c, key).isEmpty() && !str(c, key).equals(str(b, "account")))
                throw err(key.equals("sina") ? 2048 : 2062, "already bound");
            if (str(c, key).isEmpty() && !key.equals("renren")) add(me, "score", BIND_SCORE);
            c.addProperty(key, str(b, "account"));
            c.add(key + "Token", o("tokenExpire", lng(b, "tokenExpire"), "tokenUpdateTime", now()));
            return c;
        });
        s.on("DELETE", "/connect/binding", r -> {
            JsonObject c = connect(r.me());
            String key = connectKey(r.num("connectType", 0));
            c.addProperty(key, "");
            c.remove(key + "Token");
            return c;
        });
        // WeChat's and Renren's web APIs, which sign-in services are and can't be had: the app's
        // settings wx_api_url and renren_api_url point here (/api/weixin, /api/renren). The token
        // and the account derive from the code, so two codes make two accounts.
        s.on("GET", "/weixin/sns/oauth2/access_token", r -> o("access_token", "wxtoken-" + r.q("code"), "openid", "wx-" + r.q("code"),
                "expires_in", 7200, "refresh_token", "wxrefresh-" + r.q("code"), "scope", "snsapi_userinfo"));
        // This stub answers any openid with a made-up profile built from it, never checks the
        // access_token parameter and never fails, and the token call above likewise takes any code
        // without an app id or secret. WeChat's own calls reject a code or token they did not
        // issue with an errcode answer.
        s.on("GET", "/weixin/sns/userinfo", r -> o("openid", r.q("openid"), "nickname", "WeChat " + r.q("openid"), "sex", 1, "headimgurl", ""));
        s.on("GET", "/renren/oauth/token", r -> o("access_token", "rrtoken-" + r.q("code"), "refresh_token", "rrrefresh-" + r.q("code"),
                "expires_in", 2592000, "user", o("id", Math.floorMod(r.q("code").hashCode(), 1000000000), "name", "Renren " + r.q("code"))));
        userRoutes();
        s.on("GET", "/encounters/users", r -> {
            long me = r.meId();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : s.users.values())
                if (candidate(me, u)) l.add(0, view(u, me));
            return page(r, "user", l);
        });
        s.on("DELETE", "/encounters/users/#", r -> {
            set(dislikes, r.meId()).add(r.id(0));
            return null;
        });
        s.on("GET", "/encounters", r -> {
            JsonObject me = r.me();
            long n = s.users.values().stream().filter(u -> candidate(lng(me, "id"), u)).count();
            return o("remainTimes", n, "user", o("id", me.get("id"), "nickname", me.get("nickname"), "url", me.get("url")));
        });
        systemRoutes();
    }

    // ---- sessions and accounts ----

    private Object signIn(Req r) {
        if (r.body.has("anonymity")) return o("anonymitySessionToken", anonymousToken(), "client", client(str(r.in("anonymity"), "clientVersion")));
        JsonObject in = r.in("session"), u;
        long type = lng(in, "loginType");
        int isRegister = 0;
        if (type == 0 || type == 4) {
            String account = str(in, "account");
            u = null;
            for (JsonObject x : s.users.values())
                if (!account.isEmpty() && (account.equalsIgnoreCase(str(x, "_email")) || bare(account).equals(bare(str(x, "_mobile"))) || account.equals(str(x, "number")))) u = x;
            if (u == null || str(u, "_pw").isEmpty() || !str(u, "_pw").equals(b64(str(in, "password")))) throw err(2005, "account or password wrong");
        } else {
            String key = type + ":" + str(in, "oauthAccount");
            u = s.users.values().stream().filter(x -> str(x, "_oauth").equals(key)).findFirst().orElse(null);
            if (u == null) {
                u = newUser(o("nickname", "", "gender", -1, "_oauth", key), s.token());
                isRegister = 1;
            }
            if (type == 1 || type == 5) connect(u).addProperty(type == 1 ? "sina" : "qq", str(in, "oauthAccount"));
        }
        String token = login(u, in);
        JsonObject p = profile(u, token);
        p.addProperty("isRegister", isRegister);
        return o("session", p, "client", client(str(in, "clientVersion")));
    }

    private Object keepAlive(Req r) {
        JsonObject in = r.in("session"), u = r.user();
        if (u == null && !s.anonymous.contains(r.q("anonymitySession"))) throw err(2006, "session invalid");
        if (u == null) return o("client", client(str(in, "clientVersion")));
        u.addProperty("_running", lng(in, "clientRunningType"));
        return o("session", o("latestDeviceId", str(u, "_device")), "client", client(str(in, "clientVersion")));
    }

    private Object register(Req r) {
        JsonObject a = r.in("account");
        String mobile = str(a, "mobile"), email = str(a, "email");
        if (!mobile.isEmpty()) {
            if (byMobile(bare(mobile)) != null) throw err(2003, "phone exists");
            if (!verified.remove(bare(mobile))) throw err(2058, "auth code not verified");
        } else if (email.isEmpty() || s.users.values().stream().anyMatch(u -> str(u, "_email").equalsIgnoreCase(email))) {
            throw err(2003, "email exists");
        }
        String pw = b64(str(a, "password"));
        JsonObject u = newUser(o("nickname", str(a, "nickname"), "gender", lng(a, "genderType"), "account", mobile.isEmpty() ? email : bare(mobile),
                "_mobile", mobile, "_email", email, "_pw", pw), XmppBridge.password(pw));
        JsonObject p = profile(u, login(u, a));
        p.addProperty("isRegister", 1);
        return p;
    }

    /** A new user with its XMPP account; an id whose XMPP name is taken is skipped. */
    JsonObject newUser(JsonObject init, String xmppPassword) {
        long id = s.newId();
        while (s.xmpp != null && !s.xmpp.register(String.valueOf(id), xmppPassword)) id = s.newId();
        JsonObject u = o("id", id, "number", String.valueOf(id), "birthday", "", "url", "", "signature", "", "score", 0, "balance", 0, "vip", 0,
                "favorerValue", 0, "settings", o("footprint", 0, "encounter", 0, "system_recommend", 0, "alertMode", 0, "trafficControl", 0,
                        "muteSwitch", 0, "muteTimeFrom", 0, "muteTimeTo", 0, "syncToThirdPartSwitch", 0, "atMe", 0, "hideFoot", 0),
                "photos", List.of("", "", "", "", ""), "photoStatus", List.of(0, 0, 0, 0, 0), "videos", List.of("", "", ""),
                "videoPhotos", List.of("", "", ""), "videoStatus", List.of(0, 0, 0), "_xmpp", xmppPassword, "_created", now());
        merge(u, init);
        s.users.put(id, u);
        return u;
    }

    private String login(JsonObject u, JsonObject client) {
        String token = s.token();
        s.sessions.put(token, lng(u, "id"));
        u.addProperty("_device", str(client, "clientDeviceId"));
        u.addProperty("loginTime", now());
        u.addProperty("_running", 0);
        return token;
    }

    private String anonymousToken() {
        String t = "a" + s.token();
        s.anonymous.add(t);
        return t;
    }

    private void setPassword(JsonObject u, String pw) {
        String old = str(u, "_xmpp");
        u.addProperty("_pw", pw);
        u.addProperty("_xmpp", XmppBridge.password(pw));
        if (s.xmpp != null) s.xmpp.changePassword(str(u, "id"), old, str(u, "_xmpp"));
    }

    private void sendCode(String phone) {
        s.authCodes.put(phone, String.format("%06d", s.random.nextInt(1000000)));
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(s.authCodes.get(phone))) throw err(2058, "auth code invalid");
        s.authCodes.remove(phone);
    }

    JsonObject byMobile(String bareMobile) {
        return s.users.values().stream().filter(u -> !bareMobile.isEmpty() && bare(str(u, "_mobile")).equals(bareMobile)).findFirst().orElse(null);
    }

    private static String b64(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static String connectKey(long type) {
        return type == 1 ? "sina" : type == 3 ? "renren" : "qq";
    }

    JsonObject connect(JsonObject u) {
        if (!u.has("_connect")) u.add("_connect", o("sina", "", "qq", "", "renren", ""));
        return u.getAsJsonObject("_connect");
    }

    /** The Profile object of the sign-in and registration answers. */
    JsonObject profile(JsonObject u, String token) {
        long id = lng(u, "id");
        List<JsonObject> n = new ArrayList<>();
        notes.getOrDefault(id, Map.of()).forEach((k, v) -> n.add(o("userId", k, "note", v)));
        return o("sessionToken", token, "isRegister", 0, "user", view(u, id), "connect", connect(u), "phone", bare(str(u, "_mobile")),
                "oauthMD5Password", str(u, "_oauth").isEmpty() ? "" : str(u, "_xmpp"), "friendImpressionUrl", "", "creditScore", lng(u, "score"),
                "notes", o("count", n.size(), "note", one(n)), "vipScorePercentage", 0, "noDisturbGroupId", s.clubs.noDisturb(id));
    }

    /** The client settings: every host points at this server and its XMPP side; no upgrade. */
    JsonObject client(String version) {
        List<JsonObject> groups = new ArrayList<>();
        for (int g = 0; g < TAGS.length; g++) {
            List<JsonObject> tags = new ArrayList<>();
            for (int t = 1; t < TAGS[g].length; t++) tags.add(o("id", g * 100 + t, "groupId", g, "name", TAGS[g][t]));
            groups.add(o("name", TAGS[g][0], "tag", tags));
        }
        XmppBridge x = s.xmpp;
        String xh = x == null ? "127.0.0.1" : x.host, xd = x == null ? "localhost" : x.domain;
        int xp = x == null ? 5222 : x.port;
        return o("version", version.isEmpty() ? "1.0" : version, "versionDescription", "", "updateType", 3, "serverTime", now(),
                "mediaServer", s.host, "cloudPhotoServer", s.host, "cloudAudioServer", s.host, "cloudQiniuAudioServer", s.host,
                "cloudQiniuVideoServer", s.host, "useCloudAfter4_6_0", 0, "tagGroups", o("count", groups.size(), "tagGroup", groups),
                "webDomain", "http://" + s.host, "xmppHost", xh, "xmppPort", xp, "xmppDomain", xd, "xmppPubsubService", "pubsub." + xd,
                "mucDomain", "conference." + xd, "pushServerHost", xh, "pushServerPort", xp, "pushServerDomain", xd, "pushPubsubService", "pubsub." + xd,
                "loveFateStatus", 1, "roomEventApplyLimit", 0, "zoneForbid", 0, "uploadErrorLog", 0, "isCheckLoveFateApplyRound", 0,
                "shareWeiXinCircleCreditScore", SHARE_SCORE, "shareSinaCreditScore", SHARE_SCORE, "shareQQSpaceCreditScore", SHARE_SCORE,
                "inviteFriendShareImgUrl", "", "shareWeiXinType", 0, "stageShareDesc", "", "recommendShareDesc", "",
                "industryGroups", o("industry", List.of(o("id", 1, "name", "IT"), o("id", 2, "name", "Finance"), o("id", 3, "name", "Education"))),
                "rankGuideUrl", "", "roomEventGuideUrl", "");
    }

    // ---- users ----

    private void userRoutes() {
        s.on("GET", "/users", r -> {
            JsonObject viewer = r.user();
            Map<String, String> f = r.filter("pageFilter"), order = r.filter("pageOrder");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : s.users.values()) {
                int age = age(u);
                if ((f.containsKey("nickname") && !str(u, "nickname").contains(f.get("nickname"))) || (f.containsKey("number") && !str(u, "number").equals(f.get("number")))
                        || (f.containsKey("gender") && !f.get("gender").equals(str(u, "gender"))) || (f.containsKey("city") && !f.get("city").equals(str(u.getAsJsonObject("location"), "city")))
                        || (f.containsKey("minAge") && age < Long.parseLong(f.get("minAge"))) || (f.containsKey("maxAge") && age > Long.parseLong(f.get("maxAge")))
                        || (f.containsKey("minHeight") && lng(u, "height") < Long.parseLong(f.get("minHeight")))
                        || (f.containsKey("maxHeight") && lng(u, "height") > Long.parseLong(f.get("maxHeight"))) || (f.containsKey("distance") && (u == viewer || !u.has("location"))))
                    continue;
                l.add(view(u, viewer == null ? -1 : lng(viewer, "id")));
            }
            // favorer==1 in the filter asks for the week's board
            String key = order.containsKey("distance") ? "distance" : order.containsKey("favorer") ? ("1".equals(f.get("favorer")) ? "weekFavorerValue" : "favorerValue")
                    : order.containsKey("experience") ? "moderator_exp" : order.containsKey("consumption") ? "consumption" : "";
            if (!key.isEmpty()) l.sort(Comparator.comparingDouble(u -> key.equals("distance") ? dbl(u, key) : -dbl(u, key)));
            return page(r, "user", l);
        });
        s.on("GET", "/users/moderators", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : s.users.values())
                if (lng(u, "isHost") == 1 || lng(u, "isAuthModerator") == 1) l.add(view(u, r.meId()));
            l.sort(Comparator.comparingDouble(u -> -dbl(u, "moderator_exp")));
            return page(r, "user", l);
        });
        s.on("GET", "/users/#", r -> {
            JsonObject u = user(r.id(0)), viewer = r.user();
            long id = lng(u, "id"), vid = viewer == null ? -1 : lng(viewer, "id");
            if (viewer != null && vid != id) {
                JsonObject v = visits.computeIfAbsent(id, k -> new LinkedHashMap<>()).computeIfAbsent(vid, k -> o("visitCount", 0));
                add(v, "visitCount", 1);
                v.addProperty("visitTime", now());
                add(u, "viewSize", 1);
                if (lng(u.getAsJsonObject("settings"), "hideFoot") == 0) notice(id, 15, -1, "userId", vid);
            }
            JsonObject res = view(u, vid);
            List<JsonObject> gifts = s.shop.received.getOrDefault(id, List.of());
            res.add("gifts", o("count", gifts.size(), "gift", one(gifts)));
            List<JsonObject> groups = s.clubs.groupsOf(id, vid);
            res.add("groups", o("count", groups.size(), "group", one(groups)));
            return res;
        });
        s.on("PUT", "/users/#", r -> {
            JsonObject me = mine(r);
            JsonObject in = r.in("user");
            in.entrySet().removeIf(e -> e.getKey().startsWith("_") || e.getKey().equals("id"));
            merge(me, in);
            if (in.has("location")) {
                if (!me.has("_footPrints")) me.add("_footPrints", new JsonArray());
                me.getAsJsonArray("_footPrints").add(in.get("location"));
            }
            return view(me, lng(me, "id"));
        });
        s.on("GET", "/users/#/footPrints", r -> {
            JsonObject u = user(r.id(0));
            List<JsonObject> l = new ArrayList<>();
            if (u.has("_footPrints") && (u == r.me() || lng(u.getAsJsonObject("settings"), "footprint") != 2))
                u.getAsJsonArray("_footPrints").forEach(x -> l.add(0, x.getAsJsonObject()));
            return page(r, "footPrint", l);
        });
        s.on("GET", "/users/#/following", r -> follows(r, true));
        s.on("GET", "/users/#/follower", r -> follows(r, false));
        s.on("POST", "/users/#/following/#", r -> {
            long me = lng(mine(r), "id"), to = lng(user(r.id(1)), "id");
            if (me == to) throw err(2012, "self");
            if (follows(me, to)) throw err(2013, "already following");
            if (blocked(to, me)) throw err(2040, "blocked");
            following.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(to, now());
            notice(to, 1, -1, "userId", me);
            s.social.activity(13, me, o("receiver", to, "_to", to));
            return view(user(to), me);
        });
        s.on("DELETE", "/users/#/following/#", r -> unfollow(lng(mine(r), "id"), r.id(1), true));
        s.on("DELETE", "/users/#/follower/#", r -> unfollow(r.id(1), lng(mine(r), "id"), false));
        s.on("GET", "/users/#/relation", r -> view(user(r.id(0)), r.meId()));
        s.on("POST", "/users/#/favorer", r -> {
            JsonObject u = user(r.id(0));
            if (!set(likes, lng(u, "id")).add(r.meId())) throw err(2018, "already liked");
            add(u, "favorerValue", 1);
            add(u, "weekFavorerValue", 1);
            return o("favorerValue", u.get("favorerValue"));
        });
        s.on("GET", "/users/#/visiters", r -> {
            List<JsonObject> l = new ArrayList<>();
            visits.getOrDefault(r.id(0), Map.of()).forEach((vid, v) -> {
                JsonObject u = s.users.get(vid), x = o("id", vid, "gender", u.get("gender"), "nickname", u.get("nickname"), "url", u.get("url"),
                        "birthday", u.get("birthday"), "vip", u.get("vip"), "isLoveFateAuthenticate", lng(u, "isLoveFateAuthenticate"), "location", u.get("location"));
                merge(x, v);
                l.add(0, x);
            });
            l.sort(Comparator.comparingLong(v -> -lng(v, "visitTime")));
            return page(r, "visiter", l);
        });
        s.on("GET", "/users/#/blocklist", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (long id : set(blocks, r.meId())) l.add(view(user(id), r.meId()));
            return page(r, "user", l);
        });
        s.on("POST", "/users/#/blocklist/#", r -> {
            long me = lng(mine(r), "id"), to = lng(user(r.id(1)), "id");
            if (me == to) throw err(2012, "self");
            if (!set(blocks, me).add(to)) throw err(2036, "already blocked");
            following.getOrDefault(me, new HashMap<>()).remove(to);
            following.getOrDefault(to, new HashMap<>()).remove(me);
            notice(to, 12, -1, "userId", me);
            return null;
        });
        s.on("DELETE", "/users/#/blocklist/#", r -> {
            long me = lng(mine(r), "id");
            if (!set(blocks, me).remove(r.id(1))) throw err(2014, "not blocked");
            notice(r.id(1), 13, -1, "userId", me);
            return null;
        });
        s.on("POST", "/users/#/reviews", r -> report(r, "user"));
        s.on("PUT", "/users/#/note", r -> {
            JsonElement n = r.body.get("note");
            String text = n != null && n.isJsonObject() ? str(n.getAsJsonObject(), "note") : "";
            Map<Long, String> m = notes.computeIfAbsent(r.meId(), k -> new LinkedHashMap<>());
            if (text.isEmpty()) m.remove(r.id(0));
            else m.put(r.id(0), text);
            return null;
        });
        s.on("PUT", "/users/#/tags", r -> {
            JsonObject me = mine(r);
            List<JsonObject> tags = new ArrayList<>();
            for (String id : r.q("ids").split(",")) {
                int i = id.isEmpty() ? 0 : Integer.parseInt(id.trim()), g = i / 100, t = i % 100;
                if (g < TAGS.length && t > 0 && t < TAGS[g].length) tags.add(o("id", i, "groupId", g, "name", TAGS[g][t]));
            }
            me.add("tag", j(tags));
            return null;
        });
        s.on("GET", "/users/#/friendImpression", r -> page(r, "impression", impressions.getOrDefault(r.id(0), List.of())));
        s.on("DELETE", "/users/#/friendImpression/#", r -> {
            impressions.getOrDefault(lng(mine(r), "id"), new ArrayList<>()).removeIf(i -> lng(i, "id") == r.id(1));
            return null;
        });
        s.on("GET", "/users/#/checkSignIn", r -> {
            JsonObject me = mine(r);
            return o("flag", lng(me, "_checkDay") == today() ? 1 : 0, "days", lng(me, "_checkDays"), "imageUrl", "");
        });
        s.on("POST", "/users/#/signIn", r -> {
            JsonObject me = mine(r);
            long day = lng(me, "_checkDay");
            if (day == today()) throw err(2124, "already checked in today");
            me.addProperty("_checkDays", day == today() - 1 ? lng(me, "_checkDays") + 1 : 1);
            me.addProperty("_checkDay", today());
            add(me, "score", CHECK_IN_SCORE);
            return o("days", me.get("_checkDays"), "score", CHECK_IN_SCORE, "prizeId", 1, "prizeName", "", "prizeType", 0, "value", 0);
        });
        s.on("GET", "/users/#/scoreStatus", r -> scoreStatus(mine(r)));
        s.on("PUT", "/users/#/creditScore", r -> {
            JsonObject me = mine(r);
            String key = "_credit" + r.q("type");
            if (lng(me, key) == today()) throw err(2067, "points already given");
            me.addProperty(key, today());
            long score = r.q("type").equals("0") ? CHECK_IN_SCORE : SHARE_SCORE;
            add(me, "score", score);
            return o("score", score, "creditScore", me.get("score"));
        });
        s.on("POST", "/users/#/inviteCode/#", r -> {
            JsonObject me = mine(r), from = s.users.values().stream().filter(u -> str(u, "number").equals(r.p[1])).findFirst().orElse(null);
            if (from == null || from == me) throw err(2065, "invite code invalid");
            if (me.has("_invitedBy")) throw err(2068, "invite code used");
            me.addProperty("_invitedBy", lng(from, "id"));
            add(me, "score", INVITE_SCORE);
            add(from, "score", INVITE_SCORE);
            return scoreStatus(me);
        });
        s.on("POST", "/users/#/shareActivity", r -> o("urlOnly", lng(mine(r), "id") + "-" + s.token()));
    }

    private JsonObject scoreStatus(JsonObject me) {
        JsonObject c = connect(me);
        return o("checkInScore", CHECK_IN_SCORE, "continueCheckInScore", CHECK_IN_SCORE, "continueCheckInDays", lng(me, "_checkDays"),
                "getCheckInScore", lng(me, "_checkDay") == today() ? 1 : 0, "bindSinaScore", BIND_SCORE, "bindQQScore", BIND_SCORE,
                "getBindSinaScore", str(c, "sina").isEmpty() ? 0 : 1, "getBindQQScore", str(c, "qq").isEmpty() ? 0 : 1, "inviteFriendScore", INVITE_SCORE,
                "crediteScore", lng(me, "score"), "shareAcquireScoreLimitEveryday", SHARE_SCORE * 3, "exchange", Shop.EXCHANGE, "balance", dbl(me, "balance"));
    }

    private Object follows(Req r, boolean out) {
        long id = lng(user(r.id(0)), "id"), viewer = r.user() == null ? -1 : lng(r.user(), "id");
        Map<Long, Long> m = new LinkedHashMap<>();
        if (out) m.putAll(following.getOrDefault(id, Map.of()));
        else following.forEach((from, to) -> {
            if (to.containsKey(id)) m.put(from, to.get(id));
        });
        List<JsonObject> l = new ArrayList<>();
        m.forEach((k, t) -> {
            JsonObject v = view(s.users.get(k), viewer);
            v.addProperty("_t", t);
            l.add(v);
        });
        boolean byLogin = r.q("pageOrder").startsWith("loginTime");
        l.sort(Comparator.comparingLong(v -> -lng(v, byLogin ? "loginTime" : "_t")));
        l.forEach(v -> v.remove("_t"));
        return page(r, "user", l);
    }

    private Object unfollow(long from, long to, boolean notify) {
        if (following.getOrDefault(from, new HashMap<>()).remove(to) == null) throw err(2014, "not following");
        if (notify) notice(to, 4, -1, "userId", from);
        return null;
    }

    private boolean candidate(long me, JsonObject u) {
        long id = lng(u, "id");
        JsonObject m = s.users.get(me);
        return id != me && !follows(me, id) && !set(dislikes, me).contains(id) && !blocked(me, id) && !blocked(id, me)
                && lng(u.getAsJsonObject("settings"), "encounter") != 2 && (lng(m, "gender") < 0 || lng(u, "gender") != lng(m, "gender"));
    }

    // ---- system calls ----

    private void systemRoutes() {
        s.on("GET", "/systems/version", r -> o("version", r.q("clientVersion").isEmpty() ? "1.0" : r.q("clientVersion"), "updateType", 3, "versionDescription", ""));
        s.on("GET", "/systems/sensitiveWords", r -> o("count", 0, "sensitiveWord", new JsonArray()));
        s.on("POST", "/systems/clientError2", r -> {
            s.reports.add(o("type", "clientError", "error", r.body));
            return null;
        });
        s.on("GET", "/systems/qiniu/token", r -> o("qnUptoken", s.token()));
        s.on("POST", "/systems/contacts", r -> {
            long me = r.meId();
            List<JsonObject> out = new ArrayList<>();
            JsonElement list = r.body.get("contacts");
            if (list != null && list.isJsonArray()) {
                for (JsonElement c : list.getAsJsonArray()) {
                    if (!c.isJsonObject()) continue;
                    JsonObject x = c.getAsJsonObject().deepCopy(), u = null;
                    for (String phone : str(x, "phones").split(","))
                        for (JsonObject y : s.users.values())
                            if (str(y, "_mobile").length() > 4 && phone.replaceAll("\\D", "").endsWith(bare(str(y, "_mobile")))) u = y;
                    if (u != null) x.add("user", o("id", u.get("id"), "nickname", u.get("nickname"), "userRelation", relation(me, lng(u, "id"))));
                    out.add(x);
                }
            }
            return o("contact", out);
        });
        s.on("GET", "/systems/thirdpartUsers/#/friends", r -> {
            JsonObject me = r.user();
            String key = r.p[0].startsWith("sina") ? "sina" : "qq";
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : s.users.values())
                if (u != me && !str(connect(u), key).isEmpty()) l.add(view(u, me == null ? -1 : lng(me, "id")));
            return page(r, "user", l);
        });
        s.on("POST", "/systems/thirdpartUsers/#/invite/#", r -> {
            add(r.me(), "_invites" + r.p[0], r.id(1));
            return null;
        });
        s.on("POST", "/systems/thirdpartUsers/share/#", r -> share(r));
        s.on("POST", "/systems/thirdpartUsers/share", r -> share(r));
        s.on("POST", "/systems/thirdpartUsers(.+)", r -> {
            r.me().addProperty("_" + r.p[0], now());
            return null;
        });
        s.on("POST", "/systems/feedback", r -> {
            JsonObject c = r.in("comment");
            if (c.has("medium")) c.addProperty("url", s.upload(c.getAsJsonObject("medium"), "data", "jpg"));
            c.remove("medium");
            s.reports.add(o("type", "feedback", "from", r.user() == null ? r.q("anonymitySession") : str(r.user(), "id"), "comment", c));
            return null;
        });
        s.on("GET", "/systems/recommendUsers", r -> {
            long me = r.meId();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : s.users.values())
                if (lng(u, "id") != me && !follows(me, lng(u, "id")) && !blocked(u.get("id").getAsLong(), me)) l.add(view(u, me));
            l.sort(Comparator.comparingDouble(u -> -dbl(u, "favorerValue")));
            return page(r, "user", l);
        });
    }

    private Object share(Req r) {
        JsonObject me = r.me(), m = r.in("medium");
        String url = s.upload(m, "data", str(m, "mimeType").isEmpty() ? "jpg" : str(m, "mimeType"));
        s.reports.add(o("type", "share", "from", me.get("id"), "description", str(m, "description"), "url", url));
        if (lng(m, "screenCaptureType") == 1) s.social.loveStory(lng(me, "id"), m, url);
        add(me, "score", SHARE_SCORE);
        return o("score", SHARE_SCORE);
    }

    Object report(Req r, String what) {
        s.reports.add(o("type", what, "id", r.p[0], "from", r.meId(), "review", r.in("review"), "time", now()));
        return null;
    }

    // ---- views and relations ----

    JsonObject user(long id) {
        JsonObject u = s.users.get(id);
        if (u == null) throw notFound();
        return u;
    }

    /** The user of path part 0, which must be the caller. */
    JsonObject mine(Req r) {
        JsonObject me = r.me();
        if (r.id(0) != lng(me, "id")) throw new Api(403, 403, "not yours");
        return me;
    }

    /** The user as another user (viewer, -1 for none) sees it; hidden keys start with "_". */
    JsonObject view(JsonObject u, long viewer) {
        JsonObject v = new JsonObject();
        u.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        });
        long id = lng(u, "id");
        v.addProperty("userRelation", relation(viewer, id));
        v.addProperty("followingSize", following.getOrDefault(id, Map.of()).size());
        v.addProperty("followerSize", following.values().stream().filter(m -> m.containsKey(id)).count());
        JsonObject me = s.users.get(viewer);
        if (me != null && me.has("location") && u.has("location")) v.addProperty("distance", Math.round(distance(me, u)) / 1000.0);
        return v;
    }

    /** A short user object (Creator) for media, comments and gifts. */
    JsonObject creator(long id, long viewer) {
        JsonObject u = s.users.get(id);
        return o("id", id, "gender", u.get("gender"), "nickname", u.get("nickname"), "url", u.get("url"), "birthday", u.get("birthday"),
                "score", lng(u, "score"), "vip", lng(u, "vip"), "isLoveFateAuthenticate", lng(u, "isLoveFateAuthenticate"), "userRelation", relation(viewer, id));
    }

    boolean follows(long a, long b) {
        return following.getOrDefault(a, Map.of()).containsKey(b);
    }

    boolean blocked(long a, long b) {
        return set(blocks, a).contains(b);
    }

    /** ConstantUtil.Relation: 0 none, 1 a follows b, 2 b follows a, 3 both, 4 a blocks b, 5 b blocks a, 6 both. */
    int relation(long a, long b) {
        boolean x = blocked(a, b), y = blocked(b, a);
        if (x || y) return x && y ? 6 : x ? 4 : 5;
        boolean f = follows(a, b), g = follows(b, a);
        return f && g ? 3 : f ? 1 : g ? 2 : 0;
    }

    List<Long> followers(long id) {
        List<Long> l = new ArrayList<>();
        following.forEach((k, m) -> {
            if (m.containsKey(id)) l.add(k);
        });
        return l;
    }

    static Set<Long> set(Map<Long, Set<Long>> m, long k) {
        return m.computeIfAbsent(k, x -> new HashSet<>());
    }

    static long today() {
        return Math.floorDiv(now() + 8 * 3600000L, 86400000L);
    }

    static int age(JsonObject u) {
        String b = str(u, "birthday");
        try {
            return java.time.Period.between(java.time.LocalDate.parse(b.length() > 10 ? b.substring(0, 10) : b), java.time.LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Metres between the stored locations of two users (or objects with a "location"). */
    static double distance(JsonObject a, JsonObject b) {
        JsonObject p = coordinate(a), q = coordinate(b);
        double la = Math.toRadians(dbl(p, "latitude")), lb = Math.toRadians(dbl(q, "latitude")), dl = Math.toRadians(dbl(q, "longitude") - dbl(p, "longitude"));
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static JsonObject coordinate(JsonObject x) {
        JsonElement l = x.get("location");
        JsonElement c = l != null && l.isJsonObject() ? l.getAsJsonObject().get("coordinate") : null;
        return c != null && c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
    }

    /** An XMPP notice (backend.md 7) to one user: {@code <notice><type/><noticeType/><key>id</key></notice>}. */
    void notice(long to, int type, int noticeType, String key, long id) {
        if (s.xmpp == null) return;
        s.xmpp.notice(String.valueOf(to), "<notice><type>" + type + "</type>" + (noticeType < 0 ? "" : "<noticeType>" + noticeType + "</noticeType>")
                + "<" + key + ">" + id + "</" + key + "></notice>");
    }
}
