/*
 * Holds one auction's summary data as raw strings and JSON elements, and works out times, states
 * and prices from them each time they are asked for. writeToParcel writes the fields after the
 * superclass's fields in a fixed order, and the Parcel constructor reads them back in that same
 * order, so the two must always change together. The time getters parse the stored strings with
 * ServerDateFormat on every call and combine the start time, the duration and the optional
 * extended end time. State checks such as isAuctionClosed and isUpcoming compare those results
 * with the current clock. The bid table and the default buyers premium stay as JSON and become
 * Gson-built maps only on demand.
 */
package com.fentazo.auctions.svc.node;

import static com.fentazo.auctions.util.LogUtil.LOGD;
import static com.fentazo.auctions.util.LogUtil.LOGW;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.Metal;
import com.fentazo.auctions.util.DurationUtils;
import com.fentazo.auctions.util.ServerDateFormat;
import com.fentazo.auctions.util.TenantBuildRules;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AuctionSummaryEntry extends ItemEntry implements Parcelable {
    
    private static final String TAG = AuctionSummaryEntry.class.getSimpleName();
    
    // What the publication_status field can have.
    protected static final String PUB_STATUS_NONE = "none";
    protected static final String PUB_STATUS_CALENDAR_ONLY = "calendar_only";
    protected static final String PUB_STATUS_HEADER_ONLY = "header_only";
    protected static final String PUB_STATUS_FULL = "full";
    
    protected String time_start;
    protected String duration;
    protected String effective_end_time;
    protected String auction_code;
    protected String auction_type;
    protected String title;
    protected String cover_thumbnail;
    protected String location_name;
    protected String location_description;
    protected int lot_count;
    protected int sold_lot_count;
    protected String total_sold_value;
    protected String truncated_description;
    protected String viewing_information;
    protected String lot_url;
    protected String publication_status;
    protected String realtime_server_url;
    protected String currency_code;
    /**
     * Kept as JSON; getBidTableAsMap reads it as string keys mapped to lists of strings, and only
     * a JsonObject survives a parcel round trip.
     */
    protected JsonElement bid_table;
    protected String timezone;
    /**
     * Read by getDefaultBuyersPremiumAsMap as threshold strings mapped to rate strings, which
     * getPremiumBidValueFromPrice parses as BigDecimal.
     */
    protected JsonElement default_buyers_premium;
    /**
     * Parsed as a BigDecimal and added to the price as the lowest allowed premium once a premium
     * threshold has been chosen.
     */
    protected String minimum_buyers_premium;
    protected String time_start_live_auction;
    protected String time_start_proxy_bidding;
    protected String contact_notes;
    protected String contact_condition_report_email;
    protected boolean percentage_bidding;
    protected List<Metal> auction_spot_prices;
    protected String extended_end_time;
    protected boolean extend_by_auction;

    /**
     * Not written to the parcel, so it is null on an object rebuilt from a Parcel until
     * setRegistrationEntry is called again.
     */
    protected RegistrationEntry _registrationEntry;

    public AuctionSummaryEntry() {

    }

    @SuppressWarnings("unchecked")
    @SuppressLint("ParcelClassLoader")
    public AuctionSummaryEntry(Parcel in) {

        // Superclass fields come first, as in writeToParcel, and each read below must sit at the
        // same position as its matching write.
        super(in);

        time_start = in.readString();
        duration = in.readString();
        effective_end_time = in.readString();
        auction_code = in.readString();
        auction_type = in.readString();
        title = in.readString();
        cover_thumbnail = in.readString();
        location_name = in.readString();
        location_description = in.readString();
        lot_count = in.readInt();
        sold_lot_count = in.readInt();
        total_sold_value = in.readString();
        truncated_description = in.readString();
        viewing_information = in.readString();
        lot_url = in.readString();
        publication_status = in.readString();
        realtime_server_url = in.readString();
        currency_code = in.readString();

        // This slot uses readValue because writeToParcel uses writeValue here, which can carry
        // null; a parsed value that is not a JsonObject leaves bid_table null.
        String bidTableString = (String) in.readValue(AuctionSummaryEntry.class.getClassLoader());
        if (bidTableString != null) {
            JsonElement object = new JsonParser().parse(bidTableString);
            if (object != null && object instanceof JsonObject) {
                bid_table = object;
            }
        }

        timezone = in.readString();

        String default_buyers_premium_object = in.readString();
        // A JsonNull premium is written as the text "null" by writeToParcel, so that text is
        // treated as absent rather than parsed.
        if (default_buyers_premium_object != null && !"null".equals(default_buyers_premium_object)) {
            JsonElement object = new JsonParser().parse(default_buyers_premium_object);
            if (object != null && object instanceof JsonObject) {
                Gson gson = new Gson();
                default_buyers_premium = gson.fromJson(default_buyers_premium_object, JsonObject.class);
            }
        }

        minimum_buyers_premium = in.readString();
        time_start_live_auction = in.readString();
        time_start_proxy_bidding = in.readString();
        contact_notes = in.readString();
        contact_condition_report_email = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, mirroring writeToParcel.
        percentage_bidding = in.readByte() == 1;
        auction_spot_prices = new ArrayList<>();
        // The list is created first because readList fills an existing list; Metal's class loader
        // is used to restore its elements.
        in.readList(auction_spot_prices, Metal.class.getClassLoader());
        extend_by_auction = in.readByte() == 1;
        extended_end_time = in.readString();
    }

    public static final Parcelable.Creator<AuctionSummaryEntry> CREATOR = new Parcelable.Creator<AuctionSummaryEntry>() {
        @Override
        public AuctionSummaryEntry createFromParcel(Parcel in) {
            return new AuctionSummaryEntry(in);
        }

        @Override
        public AuctionSummaryEntry[] newArray(int size) {
            return new AuctionSummaryEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(time_start);
        dest.writeString(duration);
        dest.writeString(effective_end_time);
        dest.writeString(auction_code);
        dest.writeString(auction_type);
        dest.writeString(title);
        dest.writeString(cover_thumbnail);
        dest.writeString(location_name);
        dest.writeString(location_description);
        dest.writeInt(lot_count);
        dest.writeInt(sold_lot_count);
        dest.writeString(total_sold_value);
        dest.writeString(truncated_description);
        dest.writeString(viewing_information);
        dest.writeString(lot_url);
        dest.writeString(publication_status);
        dest.writeString(realtime_server_url);
        dest.writeString(currency_code);
        // The bid table is written as JSON text
        if (bid_table != null && bid_table instanceof JsonObject) {
            dest.writeValue(bid_table.toString());
        } else {
            dest.writeValue(null);
        }

        dest.writeString(timezone);
        dest.writeString(default_buyers_premium != null ? default_buyers_premium.toString() : null);
        dest.writeString(minimum_buyers_premium);
        dest.writeString(time_start_live_auction);
        dest.writeString(time_start_proxy_bidding);
        dest.writeString(contact_notes);
        dest.writeString(contact_condition_report_email);
        dest.writeByte((byte)(percentage_bidding ? 1 : 0));
        dest.writeList(auction_spot_prices);
        dest.writeByte((byte)(extend_by_auction ? 1 : 0));
        dest.writeString(extended_end_time);
    }
    

    // Getters with maybe logic to be applied on the value

    public Date getStartTime() {
        // time_start is parsed again on every call, so each getter built on this one pays for a
        // fresh parse.
        Date startTime = new ServerDateFormat().parse(time_start);
        LOGD(TAG, "getStartTime(): "+startTime.toString());
        return startTime;
    }
    
    public String getStartTimeString() {
        return time_start;
    }
 
    public Date getEndTime() {
        // End time is start time plus duration
        Date endTime = new Date(getStartTime().getTime()+getDurationInMillis());
        // When extend_by_auction is set, the extended end time replaces start plus duration;
        // getExtendedEndTime itself falls back to start plus duration if no extended time is
        // stored.
        if (isExtendByAuction()) {
            endTime = getExtendedEndTime();
        }
        LOGD(TAG, "getEndTime(): "+endTime.toString());
        return endTime;
    }
    
    public long getDurationInMillis() {
        long durationMillis = 0;
        try {
            // Any failure to parse duration gives 0 ms, so the end-time checks then treat the
            // auction as ending at its start time.
            durationMillis = DurationUtils.getDurationInMillis(duration);
        } catch (Exception e) {
            LOGW(TAG, "Failed to parse duration field");
        }
        LOGD(TAG, "getDurationInMillis(): "+durationMillis);
        return durationMillis;
    }
    
    public String getDuration() {
        return duration;
    }
  
    public long getTimeLeftInMillis() {
        long endTime = getStartTime().getTime()+getDurationInMillis();

        // Unlike getEndTime, the extended end time is used here only when the tenant build rules
        // also enable it for the header.
        if (isExtendByAuction() && TenantBuildRules.getInstance().isUsingExtendedEndTimeInHeader()) {
            endTime = getExtendedEndTime().getTime();
        }
    
        // Clamped at zero, e.g. an end time 5,000 ms in the past gives 0, not -5,000.
        return Math.max(0, endTime-new Date().getTime());
    }
    
    public boolean isUpcoming() {
        Date startTime = getStartTime();
        Date endTime = new Date(getStartTime().getTime()+getDurationInMillis());
        Date now = new Date();
        
        // True before the start, or strictly between the start and start plus duration; the
        // extended end time is not considered, and an instant exactly at the start or at the end
        // gives false.
        return startTime.after(now) || (now.after(startTime) && now.before(endTime));
    }
    
    
    public String getAuctionCode() {
        return auction_code;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverThumbnailUrl() {
        return cover_thumbnail;
    }
 
    public String getLocationName() {
        return location_name;
    }
 
    public String getLocationDescription() {
        return location_description;
    }
 
    public int getLotCount() {
        return lot_count;
    }
    
    public int getSoldLotCount() {
        return sold_lot_count;
    }
    
    public CurrencyValue getTotalSoldValue() {
        return new CurrencyValue(total_sold_value, currency_code);
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }
    
    public String getViewingInformation() {
        return viewing_information;
    }
    
    public String getLotUrl() {
        return lot_url;
    }
    
    public String getPublicationStatus() {
        return publication_status;
    }

    public boolean isCalendarOnly() {
        // Only the exact "calendar_only" status matches; a null status gives false.
        return PUB_STATUS_CALENDAR_ONLY.equals(publication_status);
    }
    
    public String getRealtimeServerUrl() {
        return realtime_server_url;        
    }
    
    public RegistrationEntry get_registrationEntry() {
        return _registrationEntry;
    }
    
    public void setRegistrationEntry(RegistrationEntry registrationEntry) {
        _registrationEntry = registrationEntry;
    }

    public String getCurrencyCode() {
        return this.currency_code;
    }
    
    public boolean isTimedAuction() {
        boolean isTimedAuction = "timed".equals(auction_type);
        LOGD(TAG, "isTimedAuction(): "+isTimedAuction);
        return isTimedAuction;
    }

    public boolean isTimedThenLiveAuction() {
        boolean isTimedThenLiveAuction = "timed_then_live".equals(auction_type);
        LOGD(TAG, "isTimedThenLiveAuction(): "+isTimedThenLiveAuction);
        return isTimedThenLiveAuction;
    }
    
    public boolean isLiveAuction() {
        return "live".equals(auction_type);
    }
    
    public boolean isStarted() {
        Date now = new Date();
        // Only the start time is checked, so an auction that has already closed also counts as
        // started.
        return getStartTime().before(now);
    }
    
    public BidTableEntry[] getBidTable() {
        
        // The map is null when bid_table is absent or a JsonNull, and this method then returns
        // null as well.
        Map<String, List<String>> bidTableMap = getBidTableAsMap();
        if (bidTableMap == null) {
            return null;
        }
        
        BidTableEntry[] bidTables = new BidTableEntry[bidTableMap.size()];
        
        int i=0;
        for (Map.Entry<String, List<String>> entry : bidTableMap.entrySet()) {
            // Each map key and its list become one BidTableEntry, in the map's iteration order.
            bidTables[i++] = new BidTableEntry(entry.getKey(), entry.getValue());
        }
        
        return bidTables;
    }

    public boolean isAuctionClosed() {
        Date now = new Date();
        // Goes through getEndTime, so an extended end time counts whenever extend_by_auction is
        // set.
        boolean auctionEnded = getEndTime().before(now);
        LOGD(TAG, "isAuctionClosed(): "+auctionEnded);
        return auctionEnded;
    }
    
    public boolean isTheSameDay() {
        
        Calendar calendarStartTime = Calendar.getInstance();
        calendarStartTime.setTime(getStartTime());
        
        Calendar calendarEndTime = Calendar.getInstance();
        // The end here is start plus duration, ignoring any extension, in the default time zone of
        // Calendar.getInstance().
        calendarEndTime.setTimeInMillis(getStartTime().getTime()+getDurationInMillis());
        
        // Only the day of the year is compared, e.g. a 23:00 start with a 2 h duration ends on the
        // next day and gives false.
        return calendarStartTime.get(Calendar.DAY_OF_YEAR) == calendarEndTime.get(Calendar.DAY_OF_YEAR);
    }
    
    
    private Map<String, List<String>> getBidTableAsMap() {
        if (bid_table != null && !(bid_table instanceof JsonNull)) {
            Gson gson = new Gson();
            Type type =
                    new TypeToken<Map<String, List<String>>>() { }.getType();
            // The JsonElement goes through its text form so that Gson can bind it to the typed
            // map.
            return gson.fromJson(bid_table.toString(), type);
        }
        return null;
    }
    
    private Map<String, String> getDefaultBuyersPremiumAsMap() {
        if (default_buyers_premium == null)
            return null;
        Gson gson = new Gson();
        Type type =
                new TypeToken<Map<String, String>>() { }.getType();
        // Values stay strings here; getPremiumBidValueFromPrice turns them into numbers.
        return gson.fromJson(default_buyers_premium.toString(), type);
    }
    
    public String getTimezone() {
        return timezone;
    }

    
    public String getProxyBiddingStartTimeString() {
        return time_start_proxy_bidding;
    }
    
    /** Will return null if the value is not set. */
    public Date getProxyBiddingStartTime() {
        if (time_start_proxy_bidding == null) {
            return null;
        }
        return new ServerDateFormat().parse(time_start_proxy_bidding);
    }
    
    public boolean isProxyBiddingAvailable() {
        // The null test short-circuits, so the null returned by getProxyBiddingStartTime for a
        // missing value is never dereferenced.
        return time_start_proxy_bidding != null && getProxyBiddingStartTime().before(new Date());        
    }

    public Date getLiveAuctionStartTime() {
        if (time_start_live_auction == null) {
            return null;
        }
        return new ServerDateFormat().parse(time_start_live_auction);                
    }
    
    /**
     * Returns the price plus buyers premium: the rate of the highest threshold below the price is
     * applied, but the result is never less than price plus the minimum premium. With no premium
     * map, or no threshold below the price, the input string comes back unchanged. Example: map
     * {"0":"0.2","1000":"0.15"}, minimum "5", price "500": threshold "0" applies, 0.2 × 500 = 100
     * gives 600 against 505, so "600.0" is returned.
     */
    public String getPremiumBidValueFromPrice(String price) {
        Map<String, String> default_buyers_premium_map = getDefaultBuyersPremiumAsMap();
        if(default_buyers_premium_map == null || default_buyers_premium_map.size() == 0)
        {
            return price;
        }
        // The maths is done in float after BigDecimal parsing, and String.valueOf(float) formats
        // the result, so whole numbers come back with ".0".
        float priceFloat = new BigDecimal(price).floatValue();
        String premiumThreshold = null;
        // Keys are walked in numeric order, and the last key whose numeric value is below the price
        // wins.
        SortedSet<String> keys = new TreeSet<String>((a, b) -> new BigDecimal(a).compareTo(new BigDecimal(b)));
        keys.addAll(default_buyers_premium_map.keySet());
        for (String key : keys) {
            float threshold = new BigDecimal(key).floatValue();
            // The comparison is strict, so a threshold equal to the price is not chosen.
            if(threshold < priceFloat)
                premiumThreshold = key;
        }
        if(premiumThreshold == null)
        {
            return price;
        }

        float premiumRate = new BigDecimal(default_buyers_premium_map.get(premiumThreshold)).floatValue();
        float minimumPremium = new BigDecimal(minimum_buyers_premium).floatValue();
        float ratePremium = premiumRate * priceFloat;
        float priceWithRate = ratePremium + priceFloat;
        float priceWithMinimum = minimumPremium + priceFloat;
        return String.valueOf(Math.max(priceWithMinimum, priceWithRate));
    }
    
    public String getContactNotes() {
        return contact_notes;
    }
    
    public String getContactConditionReportEmail() {
        return contact_condition_report_email;
    }
    
    public boolean isPercentageBidding() {
        return percentage_bidding;
    }
    
    public List<Metal> getSpotPrices() {
        return auction_spot_prices;
    }

    public boolean hasSpotPrices() {
        // A null list and an empty list both give false.
        return auction_spot_prices != null && !auction_spot_prices.isEmpty();
    }
    
    public boolean isExtendByAuction() {
        return extend_by_auction;
    }
    
    public void setExtendByAuction(boolean value) {
        extend_by_auction = value;
    }
    
    public void setExtendedEndTime(String value) {
        extended_end_time = value;
    }

    public String getExtendedEndTimeString() { return extended_end_time; }
    
    /** Will return the extended end time or start-time + duration if not present. */
    public Date getExtendedEndTime() {
        if (extended_end_time == null) {
            return new Date(getStartTime().getTime()+getDurationInMillis());
        }
        Date extendedEndTime = new ServerDateFormat().parse(extended_end_time);
        LOGD(TAG, "getExtendedEndTime(): "+extendedEndTime.toString());
        return extendedEndTime;
    }

    /**
     * @return Effective end time if set or null
     */
    public Date getEffectiveEndTime() {
        if (effective_end_time == null) {
            return null;
        }
        return new ServerDateFormat().parse(effective_end_time);
    }

    public boolean isEffectiveEndTimePassed() {
        Date effectiveEndTime = getEffectiveEndTime();
        // Without an effective end time the answer is false.
        if (effectiveEndTime == null)
            return false;

        return effectiveEndTime.before(new Date());
    }
}
