/*
 * Stand-in for the shop's backend server, written for this project (not the shop's code): the
 * shop's state (catalogue, accounts, carts, addresses, coupons, orders) held in memory and the
 * answer to each /api/ request, computed from the request and that state. No real SMS or mail,
 * no real payment.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Shop {

    static final class Spu {
        String id, name, categoryId, labelId, cover, content;
        BigDecimal price, originPrice;
        final List<Sku> skus = new ArrayList<>();
    }

    static final class Sku {
        String id, name;
        Spu spu;
        BigDecimal price;
        int stock;
    }

    /** A cart line, or an order line once price is fixed. */
    static final class Line {
        String cartId;
        Sku sku;
        int units;
        BigDecimal price;
    }

    static final class Address {
        String id, man, phone, provinceId, province, cityId, city, street, postcode;
        boolean isDefault;
    }

    static final class Coupon {
        String id, couponId, name, start, end;
        BigDecimal amount, minimum;
        boolean used;
    }

    static final class Order {
        String id, sn, createTime, flag, man, phone, area, street;
        Coupon coupon;
        List<Line> lines;
        BigDecimal goods, fee, rebate, total;
        boolean refound;
    }

    static final class User {
        String id, phone, email, password, name, gender, age;
        final List<Line> cart = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    private static final Map<Long, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(302001L, "El número de teléfono ya está registrado");
        MESSAGES.put(302002L, "Código de verificación incorrecto");
        MESSAGES.put(303001L, "Usuario no encontrado");
        MESSAGES.put(303002L, "Contraseña incorrecta");
        MESSAGES.put(303003L, "Sesión caducada, vuelve a iniciar sesión");
        MESSAGES.put(304001L, "Producto no disponible");
        MESSAGES.put(304002L, "Stock insuficiente");
        MESSAGES.put(305001L, "Pedido no encontrado");
        MESSAGES.put(305002L, "Falta la dirección de entrega");
        MESSAGES.put(305003L, "El pedido no tiene productos");
        MESSAGES.put(305004L, "El pedido no se puede cancelar");
    }

    private static final String GATEWAY_KEY = "ole-stand-in-gateway-key";
    private static final BigDecimal ZERO = money("0");

    private final String base;
    private final JsonObject data;
    private final Map<String, Spu> spus = new LinkedHashMap<>();
    private final Map<String, Sku> skus = new HashMap<>();
    private final Map<String, Set<String>> categoryTree = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pendingEmailPasswords = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser, nextCart, nextAddress, nextCoupon, nextOrder;

    Shop(String base, JsonObject data) {
        this.base = base;
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            indexCategory(c.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            Spu spu = new Spu();
            spu.id = str(g, "spuId");
            spu.name = str(g, "name");
            spu.categoryId = str(g, "categoryId");
            spu.labelId = str(g, "labelId");
            spu.cover = str(g, "cover");
            spu.content = g.has("content") ? str(g, "content") : "";
            spu.price = money(str(g, "price"));
            spu.originPrice = money(str(g, "originPrice"));
            for (JsonElement s : g.getAsJsonArray("skus")) {
                JsonObject o = s.getAsJsonObject();
                Sku sku = new Sku();
                sku.id = str(o, "skuId");
                sku.name = str(o, "name");
                sku.spu = spu;
                sku.price = o.has("price") ? money(str(o, "price")) : spu.price;
                sku.stock = o.get("stock").getAsInt();
                spu.skus.add(sku);
                skus.put(sku.id, sku);
            }
            spus.put(spu.id, spu);
        }
    }

    /** Records each category with the ids of itself and everything under it. */
    private Set<String> indexCategory(JsonObject c) {
        Set<String> ids = new HashSet<>();
        ids.add(str(c, "categoryId"));
        if (c.has("sons") && c.get("sons").isJsonArray()) {
            for (JsonElement son : c.getAsJsonArray("sons")) {
                ids.addAll(indexCategory(son.getAsJsonObject()));
            }
        }
        categoryTree.put(str(c, "categoryId"), ids);
        return ids;
    }

    String base() {
        return base;
    }

    synchronized boolean userExists(String id) {
        return users.containsKey(id);
    }

    String inviteUrl(String userId) {
        return base + "/invite/" + userId;
    }

    /** Answers one /api/ request (path without the /api/ prefix); null for an unknown path. */
    synchronized Object api(String path, Map<String, String> p) {
        switch (path) {
            case "category/list": return ok(data.get("categories"));
            case "ad/get": return ads(p);
            case "goods_spu/list": return goodsList(p);
            case "goods_spu/search": return search(p);
            case "goods_spu/get": return goodsGet(p);
            case "area/list": return ok(data.get("areas"));
            case "article/list": return articles(p);
            case "article/get": return article(p);
            case "article/getAboutUs": return ok(str(data, "aboutUs"));
            case "main/getPhoneCode": return phoneCode(p, true);
            case "main/sendSms": return phoneCode(p, false);
            case "main/register": return register(p);
            case "main/recoverPwd": return recoverPwd(p);
            case "main/loginPwd": return loginPwd(p);
            case "main/registerByEmail": return registerByEmail(p);
            case "main/verifyEmailCode": return verifyEmailCode(p);
            default: break;
        }
        if (!path.matches("(user|cart|address|coupon|order|feedback|share)/\\w+")) {
            return null;
        }
        User u = byToken.get(p.getOrDefault("token", ""));
        if (u == null) {
            // No token at all is nobody signed in (no message); an unknown one is an expired session.
            return p.containsKey("token") ? fail(303003) : fail(401, "Inicia sesión");
        }
        switch (path) {
            case "user/getInfo": return ok(userInfo(u));
            case "user/update": return userUpdate(u, p);
            case "cart/list": return ok(cartData(u));
            case "cart/add": return cartAdd(u, p);
            case "cart/renew": return cartRenew(u, p);
            case "address/update": return addressUpdate(u, p);
            case "address/list": return ok(addressList(u));
            case "address/getDefault": return addressDefault(u);
            case "address/delete": return addressDelete(u, p);
            case "coupon/list": return couponList(u);
            case "order/prepare": return prepareOrCreate(u, p, false);
            case "order/create": return prepareOrCreate(u, p, true);
            case "order/readyToPay": return readyToPay(u, p);
            case "order/processOrder": return processOrder(u, p);
            case "order/cancel": return cancel(u, p);
            case "order/list": return orderList(u, p);
            case "order/get": return orderGet(u, p);
            case "feedback/add": return feedbackAdd(u, p);
            case "share/create": return ok(m("url", inviteUrl(u.id), "qrcode", base + "/qr/" + u.id + ".png"));
            default: return null;
        }
    }

    // ---- accounts ----

    private Object phoneCode(Map<String, String> p, boolean forRegister) {
        String phone = p.getOrDefault("phone", "");
        if (phone.isEmpty()) {
            return fail(303001);
        }
        boolean known = findByPhone(phone) != null;
        if (forRegister && known) {
            return fail(302001);
        }
        if (!forRegister && !known) {
            return fail(303001);
        }
        issueCode("SMS", phone);
        return okMsg("Código enviado");
    }

    private Object register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (phone.isEmpty()) {
            return fail(303001);
        }
        if (findByPhone(phone) != null) {
            return fail(302001);
        }
        if (!takeCode(phone, p.get("code"))) {
            return fail(302002);
        }
        User u = newUser();
        u.phone = phone;
        u.password = p.getOrDefault("password", "");
        return okMsg("Registro completado");
    }

    private Object recoverPwd(Map<String, String> p) {
        User u = findByPhone(p.getOrDefault("phone", ""));
        if (u == null) {
            return fail(303001);
        }
        if (!takeCode(u.phone, p.get("code"))) {
            return fail(302002);
        }
        u.password = p.getOrDefault("password", "");
        return okMsg("Contraseña cambiada");
    }

    private Object loginPwd(Map<String, String> p) {
        User u = findByPhone(p.getOrDefault("phone", ""));
        if (u == null) {
            return fail(303001);
        }
        if (!u.password.equals(p.getOrDefault("password", ""))) {
            return fail(303002);
        }
        Map<String, Object> session = session(u);
        session.put("phone", u.phone);
        return ok(session);
    }

    private Object registerByEmail(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (!email.contains("@")) {
            return fail(400, "Correo electrónico no válido");
        }
        if (findByEmail(email) != null) {
            return fail(302001, "El correo electrónico ya está registrado");
        }
        String password = p.getOrDefault("password", "");
        if (!password.equals(p.getOrDefault("rePassword", password))) {
            return fail(303002, "Las contraseñas no coinciden");
        }
        pendingEmailPasswords.put(email, password);
        issueCode("Mail", email);
        return okMsg("Código enviado a " + email);
    }

    private Object verifyEmailCode(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (!takeCode(email, p.get("code"))) {
            return fail(302002);
        }
        User u = findByEmail(email);
        if (u == null) {
            u = newUser();
            u.email = email;
            u.password = pendingEmailPasswords.getOrDefault(email, "");
        }
        pendingEmailPasswords.remove(email);
        Map<String, Object> session = session(u);
        session.put("email", email);
        return ok(session);
    }

    private void issueCode(String channel, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        ShopServer.logCode(channel, to, code);
    }

    /** True when the code is the last one issued for that phone or email; a right code is used up. */
    private boolean takeCode(String to, String code) {
        if (code == null || !code.trim().equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(++nextUser);
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.id = String.valueOf(++nextCoupon);
            c.couponId = str(o, "couponId");
            c.name = str(o, "name");
            c.amount = money(str(o, "amount"));
            c.minimum = money(str(o, "minimum"));
            c.start = str(o, "start");
            c.end = str(o, "end");
            u.coupons.add(c);
        }
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> session(User u) {
        String token = hex(bytes(16));
        byToken.put(token, u);
        return m("token", token, "secretKey", hex(bytes(16)));
    }

    private User findByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(String.valueOf(u.email))) {
                return u;
            }
        }
        return null;
    }

    // ---- user ----

    private Map<String, Object> userInfo(User u) {
        return m("userId", u.id, "name", u.name, "avatar", base + "/img/avatar-" + u.id + ".png",
                "gender", u.gender, "age", u.age, "phone", u.phone, "email", u.email);
    }

    private Object userUpdate(User u, Map<String, String> p) {
        if (p.containsKey("gender")) {
            u.gender = p.get("gender");
        }
        if (p.containsKey("name")) {
            u.name = p.get("name");
        }
        if (p.containsKey("age")) {
            u.age = p.get("age");
        }
        return ok(userInfo(u));
    }

    // ---- catalogue ----

    private Object ads(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (p.get("type") == null || p.get("type").equals(str(a, "type"))) {
                list.add(m("adName", str(a, "adName"), "linkId", str(a, "linkId"), "img", img(str(a, "img"))));
            }
        }
        return ok(list);
    }

    private Object goodsList(Map<String, String> p) {
        String category = p.getOrDefault("categoryId", "");
        String label = p.getOrDefault("labelId", "");
        Set<String> categories = categoryTree.getOrDefault(category, Set.of());
        List<Spu> found = new ArrayList<>();
        for (Spu s : spus.values()) {
            if ((category.isEmpty() || categories.contains(s.categoryId)) && (label.isEmpty() || label.equals(s.labelId))) {
                found.add(s);
            }
        }
        String order = p.getOrDefault("order", "");
        if (order.equals("priceAsc")) {
            found.sort(Comparator.comparing(s -> s.price));
        } else if (order.equals("priceDesc")) {
            found.sort(Comparator.comparing((Spu s) -> s.price).reversed());
        }
        return ok(page(found, p, 10));
    }

    private Object search(Map<String, String> p) {
        String word = plain(p.getOrDefault("keyword", ""));
        List<Spu> found = new ArrayList<>();
        for (Spu s : spus.values()) {
            boolean hit = plain(s.name).contains(word);
            for (Sku k : s.skus) {
                hit |= plain(k.name).contains(word);
            }
            if (hit) {
                found.add(s);
            }
        }
        return ok(page(found, p, 20));
    }

    private Map<String, Object> page(List<Spu> found, Map<String, String> p, int defaultLimit) {
        int limit = Math.max(1, num(p.get("pageLimit"), defaultLimit));
        int page = Math.max(1, num(p.get("page"), 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            list.add(goodsItem(found.get(i)));
        }
        return m("list", list, "page", page, "pageLimit", limit, "total", found.size(),
                "totalPages", (found.size() + limit - 1) / limit);
    }

    private Map<String, Object> goodsItem(Spu s) {
        List<Object> labels = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("labels")) {
            if (str(e.getAsJsonObject(), "labelId").equals(s.labelId)) {
                labels.add(e);
            }
        }
        return m("spuId", s.id, "spuName", s.name, "categoryId", s.categoryId, "labelId", s.labelId,
                "cover", img(s.cover), "price", text(s.price), "originPrice", text(s.originPrice),
                "labels", labels, "rebates", new ArrayList<>());
    }

    private Object goodsGet(Map<String, String> p) {
        Spu s = spus.get(p.getOrDefault("spuId", ""));
        if (s == null) {
            return fail(304001);
        }
        List<Object> list = new ArrayList<>();
        for (Sku k : s.skus) {
            list.add(m("skuId", k.id, "name", k.name, "price", text(k.price), "stock", k.stock));
        }
        Map<String, Object> item = goodsItem(s);
        item.put("content", s.content);
        item.put("skus", list);
        return ok(item);
    }

    // ---- cart ----

    /** The sku the app names: a sku id, or else a spu id meaning its first sku. */
    private Sku sku(String id) {
        if (id == null) {
            return null;
        }
        Sku k = skus.get(id);
        return k != null || !spus.containsKey(id) ? k : spus.get(id).skus.get(0);
    }

    private Map<String, Object> cartData(User u) {
        List<Object> list = new ArrayList<>();
        for (Line l : u.cart) {
            list.add(lineItem(l, l.sku.price, "cartId", l.cartId));
        }
        return m("list", list, "minOrderAmount", str(data, "minOrderAmount"));
    }

    private Map<String, Object> lineItem(Line l, BigDecimal price, String idKey, String id) {
        Map<String, Object> item = m(idKey, id, "skuId", l.sku.id, "spuId", l.sku.spu.id, "name", l.sku.spu.name,
                "skuName", l.sku.name, "cover", img(l.sku.spu.cover), "price", text(price), "units", String.valueOf(l.units));
        item.put("amount", text(price));
        return item;
    }

    private Object cartAdd(User u, Map<String, String> p) {
        Sku k = sku(p.get("skuId"));
        if (k == null) {
            return fail(304001);
        }
        int units = num(p.get("num"), 1);
        if (units < 1) {
            return fail(400, "Cantidad no válida");
        }
        Line line = null;
        for (Line l : u.cart) {
            if (l.sku == k) {
                line = l;
            }
        }
        int total = units + (line == null ? 0 : line.units);
        if (total > k.stock) {
            return fail(304002);
        }
        if (line == null) {
            line = new Line();
            line.cartId = String.valueOf(++nextCart);
            line.sku = k;
            u.cart.add(line);
        }
        line.units = total;
        return ok(m("cartId", line.cartId, "units", String.valueOf(line.units)));
    }

    /** data: [{cart_id, num, sku_id}]; the cart becomes exactly those lines (num 0 drops one). */
    private Object cartRenew(User u, Map<String, String> p) {
        JsonArray lines;
        try {
            lines = ShopServer.GSON.fromJson(p.getOrDefault("data", "[]"), JsonArray.class);
        } catch (RuntimeException e) {
            lines = null;
        }
        if (lines == null) {
            return fail(400, "Datos del carrito no válidos");
        }
        List<Line> next = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject o = e.getAsJsonObject();
            String cartId = o.has("cart_id") ? o.get("cart_id").getAsString() : "";
            int units = o.has("num") ? num(o.get("num").getAsString(), -1) : -1;
            Line old = null;
            for (Line l : u.cart) {
                if (l.cartId.equals(cartId)) {
                    old = l;
                }
            }
            Sku k = old != null ? old.sku : sku(o.has("sku_id") ? o.get("sku_id").getAsString() : null);
            if (k == null) {
                return fail(304001);
            }
            if (units < 0) {
                return fail(400, "Cantidad no válida");
            }
            if (units > k.stock) {
                return fail(304002);
            }
            if (units > 0) {
                Line l = new Line();
                l.cartId = old != null ? old.cartId : String.valueOf(++nextCart);
                l.sku = k;
                l.units = units;
                next.add(l);
            }
        }
        u.cart.clear();
        u.cart.addAll(next);
        return ok(cartData(u));
    }

    // ---- addresses ----

    private Object addressUpdate(User u, Map<String, String> p) {
        Address a;
        String id = p.getOrDefault("addressId", "");
        if (id.isEmpty()) {
            a = new Address();
        } else {
            a = address(u, id);
            if (a == null) {
                return fail(305002, "Dirección no encontrada");
            }
        }
        JsonObject province = null;
        for (JsonElement e : data.getAsJsonArray("areas")) {
            if (str(e.getAsJsonObject(), "areaId").equals(p.get("provinceId"))) {
                province = e.getAsJsonObject();
            }
        }
        if (province == null) {
            return fail(400, "Provincia no válida");
        }
        String cityId = p.getOrDefault("cityId", "");
        String city = cityId.equals(str(province, "areaId")) ? str(province, "name") : null;
        if (province.get("sons").isJsonArray()) {
            for (JsonElement e : province.getAsJsonArray("sons")) {
                if (str(e.getAsJsonObject(), "areaId").equals(cityId)) {
                    city = str(e.getAsJsonObject(), "name");
                }
            }
        }
        if (city == null) {
            return fail(400, "Ciudad no válida");
        }
        a.man = p.getOrDefault("man", "");
        a.phone = p.getOrDefault("phone", "");
        a.street = p.getOrDefault("address", "");
        a.postcode = p.getOrDefault("postcode", "");
        a.provinceId = str(province, "areaId");
        a.province = str(province, "name");
        a.cityId = cityId;
        a.city = city;
        if (id.isEmpty()) {
            a.id = String.valueOf(++nextAddress);
            u.addresses.add(a);
        }
        if ("1".equals(p.get("defaultFlag"))) {
            for (Address other : u.addresses) {
                other.isDefault = other == a;
            }
        } else if (p.containsKey("defaultFlag")) {
            a.isDefault = false;
        }
        return ok(addressItem(a));
    }

    private Address address(User u, String id) {
        for (Address a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> addressItem(Address a) {
        return m("addressId", a.id, "man", a.man, "phone", a.phone, "area", a.province + " " + a.city,
                "province", a.province, "provinceId", a.provinceId, "cityName", a.city, "cityId", a.cityId,
                "address", a.street, "postcode", a.postcode, "defaultFlag", a.isDefault ? "1" : "0");
    }

    private List<Object> addressList(User u) {
        List<Object> list = new ArrayList<>();
        for (Address a : u.addresses) {
            list.add(addressItem(a));
        }
        return list;
    }

    private Object addressDefault(User u) {
        for (Address a : u.addresses) {
            if (a.isDefault) {
                return ok(addressItem(a));
            }
        }
        return ok(null);
    }

    private Object addressDelete(User u, Map<String, String> p) {
        Address a = address(u, p.getOrDefault("addressId", ""));
        if (a == null) {
            return fail(305002, "Dirección no encontrada");
        }
        u.addresses.remove(a);
        return ok(addressList(u));
    }

    // ---- coupons ----

    private Object couponList(User u) {
        List<Object> list = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (!c.used) {
                list.add(couponItem(c));
            }
        }
        return ok(m("list", list));
    }

    private Map<String, Object> couponItem(Coupon c) {
        return m("couponUserId", c.id, "couponId", c.couponId, "name", c.name, "amount", text(c.amount),
                "minimum", text(c.minimum), "start", c.start, "end", c.end);
    }

    private boolean usable(Coupon c, BigDecimal goods) {
        String today = LocalDate.now().toString();
        return !c.used && goods.compareTo(c.minimum) >= 0 && today.compareTo(c.start) >= 0 && today.compareTo(c.end) <= 0;
    }

    // ---- orders ----

    /** prepare and create: addressId, carts ("[\"1\",\"2\"]", "[1,2]" or "1,2"), optional couponUserId. */
    private Object prepareOrCreate(User u, Map<String, String> p, boolean create) {
        Address a = address(u, p.getOrDefault("addressId", ""));
        if (a == null) {
            return fail(305002);
        }
        Set<String> ids = new HashSet<>();
        for (String id : p.getOrDefault("carts", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            ids.add(id);
        }
        List<Line> lines = new ArrayList<>();
        BigDecimal goods = ZERO;
        for (Line l : u.cart) {
            if (ids.contains(l.cartId)) {
                lines.add(l);
                goods = goods.add(l.sku.price.multiply(BigDecimal.valueOf(l.units)));
            }
        }
        if (lines.isEmpty()) {
            return fail(305003);
        }
        JsonObject rule = data.getAsJsonObject("expressFee");
        BigDecimal fee = goods.compareTo(money(str(rule, "freeFrom"))) >= 0 ? ZERO : money(str(rule, "fee"));
        Coupon coupon = null;
        List<Object> usable = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (usable(c, goods)) {
                usable.add(couponItem(c));
                coupon = c.id.equals(p.get("couponUserId")) ? c : coupon;
            }
        }
        BigDecimal rebate = coupon == null ? ZERO : coupon.amount;
        BigDecimal total = goods.add(fee).subtract(rebate).max(ZERO);
        if (!create) {
            return ok(m("goodsAmount", text(goods), "expressFee", text(fee), "couponAmount", text(rebate),
                    "totalAmount", text(total), "receiveMan", a.man, "receivePhone", a.phone,
                    "receiveArea", a.province + " " + a.city, "receiveAddress", a.street, "coupons", usable));
        }
        for (Line l : lines) {
            if (l.units > l.sku.stock) {
                return fail(304002);
            }
        }
        Order o = new Order();
        o.id = String.valueOf(++nextOrder);
        LocalDateTime now = LocalDateTime.now();
        o.sn = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%05d", nextOrder);
        o.createTime = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        o.flag = "1";
        o.man = a.man;
        o.phone = a.phone;
        o.area = a.province + " " + a.city;
        o.street = a.street;
        o.lines = lines;
        for (Line l : lines) {
            l.price = l.sku.price;
            l.sku.stock -= l.units;
        }
        o.goods = goods;
        o.fee = fee;
        o.rebate = rebate;
        o.total = total;
        o.coupon = coupon;
        if (coupon != null) {
            coupon.used = true;
        }
        u.cart.removeAll(lines);
        u.orders.add(o);
        return ok(m("orderId", o.id, "sn", o.sn, "totalAmount", text(total)));
    }

    private Order order(User u, String id) {
        for (Order o : u.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private Object readyToPay(User u, Map<String, String> p) {
        Order o = order(u, p.getOrDefault("orderId", ""));
        if (o == null) {
            return fail(305001);
        }
        String params = Base64.getEncoder().encodeToString(ShopServer.GSON.toJson(
                m("orderId", o.id, "order", o.sn, "amount", text(o.total), "currency", "EUR")).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> form = m("formAction", base + "/gateway/pay", "dsMerchantParameters", params,
                "dsSignature", sign(params), "dsSignatureVersion", "HMAC_SHA256_V1");
        return ok(m("orderId", o.id, "totalAmount", text(o.total), "redsys", form));
    }

    /** The order id named by a posted gateway form ("" when unreadable). Nothing is ever charged. */
    synchronized String gatewayOrder(String params, String signature) {
        try {
            JsonObject o = ShopServer.GSON.fromJson(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8), JsonObject.class);
            return sign(params).equals(signature) ? str(o, "orderId") : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private Object processOrder(User u, Map<String, String> p) {
        Order o = order(u, p.getOrDefault("order_id", ""));
        if (o == null) {
            return fail(305001);
        }
        if (!"1".equals(p.get("type"))) {
            return fail(400, "Forma de pago no admitida: el pago con tarjeta se hace en la pasarela");
        }
        if (!"1".equals(o.flag)) {
            return fail(400, "El pedido no está pendiente de pago");
        }
        o.flag = "2";
        return okMsg("Pedido confirmado: pago contra reembolso");
    }

    /** Pending ("1") and paid ("2") orders can be cancelled; a paid one is then also refunded. */
    private Object cancel(User u, Map<String, String> p) {
        Order o = order(u, p.getOrDefault("orderId", ""));
        if (o == null) {
            return fail(305001);
        }
        if (!"1".equals(o.flag) && !"2".equals(o.flag)) {
            return fail(305004);
        }
        o.refound = "2".equals(o.flag);
        o.flag = "-1";
        for (Line l : o.lines) {
            l.sku.stock += l.units;
        }
        if (o.coupon != null) {
            o.coupon.used = false;
        }
        List<Object> list = new ArrayList<>();
        list.add(orderItem(o, false));
        return ok(m("list", list));
    }

    private Object orderList(User u, Map<String, String> p) {
        String flag = p.getOrDefault("flag", "");
        boolean refound = "refound".equals(p.get("refoundFlag"));
        List<Object> list = new ArrayList<>();
        for (int i = u.orders.size() - 1; i >= 0; i--) {
            Order o = u.orders.get(i);
            if (refound ? o.refound : flag.isEmpty() || flag.equals(o.flag)) {
                list.add(orderItem(o, false));
            }
        }
        int limit = Math.max(1, num(p.get("pageLimit"), 20));
        int page = Math.max(1, num(p.get("page"), 1));
        int from = Math.min(list.size(), (page - 1) * limit);
        return ok(m("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit))),
                "page", page, "pageLimit", limit, "totalPages", (list.size() + limit - 1) / limit));
    }

    private Object orderGet(User u, Map<String, String> p) {
        Order o = order(u, p.getOrDefault("orderId", ""));
        return o == null ? fail(305001) : ok(orderItem(o, true));
    }

    private Map<String, Object> orderItem(Order o, boolean full) {
        List<Object> goods = new ArrayList<>();
        for (Line l : o.lines) {
            goods.add(lineItem(l, l.price, "cartId", l.cartId));
        }
        Map<String, Object> item = m("orderId", o.id, "sn", o.sn, "flag", o.flag, "createTime", o.createTime,
                "totalAmount", text(o.total), "expressFee", text(o.fee), "refound", o.refound ? "1" : "0", "goods", goods);
        if (full) {
            item.putAll(m("goodsAmount", text(o.goods), "totalRebate", text(o.rebate), "receiveMan", o.man,
                    "receivePhone", o.phone, "receiveArea", o.area, "receiveAddress", o.street));
        }
        return item;
    }

    // ---- help, about, feedback ----

    private Object articles(Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            all.add(m("articleId", str(e.getAsJsonObject(), "articleId"), "title", str(e.getAsJsonObject(), "title")));
        }
        int limit = Math.max(1, num(p.get("pageLimit"), 20));
        int page = Math.max(1, num(p.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * limit);
        return ok(m("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))), "page", page,
                "totalPages", (all.size() + limit - 1) / limit));
    }

    private Object article(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "articleId").equals(p.get("articleId"))) {
                return ok(e);
            }
        }
        return fail(404, "Artículo no encontrado");
    }

    private Object feedbackAdd(User u, Map<String, String> p) {
        String title = p.getOrDefault("title", "").trim();
        String content = p.getOrDefault("content", "").trim();
        // The app sends a comment when either field is filled, so only both empty is refused.
        if (title.isEmpty() && content.isEmpty()) {
            return fail(400, "El comentario está vacío");
        }
        feedback.add(m("feedbackId", String.valueOf(feedback.size() + 1), "userId", u.id,
                "title", title, "content", content));
        System.out.println("[shop stand-in] feedback from user " + u.id + ": " + title);
        return ok(feedback.get(feedback.size() - 1));
    }

    // ---- helpers ----

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = m("code", 200, "status", "SUCCESSS", "msg", "OK");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> okMsg(String msg) {
        return m("code", 200, "status", "SUCCESSS", "msg", msg);
    }

    static Map<String, Object> fail(long code) {
        return fail(code, MESSAGES.get(code));
    }

    static Map<String, Object> fail(long code, String msg) {
        return m("code", code, "status", "fail", "msg", msg, "message", msg);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static BigDecimal money(String s) {
        return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int num(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Lower case without accents, for search. */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sign(String params) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(GATEWAY_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(params.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
