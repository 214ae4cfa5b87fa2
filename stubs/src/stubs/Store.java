// Stand-in for the auction platform's server: its data and rules (auctions, lots, users, bids, registrations).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Lot keys per fieldset; id, detail_url, auction and lot_number always go out. */
    static final Map<String, String> FIELDSETS = Map.of(
            "summary", "title artist_name production_date truncated_description watch_url thumbnail_url images"
                    + " estimate_low estimate_high starting_price status sold_price winning_bid_id time_end"
                    + " extended_end_time is_watched bid_group categories",
            "description", "description condition designation",
            "wine", "vintage bottle_size mixed_lot package_type single_bottle",
            "timed-auction", "timed_auction_bid status sold_price winning_bid_id time_end extended_end_time",
            "detail", "description condition designation production_date categories",
            "youtube", "youtube_videos",
            "360-images", "360_images",
            "live-bid-timed-count", "live_bid_timed_count",
            "condition-report", "condition",
            "highlight-header", "highlight");
    static final String DETAIL_KEYS = "360_images printer medium signature provenance exhibited literature"
            + " lot_location tasting_notes changelog nda";

    static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Auction {
        String id;
        JsonObject data;
        long start, end;
        Long extended;
        int extendMinutes;
        boolean byAuction, ended;
        final List<Lot> lots = new ArrayList<>();
    }

    static class Lot {
        String id;
        JsonObject data;
        Auction auction;
        int index, bidCount;
        Long ownEnd, extended;
        JsonObject bid;
        String leader, endStatus;
        final Set<String> watchers = new HashSet<>(), bidders = new HashSet<>();
    }

    static class User {
        String id;
        JsonObject data;
        final Map<String, JsonObject> regs = new LinkedHashMap<>();
        final List<JsonObject> searches = new ArrayList<>();
    }

    final long t0 = System.currentTimeMillis() / 1000 * 1000;
    String base, realtimeUrl;
    Realtime realtime;
    JsonObject branding;
    final Map<String, Auction> auctions = new LinkedHashMap<>();
    final Map<String, Lot> lots = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    int seq = 1;

    /** Reads each data file from dir, or from fallback when dir lacks it. */
    void load(Path dir, Path fallback) throws IOException, ApiError {
        branding = read(dir, fallback, "branding.json");
        JsonObject data = read(dir, fallback, "auctions.json");
        for (JsonElement c : data.getAsJsonArray("categories")) {
            categories.put(str(c.getAsJsonObject(), "id"), c.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("auctions")) {
            Auction a = new Auction();
            a.data = e.getAsJsonObject();
            a.id = str(a.data, "id");
            a.start = t0 + offset(a.data, "start_offset");
            a.end = a.start + offset(a.data, "duration");
            a.byAuction = a.data.has("extend_by_auction") && a.data.get("extend_by_auction").getAsBoolean();
            a.extendMinutes = a.data.has("extend_minutes") ? a.data.get("extend_minutes").getAsInt() : 0;
            JsonObject defaults = a.data.has("lot_defaults") ? a.data.getAsJsonObject("lot_defaults") : new JsonObject();
            for (JsonElement le : a.data.getAsJsonArray("lots")) {
                Lot l = new Lot();
                l.data = le.getAsJsonObject();
                defaults.entrySet().forEach(en -> { if (!l.data.has(en.getKey())) l.data.add(en.getKey(), en.getValue()); });
                l.id = str(l.data, "id");
                l.auction = a;
                l.index = lots.size();
                if (l.data.has("end_offset")) l.ownEnd = t0 + offset(l.data, "end_offset");
                a.lots.add(l);
                lots.put(l.id, l);
            }
            auctions.put(a.id, a);
        }
        List<Object[]> bids = new ArrayList<>();
        for (JsonElement e : read(dir, fallback, "users.json").getAsJsonArray("users")) {
            User u = new User();
            u.data = e.getAsJsonObject();
            u.id = str(u.data, "id");
            for (JsonElement re : u.data.remove("registrations").getAsJsonArray()) {
                JsonObject r = re.getAsJsonObject();
                JsonElement placed = r.remove("bids");
                if (placed != null) placed.getAsJsonArray().forEach(b -> bids.add(new Object[]{u, b.getAsJsonObject()}));
                r.add("bids", new JsonArray());
                r.add("live_bids", new JsonArray());
                u.regs.put(str(r, "auction_id"), r);
            }
            users.put(u.id, u);
        }
        // Bids from the data are history: placed in file order, without the checks or pushes.
        for (Object[] b : bids) {
            Lot l = lots.get(str((JsonObject) b[1], "lot_id"));
            if (l != null) bid((User) b[0], l, str((JsonObject) b[1], "amount"), false);
        }
    }

    static JsonObject read(Path dir, Path fallback, String name) throws IOException {
        Path p = dir.resolve(name);
        if (!Files.exists(p)) p = fallback.resolve(name);
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static long offset(JsonObject o, String key) {
        return o.has(key) ? Duration.parse(str(o, key)).toMillis() : 0;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String date(long millis) {
        return Instant.ofEpochMilli(millis / 1000 * 1000).toString();
    }

    static String fmt(BigDecimal v) {
        v = v.stripTrailingZeros();
        return v.scale() <= 0 ? v.setScale(0).toPlainString() : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal num(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String image(String color, int size) {
        return color == null ? null : base + "/images/" + color + "-" + size + ".png";
    }

    // ---- time

    long auctionEnd(Auction a) {
        return a.extended != null ? Math.max(a.end, a.extended) : a.end;
    }

    long lotEnd(Lot l) {
        return l.extended != null ? l.extended : l.ownEnd != null ? l.ownEnd : auctionEnd(l.auction);
    }

    long realEnd(Auction a) {
        long end = auctionEnd(a);
        for (Lot l : a.lots) end = Math.max(end, lotEnd(l));
        return end;
    }

    String status(Lot l) {
        if (l.endStatus != null) return l.endStatus;
        return System.currentTimeMillis() < l.auction.start ? "upcoming" : "active";
    }

    /** Ends the lots and auctions whose time has passed and pushes their ends. */
    synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Auction a : auctions.values()) {
            if (a.ended) continue;
            boolean open = false;
            for (Lot l : a.lots) {
                if (l.endStatus != null) continue;
                if (now < lotEnd(l)) {
                    open = true;
                    continue;
                }
                l.endStatus = l.bid != null ? "sold" : "unsold";
                if (l.bid != null) setBidStatus(l.leader, l, "won");
                push(obj("type", "auction_lot_end", "row_id", l.id, "sold_price", soldPrice(l),
                        "winning_bid_id", winningBidId(l), "winning_bid", l.bid, "status", l.endStatus), a.id, l.id, null);
            }
            if (!open && now >= auctionEnd(a)) {
                a.ended = true;
                push(obj("type", "auction_end", "row_id", a.id), a.id, null, null);
            }
        }
    }

    String soldPrice(Lot l) {
        return "sold".equals(l.endStatus) ? str(l.bid, "amount") : null;
    }

    String winningBidId(Lot l) {
        return "sold".equals(l.endStatus) ? str(l.bid, "id") : null;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Adds key, value pairs (String, Number, Boolean, JsonElement or null) to o. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    void push(JsonObject message, String auctionId, String lotId, String customerId) {
        if (realtime != null) realtime.push(GSON.toJson(message), auctionId, lotId, customerId);
    }

    // ---- JSON views

    JsonObject brandingJson() {
        JsonObject o = branding.deepCopy();
        o.remove("_comment");
        o.remove("payment_processor");
        o.remove("logo_color");
        o.remove("splash_logo_color");
        o.remove("terms_and_conditions");
        put(o, "logo_url", base + "/branding/logo.png", "splash_logo_url", base + "/branding/splash_logo.png");
        String root = base.substring(0, base.length() - "/api".length());
        return JsonParser.parseString(GSON.toJson(o).replace("${root}", root)).getAsJsonObject();
    }

    JsonObject auctionJson(Auction a) {
        JsonObject o = a.data.deepCopy();
        for (String k : new String[]{"lots", "lot_defaults", "start_offset", "extend_minutes", "live_offset", "cover_color"}) {
            o.remove(k);
        }
        put(o, "detail_url", base + "/auctions/" + a.id, "lot_url", base + "/auctions/" + a.id + "/lots",
                "realtime_server_url", realtimeUrl, "time_start", date(a.start), "effective_end_time", date(realEnd(a)),
                "extended_end_time", a.byAuction ? date(auctionEnd(a)) : null,
                "cover_thumbnail", image(str(a.data, "cover_color"), 480));
        if (a.data.has("live_offset")) o.addProperty("time_start_live_auction", date(t0 + offset(a.data, "live_offset")));
        int sold = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Lot l : a.lots) {
            if ("sold".equals(l.endStatus)) {
                sold++;
                total = total.add(num(soldPrice(l)));
            }
        }
        return put(o, "lot_count", a.lots.size(), "sold_lot_count", sold, "total_sold_value", fmt(total));
    }

    JsonObject lotJson(Lot l, User u, boolean detail) {
        JsonObject o = l.data.deepCopy();
        o.remove("end_offset");
        JsonArray images = new JsonArray();
        if (l.data.has("images")) {
            l.data.getAsJsonArray("images").forEach(c -> images.add(
                    obj("thumbnail_url", image(c.getAsString(), 96), "url", image(c.getAsString(), 480))));
        }
        JsonArray cats = new JsonArray();
        if (l.data.has("categories")) l.data.getAsJsonArray("categories").forEach(c -> cats.add(categoryJson(c.getAsString())));
        String description = str(o, "description");
        put(o, "detail_url", base + "/lots/" + l.id, "watch_url", base + "/lots/" + l.id + "/watch",
                "auction", auctionJson(l.auction), "images", images, "categories", cats,
                "thumbnail_url", images.size() > 0 ? images.get(0).getAsJsonObject().get("thumbnail_url") : null,
                "truncated_description", description == null || description.length() <= 80
                        ? description : description.substring(0, 77) + "...",
                "status", status(l), "sold_price", soldPrice(l), "winning_bid_id", winningBidId(l),
                "time_end", l.ownEnd == null ? null : date(l.ownEnd),
                "extended_end_time", l.extended == null ? null : date(l.extended), "timed_auction_bid", l.bid,
                "live_bid_timed_count", l.bidCount, "is_watched", u != null && l.watchers.contains(u.id));
        if (!o.has("youtube_videos")) o.add("youtube_videos", new JsonArray());
        if (!o.has("highlight")) o.addProperty("highlight", false);
        if (!o.has("bid_group")) o.add("bid_group", JsonNull.INSTANCE);
        for (String k : DETAIL_KEYS.split(" ")) {
            if (!detail) o.remove(k);
            else if (!o.has(k)) o.add(k, k.equals("360_images") ? new JsonArray() : JsonNull.INSTANCE);
        }
        return o;
    }

    JsonObject categoryJson(String id) {
        JsonObject c = categories.get(id).deepCopy();
        int count = 0;
        for (Lot l : lots.values()) {
            if (l.data.has("categories") && l.data.getAsJsonArray("categories").contains(c.get("id"))) count++;
        }
        c.addProperty("lot_count", count);
        return c;
    }

    /** Every category with its lot count, in the data's order. */
    JsonArray categoriesJson() {
        JsonArray all = new JsonArray();
        categories.keySet().forEach(id -> all.add(categoryJson(id)));
        return all;
    }

    /** The lot as the realtime messages carry it. */
    JsonObject rtLot(Lot l) {
        return obj("id", l.id, "auction", obj("id", l.auction.id), "status", status(l),
                "extended_end_time", l.extended == null ? null : date(l.extended), "sold_price", soldPrice(l),
                "winning_bid_id", winningBidId(l), "timed_auction_bid", l.bid, "live_bid_timed_count", l.bidCount);
    }

    JsonObject profile(User u) {
        JsonObject o = u.data.deepCopy();
        o.remove("password");
        JsonArray regs = new JsonArray();
        u.regs.values().forEach(r -> regs.add(registrationJson(r)));
        o.add("registrations", regs);
        return o;
    }

    /** A registration with its auction's either-or groups (lots sharing a bid_group). */
    JsonObject registrationJson(JsonObject r) {
        JsonObject o = r.deepCopy();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Auction a = auctions.get(str(r, "auction_id"));
        if (a != null) {
            for (Lot l : a.lots) {
                String g = str(l.data, "bid_group");
                if (g != null) counts.merge(g, 1, Integer::sum);
            }
        }
        JsonArray groups = new JsonArray();
        counts.forEach((id, n) -> groups.add(obj("id", id, "name", "Group " + id, "lot_count", n)));
        o.add("either_or", obj("groups", groups));
        return o;
    }

    // ---- queries

    JsonObject lotQuery(Auction only, Map<String, String> p, User u, String url, String rawQuery) throws ApiError {
        if ((p.containsKey("is_watched_lot") || p.containsKey("bid_status")) && u == null) throw unauthorized();
        List<Lot> list = new ArrayList<>();
        for (Lot l : only != null ? only.lots : lots.values()) {
            if (matches(l, p, u)) list.add(l);
        }
        Comparator<Lot> order = (x, y) -> 0;
        for (String spec : p.getOrDefault("order_by", "").split(",")) {
            spec = spec.trim();
            if (spec.isEmpty()) continue;
            boolean desc = spec.endsWith(" desc");
            String field = desc ? spec.substring(0, spec.length() - 5).trim() : spec;
            order = order.thenComparing((x, y) -> {
                @SuppressWarnings({"unchecked", "rawtypes"}) Comparable a = sortKey(x, field), b = sortKey(y, field);
                if (a == null || b == null) return a == b ? 0 : a == null ? 1 : -1;
                @SuppressWarnings("unchecked") int r = a.compareTo(b);
                return desc ? -r : r;
            });
        }
        list.sort(order.thenComparingInt(l -> l.index));
        int n = intParam(p, "n", 20);
        if (n < 1) n = 20;
        int start = Math.max(0, intParam(p, "offset", 0));
        if (p.containsKey("go_to_lot")) {
            // The page of size n that holds the lot (n=1: the lot itself).
            for (int i = 0; i < list.size(); i++) {
                if (p.get("go_to_lot").equals(str(list.get(i).data, "lot_number"))) start = i / n * n;
            }
        }
        start = Math.min(start, list.size());
        JsonArray page = new JsonArray();
        for (Lot l : list.subList(start, Math.min(list.size(), start + n))) {
            page.add(fieldset(lotJson(l, u, false), p.get("fieldset")));
        }
        return obj("query_info", obj("total_num_results", list.size(), "page_start_offset", start,
                "next_page_url", start + n < list.size() ? url + "?" + withOffset(rawQuery, start + n) : null), "lots", page);
    }

    static int intParam(Map<String, String> p, String key, int def) throws ApiError {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid_parameter", "Invalid " + key);
        }
    }

    /** The query with its offset set to next (in place, or appended) and no go_to_lot. */
    static String withOffset(String rawQuery, int next) {
        List<String> parts = new ArrayList<>();
        boolean set = false;
        for (String s : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (s.isEmpty() || s.startsWith("go_to_lot=")) continue;
            if (s.startsWith("offset=")) {
                s = "offset=" + next;
                set = true;
            }
            parts.add(s);
        }
        if (!set) parts.add("offset=" + next);
        return String.join("&", parts);
    }

    boolean matches(Lot l, Map<String, String> p, User u) {
        JsonObject d = l.data;
        String v;
        if ((v = p.get("status")) != null && !v.equals(status(l))) return false;
        if ((v = p.get("q")) != null) {
            String text = (str(d, "title") + " " + str(d, "artist_name") + " " + str(d, "description")).toLowerCase(Locale.ROOT);
            for (String word : v.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!text.contains(word)) return false;
            }
        }
        if ((v = p.get("categories")) != null && !v.isEmpty()) {
            boolean any = false;
            for (String id : v.split(",")) {
                any |= d.has("categories") && d.getAsJsonArray("categories").contains(new JsonPrimitive(id.trim()));
            }
            if (!any) return false;
        }
        if ((v = p.get("is_watched_lot")) != null
                && l.watchers.contains(u.id) != (v.equals("always") || v.equals("true"))) return false;
        if ((v = p.get("bid_status")) != null) {
            boolean won = "sold".equals(l.endStatus) && u.id.equals(l.leader);
            if (!l.bidders.contains(u.id)
                    || v.equals("won_only") && !won
                    || v.equals("not_won") && (won || l.endStatus == null)) return false;
        }
        if ((v = p.get("bottle_size")) != null && !v.equalsIgnoreCase(str(d, "bottle_size"))) return false;
        if ((v = p.get("package_type")) != null && !v.equalsIgnoreCase(str(d, "package_type"))) return false;
        if ((v = p.get("mixed_lots")) != null && Boolean.parseBoolean(v) != Boolean.parseBoolean(str(d, "mixed_lot"))) return false;
        if ((v = p.get("single_bottle")) != null && Boolean.parseBoolean(v) != Boolean.parseBoolean(str(d, "single_bottle"))) return false;
        BigDecimal vintage = num(str(d, "vintage"));
        if ("null".equals(p.get("vintage_year_low")) || "null".equals(p.get("vintage_year_high"))) return vintage == null;
        if ((v = p.get("vintage_range_low")) != null && (vintage == null || vintage.compareTo(num(v)) < 0)) return false;
        if ((v = p.get("vintage_range_high")) != null && (vintage == null || vintage.compareTo(num(v)) > 0)) return false;
        return true;
    }

    Comparable<?> sortKey(Lot l, String field) {
        switch (field) {
            case "bid_group":
            case "artist_name": {
                String s = str(l.data, field);
                return s == null ? null : s.toLowerCase(Locale.ROOT);
            }
            case "lot_number":
            case "estimate_low":
            case "estimate_high":
            case "vintage":
                return num(str(l.data, field));
            case "current_bid":
                return l.bid == null ? BigDecimal.ZERO : num(str(l.bid, "amount"));
            case "time_left_active":
                return "active".equals(status(l)) ? lotEnd(l) : Long.MAX_VALUE;
            default: // "created": the order of the data
                return l.index;
        }
    }

    static JsonObject fieldset(JsonObject lot, String fieldset) {
        if (fieldset == null || fieldset.isEmpty()) return lot;
        Set<String> keep = new HashSet<>(List.of("id", "detail_url", "auction", "lot_number"));
        for (String f : fieldset.split(",")) keep.addAll(List.of(FIELDSETS.getOrDefault(f.trim(), "").split(" ")));
        lot.keySet().removeIf(k -> !keep.contains(k));
        return lot;
    }

    // ---- actions

    static ApiError unauthorized() {
        return new ApiError(401, "unauthorized", "Please sign in");
    }

    static <T> T found(Map<String, T> map, String id) throws ApiError {
        T t = map.get(id);
        if (t == null) throw new ApiError(404, "not_found", "Nothing found for " + id);
        return t;
    }

    JsonObject login(String username, String password) throws ApiError {
        for (User u : users.values()) {
            if (str(u.data, "username").equals(username) && str(u.data, "password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                return obj("token", token, "user", profile(u));
            }
        }
        throw new ApiError(401, "invalid_credentials", "Wrong username or password");
    }

    BigDecimal increment(Auction a, BigDecimal current) {
        BigDecimal step = BigDecimal.ONE, floor = null;
        if (a.data.has("bid_table")) {
            for (Map.Entry<String, JsonElement> e : a.data.getAsJsonObject("bid_table").entrySet()) {
                BigDecimal key = num(e.getKey());
                if (key.compareTo(current) <= 0 && (floor == null || key.compareTo(floor) > 0)) {
                    floor = key;
                    step = num(e.getValue().getAsJsonArray().get(0).getAsString());
                }
            }
        }
        return step;
    }

    BigDecimal minimumBid(Lot l) {
        if (l.bid != null) {
            BigDecimal current = num(str(l.bid, "amount"));
            return current.add(increment(l.auction, current));
        }
        BigDecimal start = num(str(l.data, "starting_price"));
        return start != null ? start : increment(l.auction, BigDecimal.ZERO);
    }

    JsonObject bid(User u, Lot l, String amountText, boolean check) throws ApiError {
        BigDecimal amount = num(amountText);
        if (amount == null) throw new ApiError(400, "invalid_amount", "Enter an amount");
        JsonObject reg = u.regs.get(l.auction.id);
        if (check) {
            if (!"active".equals(status(l))) throw new ApiError(400, "lot_closed", "Bidding on this lot is not open");
            String state = reg == null ? null : str(reg, "pending_registration_state");
            if (!"approved".equals(state)) {
                throw new ApiError(400, "not_registered", "declined".equals(state)
                        ? "Your registration to this auction was declined" : "Register to this auction to bid");
            }
            BigDecimal min = minimumBid(l);
            if (amount.compareTo(min) < 0) throw new ApiError(400, "bid_too_low", "The bid must be at least " + fmt(min));
        }
        long now = System.currentTimeMillis();
        String id = String.valueOf(seq++);
        JsonObject entry = obj("id", id, "lot_id", l.id, "auction_id", l.auction.id, "amount", fmt(amount),
                "max_bid", fmt(amount), "percentage_max_bid", null, "group_id", str(l.data, "bid_group"),
                "status", "winning", "created", date(now));
        JsonObject timed = obj("id", id, "amount", fmt(amount), "percentage_amount", null, "customer_id", u.id,
                "bid_count", ++l.bidCount, "created", date(now));
        String previous = l.leader;
        boolean outbid = previous != null && !previous.equals(u.id);
        if (outbid) setBidStatus(previous, l, "outbid");
        l.bid = timed;
        l.leader = u.id;
        l.bidders.add(u.id);
        if (reg != null) {
            JsonArray list = reg.getAsJsonArray("live".equals(str(l.auction.data, "auction_type")) ? "live_bids" : "bids");
            list.asList().removeIf(b -> l.id.equals(str(b.getAsJsonObject(), "lot_id")));
            list.add(entry);
        }
        if (check) {
            extend(l, now);
            JsonObject m = obj("type", "bid", "bid", timed, "auction_lot", rtLot(l));
            push(m, l.auction.id, l.id, null);
            if (outbid) {
                m.addProperty("type", "outbid");
                push(m, l.auction.id, l.id, previous);
            }
        }
        return obj("bid", entry, "timed_auction_bid", timed);
    }

    void setBidStatus(String userId, Lot l, String status) {
        JsonObject reg = users.get(userId).regs.get(l.auction.id);
        if (reg == null) return;
        for (String key : new String[]{"bids", "live_bids"}) {
            for (JsonElement b : reg.getAsJsonArray(key)) {
                if (l.id.equals(str(b.getAsJsonObject(), "lot_id"))) b.getAsJsonObject().addProperty("status", status);
            }
        }
    }

    /** A bid in the last extend_minutes of a lot moves its end (or, with extend_by_auction, the auction's). */
    void extend(Lot l, long now) {
        Auction a = l.auction;
        long window = a.extendMinutes * 60000L;
        if (window <= 0 || lotEnd(l) - now > window) return;
        long end = (now + window + 999) / 1000 * 1000;
        if (a.byAuction) {
            JsonArray moved = new JsonArray();
            for (Lot x : a.lots) {
                if (x.endStatus == null && lotEnd(x) < end) {
                    x.extended = end;
                    moved.add(rtLot(x));
                }
            }
            a.extended = Math.max(auctionEnd(a), end);
            push(obj("type", "auction_lot_group_extended_end_time", "lots", moved), a.id, null, null);
        } else {
            l.extended = end;
            JsonArray items = new JsonArray();
            items.add(obj("row_id", l.id, "status", status(l), "extended_end_time", date(end),
                    "timed_auction_bid", l.bid, "sold_price", soldPrice(l)));
            push(obj("type", "auction_particular_lot_extended_end_time", "auction_lots", items), a.id, l.id, null);
        }
    }

    JsonObject register(User u, Auction a) {
        JsonObject r = u.regs.get(a.id);
        if (r == null) {
            r = obj("auction_id", a.id, "pending_registration_state", "approved", "max_spendable", null,
                    "bids", new JsonArray(), "live_bids", new JsonArray());
            u.regs.put(a.id, r);
        }
        return registrationJson(r);
    }

    JsonObject setMaxSpendable(User u, Auction a, JsonElement value) throws ApiError {
        JsonObject r = u.regs.get(a.id);
        if (r == null) throw new ApiError(400, "not_registered", "Register to this auction first");
        BigDecimal amount = value == null || value.isJsonNull() ? null : num(value.getAsString());
        if (amount == null) throw new ApiError(400, "invalid_amount", "Enter an amount");
        r.addProperty("max_spendable", fmt(amount));
        return registrationJson(r);
    }

    JsonObject saveSearch(User u, JsonObject body) {
        JsonObject s = obj("id", String.valueOf(seq++), "name", str(body, "name"),
                "search_terms", str(body, "search_terms"), "period", body.has("period") ? str(body, "period") : "P7D");
        u.searches.add(s);
        return s;
    }

    /** The live room: open for a live or timed-then-live auction to users approved for it. */
    synchronized JsonObject joinRoom(String auctionId, String customerId) {
        Auction a = auctions.get(auctionId);
        User u = customerId == null ? null : users.get(customerId);
        JsonObject reg = u == null || a == null ? null : u.regs.get(a.id);
        String state = reg == null ? null : str(reg, "pending_registration_state");
        String type = a == null ? null : str(a.data, "auction_type");
        String error = a == null || a.ended || !("live".equals(type) || "timed_then_live".equals(type)) ? "not_live"
                : "declined".equals(state) ? "declined" : !"approved".equals(state) ? "not_registered" : null;
        return error == null ? obj("type", "join_room_response", "auction_id", a.id)
                : obj("type", "join_room_error", "code", error, "message", ROOM_ERRORS.get(error));
    }

    static final Map<String, String> ROOM_ERRORS = Map.of(
            "not_live", "This auction has no live room open now",
            "declined", "Your registration to this auction was declined",
            "not_registered", "Register to this auction to join its live room");

    // ---- the tenant's web pages, plain HTML

    String termsPage() {
        StringBuilder body = new StringBuilder();
        branding.getAsJsonArray("terms_and_conditions").forEach(p -> body.append("<p>").append(escape(p.getAsString())).append("</p>"));
        return html("Terms and conditions", body.toString());
    }

    /** Every saved search the server holds (the pages have no sign-in), from the app's save requests. */
    String savedSearchesPage() {
        StringBuilder items = new StringBuilder();
        for (User u : users.values()) {
            for (JsonObject s : u.searches) {
                items.append("<li>").append(escape(str(s, "name"))).append(": ").append(escape(str(s, "search_terms")))
                        .append(" (").append(escape(str(u.data, "username"))).append(", ").append(escape(str(s, "period")))
                        .append(")</li>");
            }
        }
        return html("Saved searches", items.length() == 0 ? "<p>No saved searches yet.</p>" : "<ul>" + items + "</ul>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
