/*
 * Splits a URL into its path and an ordered map of parameters, lets the setters overwrite entries,
 * and joins everything back together in build. Values passed to setters are URL-encoded once on
 * entry, while values parsed from the input URL are kept as they stand, so build writes both
 * without encoding again. The map is a LinkedHashMap, so parameters come out in first-insertion
 * order, and a replaced parameter keeps its original slot.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds lot query parameters to a URL. The parameters already in the URL are kept; a setter
 * replaces its own parameter, and orderBy calls after the first append to order_by.
 */
public class AuctionsApiUrlParamBuilder {

    /**
     * Everything before the first '?', or the whole URL when it has none.
     */
    private final String mBaseUrl;
    // name -> URL-encoded value
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /**
     * Counts only orderBy calls on this builder, so an order_by parsed from the input URL is
     * overwritten, not extended, by the first orderBy.
     */
    private boolean mOrderBySet;

    public AuctionsApiUrlParamBuilder(String baseUrl) {
        int query = baseUrl.indexOf('?');
        mBaseUrl = query < 0 ? baseUrl : baseUrl.substring(0, query);
        // A URL that ends in a bare '?' splits into one empty pair, which is skipped, so build
        // drops the '?' entirely.
        if (query >= 0) {
            // Example: "/lots?q=red&&n=10&q=blue" keeps q=blue and n=10 in that order, because the
            // empty pair is skipped and the second q overwrites the first in place; a pair without
            // '=' is kept with an empty value and rebuilt as "name=".
            for (String pair : baseUrl.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    mParams.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
        }
    }

    public static String getValue(OrderByField field) {
        switch (field) {
            case BID_GROUP: return "bid_group";
            case LOT_NUMBER: return "lot_number";
            case ARTIST_NAME: return "artist_name";
            case ESTIMATE_LOW: return "estimate_low";
            case ESTIMATE_HIGH: return "estimate_high";
            case TIME_LEFT_ACTIVE: return "time_left_active";
            case VINTAGE: return "vintage";
            case CREATED: return "created";
            // CURRENT_BID has no case of its own and reaches this default.
            default: return "current_bid";
        }
    }

    private static String encode(String value) {
        try {
            // Uses form encoding, so a space becomes "+" and a comma "%2C"; every Java platform
            // must support UTF-8, so the catch only wraps the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private AuctionsApiUrlParamBuilder set(String name, String value) {
        mParams.put(name, encode(value));
        return this;
    }

    // Items are encoded one by one and joined with commas.
    private AuctionsApiUrlParamBuilder setList(String name, List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            // Commas between items stay literal while commas inside an item are encoded, so the
            // list can be split on them; an empty list stores an empty value.
            joined.append(joined.length() > 0 ? "," : "").append(encode(value));
        }
        mParams.put(name, joined.toString());
        return this;
    }

    public AuctionsApiUrlParamBuilder orderBy(OrderByField field, OrderValue order) {
        // Example: orderBy(ESTIMATE_LOW, DESC) followed by orderBy(LOT_NUMBER, ASC) yields
        // order_by=estimate_low+desc,lot_number, because ASC adds no suffix.
        String value = encode(getValue(field) + (order == OrderValue.DESC ? " desc" : ""));
        mParams.put("order_by", mOrderBySet ? mParams.get("order_by") + "," + value : value);
        mOrderBySet = true;
        return this;
    }

    public AuctionsApiUrlParamBuilder setOffset(int offset) {
        // There is no range check, so a negative offset is written as it is, for example "-1".
        return set("offset", String.valueOf(offset));
    }

    public AuctionsApiUrlParamBuilder setPageSize(int pageSize) {
        return set("n", String.valueOf(pageSize));
    }

    public AuctionsApiUrlParamBuilder goToLot(String lotNumber) {
        return set("go_to_lot", lotNumber);
    }

    /**
     * A null list leaves the fieldset as it is (all fields when absent).
     */
    public AuctionsApiUrlParamBuilder setFieldset(List<Fieldset> fieldsets) {
        if (fieldsets == null) {
            return this;
        }
        List<String> values = new ArrayList<>();
        for (Fieldset fieldset : fieldsets) {
            // Each Fieldset's toString becomes its value on the wire.
            values.add(fieldset.toString());
        }
        return setList("fieldset", values);
    }

    // ALWAYS_TRUE, the only value, is written "always".
    public AuctionsApiUrlParamBuilder setWatched(BooleanQueryValue value) {
        return set("is_watched_lot", "always");
    }

    public AuctionsApiUrlParamBuilder setAllLots() {
        // setAllLots, setWonOnly and setLostOnly all share bid_status, so the last one called
        // wins.
        return set("bid_status", "all");
    }

    public AuctionsApiUrlParamBuilder setWonOnly() {
        return set("bid_status", "won_only");
    }

    public AuctionsApiUrlParamBuilder setLostOnly() {
        return set("bid_status", "not_won");
    }

    public AuctionsApiUrlParamBuilder setStatus(StatusField status) {
        // Locale.US keeps the lower-casing independent of the device locale, so ACTIVE always
        // becomes "active", even under a Turkish locale.
        return set("status", status.name().toLowerCase(Locale.US));
    }

    /**
     * A null or empty list sets no category filter.
     */
    public AuctionsApiUrlParamBuilder setCategories(List<CategorySummaryEntry> categories) {
        if (categories == null || categories.isEmpty()) {
            return this;
        }
        List<String> ids = new ArrayList<>();
        for (CategorySummaryEntry category : categories) {
            // Only the ids are sent; for example, categories with ids 3 and 5 give categories=3,5.
            ids.add(category.getId());
        }
        return setList("categories", ids);
    }

    public AuctionsApiUrlParamBuilder setBottleSize(String bottleSize) {
        return set("bottle_size", bottleSize);
    }

    public AuctionsApiUrlParamBuilder setMixedLots() {
        return set("mixed_lots", "true");
    }

    public AuctionsApiUrlParamBuilder setPackageType() {
        return set("package_type", "cardboard");
    }

    public AuctionsApiUrlParamBuilder setSingleBottleLots() {
        return set("single_bottle", "true");
    }

    public AuctionsApiUrlParamBuilder setVintageRangeLow(String year) {
        return set("vintage_range_low", year);
    }

    public AuctionsApiUrlParamBuilder setVintageRangeHigh(String year) {
        return set("vintage_range_high", year);
    }

    public AuctionsApiUrlParamBuilder setVintageYearLow(String year) {
        return set("vintage_year_low", year);
    }

    public AuctionsApiUrlParamBuilder setVintageYearHigh(String year) {
        return set("vintage_year_high", year);
    }

    public String build() {
        // Example: base "/lots" with offset 20 and then n 10 builds "/lots?offset=20&n=10".
        StringBuilder url = new StringBuilder(mBaseUrl);
        char separator = '?';
        // The first parameter gets '?' and every later one '&'; with no parameters the bare base
        // URL is returned.
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = '&';
        }
        return url.toString();
    }
}
