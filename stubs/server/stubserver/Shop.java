/*
 * Registers route handlers on the given StubServer in the constructor; they share the server's
 * user and order maps and this class's in-memory lists of received gifts. Sending a gift looks the
 * id up in the catalogue, checks the caller's balance, moves the price between counters and puts
 * the gift first in the recipient's list. Orders are created unpaid (status 0) and only the static
 * pay method sets status 1 and adds the product's value to the owner's balance. Buying VIP spends
 * coins at once and extends vipEndTime from whichever is later, now or the current end.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Stands in for the app's own server: the gift catalogue and the gifts users send, the products,
 * orders and VIP (ref/backend.md 4.7, 4.11, 8). An order stays unpaid until a test calls
 * {@link StubServer#markPaid}; no payment provider ever reports here.
 */
class Shop {
    static final double EXCHANGE = 10;
    /** Gift groups: id, name, price in DDY coins (0 is free). */
    static final Object[][][] GIFTS = { { { 1L, "Flower", 0 }, { 2L, "Smile", 0 } }, { { 11L, "Rose", 10 }, { 12L, "Ring", 100 } } };
    /** Products: type (6 Alipay, 9 WeChat, 2 Google, 8 PayPal, 7 VIP), number, title, price (money or, for VIP, coins), value (coins or VIP days). */
    static final Object[][] PRODUCTS = { { 6, "A60", "60 coins", "6", "60" }, { 6, "A300", "300 coins", "30", "300" }, { 9, "W60", "60 coins", "6", "60" },
            { 9, "W300", "300 coins", "30", "300" }, { 2, "G60", "60 coins", "6", "60" }, { 8, "P60", "60 coins", "1", "60" }, { 7, "V30", "VIP 30 days", "30", "30" }, { 7, "V90", "VIP 90 days", "80", "90" } };
    final StubServer s;
    final Map<Long, List<JsonObject>> received = new HashMap<>();

    Shop(StubServer s) {
        this.s = s;
        s.on("GET", "/gifts", r -> {
            JsonObject me = r.user();
            List<JsonObject> groups = new ArrayList<>();
            for (Object[][] g : GIFTS) {
                List<JsonObject> gifts = new ArrayList<>();
                for (Object[] x : g) gifts.add(gift(x));
                groups.add(o("count", gifts.size(), "gift", one(gifts)));
            }
            return o("count", groups.size(), "giftGroup", groups, "creditScore", lng(me, "score"), "balance", dbl(me, "balance"), "exchange", EXCHANGE);
        });
        s.on("POST", "/gifts/#/users/#", r -> {
            give(r, r.id(0), r.id(1), str(r.in("medium"), "description"));
            return o("balance", dbl(r.me(), "balance"));
        });
        s.on("GET", "/users/#/gifts", r -> page(r, "gift", received.getOrDefault(r.id(0), List.of())));
        s.on("GET", "/trade/products/#", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Object[] p : PRODUCTS)
                if (String.valueOf(p[0]).equals(r.p[0])) l.add(o("number", p[1], "title", p[2], "type", p[0], "price", p[3], "originValue", p[4], "presentValue", "0"));
            JsonObject res = page(r, "product", l);
            res.addProperty("balance", dbl(r.user(), "balance"));
            return res;
        });
        s.on("GET", "/trade/order/#", r -> o("status", lng(order(r, r.p[0]), "status")));
        s.on("POST", "/trade/order", r -> o("number", str(newOrder(r, str(r.in("order"), "productNum"), r.in("order")), "number")));
        s.on("PUT", "/trade/order", r -> {
            JsonObject in = r.in("order"), order = order(r, str(in, "number"));
            order.addProperty("paymentId", str(in, "paymentId"));
            return o("number", order.get("number"), "status", order.get("status"));
        });
        s.on("POST", "/trade/order/googlePlay", r -> {
            JsonObject order = newOrder(r, "G60", r.in("order"));
            return o("number", order.get("number"), "status", order.get("status"));
        });
        s.on("POST", "/trade/order/weChatUnifyOrder", r -> {
            JsonObject order = newOrder(r, r.q("productNum"), new JsonObject());
            order.addProperty("prepayId", "wx" + s.token());
            return o("prepayId", order.get("prepayId"), "number", order.get("number"));
        });
        s.on("POST", "/trade/order/payWeChatQuery", r -> {
            JsonObject order = order(r, r.q("number"));
            if (lng(order, "status") != 1) throw err(2137, "not paid");
            return o("number", order.get("number"), "status", 1, "balance", dbl(r.me(), "balance"));
        });
        s.on("POST", "/trade/vip", r -> {
            JsonObject me = r.me();
            Object[] p = product(str(r.in("order"), "productNum"));
            if (p == null || !p[0].equals(7)) throw notFound();
            if (dbl(me, "balance") < Double.parseDouble((String) p[3])) throw err(2137, "balance too low");
            add(me, "balance", -Double.parseDouble((String) p[3]));
            me.addProperty("vip", 1);
            me.addProperty("vipEndTime", Math.max(now(), lng(me, "vipEndTime")) + Long.parseLong((String) p[4]) * 86400000L);
            return o("balance", me.get("balance"), "vip", 1, "vipEndTime", me.get("vipEndTime"));
        });
    }

    private static JsonObject gift(Object[] x) {
        return o("id", x[0], "name", x[1], "price", x[2], "giftType", x[2].equals(0) ? 0 : 1, "icon", "", "iconWithoutDescription", "", "isNew", 0);
    }

    /** Sends a gift of the catalogue from the caller to a user, paid from the balance. */
    JsonObject give(Req r, long giftId, long to, String message) {
        JsonObject me = r.me(), target = s.accounts.user(to), gift = null;
        for (Object[][] g : GIFTS)
            for (Object[] x : g)
                if (x[0].equals(giftId)) gift = gift(x);
        if (gift == null) throw notFound();
        long price = lng(gift, "price"), from = lng(me, "id");
        if (dbl(me, "balance") < price) throw err(2137, "balance too low");
        add(me, "balance", -price);
        add(me, "consumption", price);
        add(target, "favorerValue", price + 1);
        add(target, "weekFavorerValue", price + 1);
        JsonObject g = gift.deepCopy();
        g.addProperty("message", message);
        g.addProperty("createTime", now());
        g.addProperty("count", 1);
        g.add("sender", s.accounts.creator(from, to));
        received.computeIfAbsent(to, k -> new ArrayList<>()).add(0, g);
        s.accounts.notice(to, 16, -1, "userId", from);
        return g;
    }

    private static Object[] product(String number) {
        for (Object[] p : PRODUCTS)
            if (p[1].equals(number)) return p;
        return null;
    }

    private JsonObject newOrder(Req r, String productNum, JsonObject in) {
        if (product(productNum) == null) throw notFound();
        String number = "T" + s.newId();
        JsonObject order = o("number", number, "productNum", productNum, "userId", r.meId(), "status", 0, "createTime", now());
        merge(order, in);
        s.orders.put(number, order);
        return order;
    }

    private JsonObject order(Req r, String number) {
        JsonObject order = s.orders.get(number);
        if (order == null || lng(order, "userId") != r.meId()) throw notFound();
        return order;
    }

    static boolean pay(StubServer s, String number) {
        JsonObject order = s.orders.get(number);
        if (order == null || lng(order, "status") == 1) return false;
        order.addProperty("status", 1);
        add(s.users.get(lng(order, "userId")), "balance", Double.parseDouble((String) product(str(order, "productNum"))[4]));
        return true;
    }
}
