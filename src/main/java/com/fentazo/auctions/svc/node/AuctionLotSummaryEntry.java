/*
 * Holds one lot as read from the server together with its auction, plus bid_entry and bid_value,
 * and derives from them the lot's display identity, starting price, bidding state and remaining
 * time. It travels as a Parcelable: writeToParcel writes the ItemEntry part first, then its own
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two lists must change together. The embedded auction supplies currency, auction type and the
 * fallback end time.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.List;

/**
 * A lot as listed in a lot query, with its auction embedded. The Parcel constructor reads what
 * writeToParcel writes, in the same order, after the ItemEntry fields. youtube_videos is parcelled
 * by AuctionLotDetailEntry only.
 */
public class AuctionLotSummaryEntry extends ItemEntry implements Parcelable {

    /**
     * Compared with equals against status, so a value in another case such as "Active" does not
     * count as active.
     */
    public static final String STATUS_ACTIVE = "active";

    protected AuctionSummaryEntry auction;
    protected String lot_number;
    protected String title;
    protected String artist_name;
    protected String production_date;
    protected String description;
    protected String truncated_description;
    protected String condition;
    protected String designation;
    protected String watch_url;
    protected List<YoutubeVideoEntry> youtube_videos;
    protected String thumbnail_url;
    /**
     * Parcelled with writeTypedArray and rebuilt through LotImageRecord.CREATOR; a null array
     * comes back as null.
     */
    protected LotImageRecord[] images;
    protected String estimate_low;
    protected String estimate_high;
    protected String starting_price;
    protected String status;
    protected String sold_price;
    protected String winning_bid_id;
    protected String time_end;
    protected String extended_end_time;
    protected TimedAuctionBidEntry timed_auction_bid;
    /**
     * Parcelled as an int; it has no null state and defaults to 0.
     */
    protected int live_bid_timed_count;
    protected boolean is_watched;
    protected boolean highlight;
    // The signed-in user's bid on this lot and the amount last placed; set by the app.
    protected BidEntry bid_entry;
    protected String bid_value;

    public AuctionLotSummaryEntry() {
    }

    protected AuctionLotSummaryEntry(Parcel in) {
        // Reads the ItemEntry fields first, matching super.writeToParcel; skipping or reordering
        // this shifts every later read.
        super(in);
        // Nested parcelables are rebuilt with their class's loader; each readParcelable here pairs
        // with a writeParcelable at the same position in writeToParcel.
        auction = in.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        lot_number = in.readString();
        title = in.readString();
        artist_name = in.readString();
        production_date = in.readString();
        description = in.readString();
        truncated_description = in.readString();
        condition = in.readString();
        designation = in.readString();
        watch_url = in.readString();
        thumbnail_url = in.readString();
        images = in.createTypedArray(LotImageRecord.CREATOR);
        estimate_low = in.readString();
        estimate_high = in.readString();
        starting_price = in.readString();
        status = in.readString();
        sold_price = in.readString();
        winning_bid_id = in.readString();
        time_end = in.readString();
        extended_end_time = in.readString();
        timed_auction_bid = in.readParcelable(TimedAuctionBidEntry.class.getClassLoader());
        live_bid_timed_count = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching the writeByte
        // calls.
        is_watched = in.readByte() == 1;
        highlight = in.readByte() == 1;
        bid_entry = in.readParcelable(BidEntry.class.getClassLoader());
        bid_value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(auction, flags);
        dest.writeString(lot_number);
        dest.writeString(title);
        dest.writeString(artist_name);
        dest.writeString(production_date);
        dest.writeString(description);
        dest.writeString(truncated_description);
        dest.writeString(condition);
        dest.writeString(designation);
        dest.writeString(watch_url);
        dest.writeString(thumbnail_url);
        dest.writeTypedArray(images, flags);
        dest.writeString(estimate_low);
        dest.writeString(estimate_high);
        dest.writeString(starting_price);
        dest.writeString(status);
        dest.writeString(sold_price);
        dest.writeString(winning_bid_id);
        dest.writeString(time_end);
        dest.writeString(extended_end_time);
        dest.writeParcelable(timed_auction_bid, flags);
        dest.writeInt(live_bid_timed_count);
        dest.writeByte((byte) (is_watched ? 1 : 0));
        dest.writeByte((byte) (highlight ? 1 : 0));
        dest.writeParcelable(bid_entry, flags);
        dest.writeString(bid_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds lots and arrays of lots from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AuctionLotSummaryEntry> CREATOR = new Parcelable.Creator<AuctionLotSummaryEntry>() {
        @Override
        public AuctionLotSummaryEntry createFromParcel(Parcel in) {
            return new AuctionLotSummaryEntry(in);
        }

        @Override
        public AuctionLotSummaryEntry[] newArray(int size) {
            return new AuctionLotSummaryEntry[size];
        }
    };

    public AuctionSummaryEntry getAuction() {
        return auction;
    }

    public String getLotNumber() {
        return lot_number;
    }

    /** The lot number shown in lists; the id when the lot has no number. */
    public String getLotIdentity() {
        // Falls back when lot_number is null or empty: lot_number "12A" gives "12A", while ""
        // gives the ItemEntry id.
        return TextUtils.isEmpty(lot_number) ? id : lot_number;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artist_name;
    }

    public String getProductionDateString() {
        return production_date;
    }

    public String getCondition() {
        return condition;
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }

    public String getWatchUrl() {
        return watch_url;
    }

    public String getDesignation() {
        return designation;
    }

    public List<YoutubeVideoEntry> getYoutubeVideos() {
        return youtube_videos;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public LotImageRecord[] getImages() {
        return images;
    }

    public String getEstimateLow() {
        return estimate_low;
    }

    public String getEstimateHigh() {
        return estimate_high;
    }

    /** Null when the lot has no starting price. */
    public CurrencyValue getStartingPrice() {
        // The currency comes from the embedded auction; with no auction the value is built with a
        // null currency code. E.g. starting_price "100" in an auction with code "USD" gives
        // CurrencyValue("100", "USD").
        return TextUtils.isEmpty(starting_price) ? null : new CurrencyValue(starting_price, getCurrencyCode());
    }

    public String getStatus() {
        return status;
    }

    /**
     * One of nine setters, so status, sold price, winning bid id, extended end time, timed bid,
     * live count, bid entry, bid value and the watched flag are the fields that can change after
     * loading.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isActive() {
        return STATUS_ACTIVE.equals(status);
    }

    /** Bids are taken while the lot is active or upcoming, not once sold or unsold. */
    public boolean isBiddingAvailable() {
        // Any other status, including null, returns false.
        return isActive() || "upcoming".equals(status);
    }

    /** An active lot of a live or timed-then-live auction that has started. */
    public boolean isLive() {
        // Requires an embedded auction: a lot with auction null is never live, whatever its
        // status.
        return isActive() && auction != null && !auction.isTimedAuction() && auction.isStarted();
    }

    public String getSoldPriceValue() {
        return sold_price;
    }

    public void setSoldPrice(String soldPrice) {
        sold_price = soldPrice;
    }

    public String getWinningBidId() {
        return winning_bid_id;
    }

    public void setWinning_bid_id(String winningBidId) {
        winning_bid_id = winningBidId;
    }

    public String getExtendedEndTimeString() {
        return extended_end_time;
    }

    public void setExtendedEndTime(String extendedEndTime) {
        extended_end_time = extendedEndTime;
    }

    public boolean hasExtendedTime() {
        // An empty string counts as no extension, the same as null.
        return !TextUtils.isEmpty(extended_end_time);
    }

    /**
     * Time to the lot's end: the extended end time, else the lot's own end, else the auction's
     * end. Never negative.
     */
    public long getTimeLeftInMillis() {
        long end;
        if (hasExtendedTime()) {
            // Each call builds a new ServerDateFormat and parses the string again, so the result
            // reflects any setExtendedEndTime made since the last call.
            end = new ServerDateFormat().parse(extended_end_time).getTime();
        } else if (!TextUtils.isEmpty(time_end)) {
            end = new ServerDateFormat().parse(time_end).getTime();
        } else if (auction != null) {
            end = auction.getEndTime().getTime();
        } else {
            // No extended time, no lot end and no auction: reported as already ended.
            return 0;
        }
        // With end at 10:05:00 and now at 10:04:30 the result is 30000; once end has passed it
        // stays 0.
        return Math.max(0, end - System.currentTimeMillis());
    }

    public TimedAuctionBidEntry getTimedAuctionBid() {
        return timed_auction_bid;
    }

    public void setTimedAuctionBid(TimedAuctionBidEntry timedAuctionBid) {
        timed_auction_bid = timedAuctionBid;
    }

    public int getLiveBidTimedCount() {
        return live_bid_timed_count;
    }

    public void setLiveBidTimedCount(int count) {
        live_bid_timed_count = count;
    }

    public BidEntry getBidEntry() {
        return bid_entry;
    }

    public void setBidEntry(BidEntry bidEntry) {
        bid_entry = bidEntry;
    }

    public void setBidValue(String bidValue) {
        bid_value = bidValue;
    }

    public boolean isWatched() {
        return is_watched;
    }

    public void setItemIsWatched(boolean watched) {
        is_watched = watched;
    }

    public boolean isHighlight() {
        return highlight;
    }

    /**
     * False when no auction is embedded, so such a lot is treated as neither timed nor
     * timed-then-live.
     */
    public boolean isTimedAuction() {
        return auction != null && auction.isTimedAuction();
    }

    public boolean isTimedThenLiveAuction() {
        return auction != null && auction.isTimedThenLiveAuction();
    }

    public String getCurrencyCode() {
        return auction != null ? auction.getCurrencyCode() : null;
    }

    /** A placeholder row (made with the no-arg constructor, no id) rather than a lot from the server. */
    public boolean isFake() {
        return id == null;
    }
}
