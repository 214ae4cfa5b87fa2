/*
 * Holds a lot's leading bid, which arrives inside realtime messages such as RTTimedBid and
 * RTAuctionLotEnd. It passes between screens as a Parcelable.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** The leading bid of a timed auction lot. */
public class TimedAuctionBidEntry implements Parcelable {

    protected String id;
    protected String amount;
    protected String percentage_amount;
    protected String customer_id;
    protected int bid_count;
    protected String created;

    /**
     * Reads six values in writeToParcel's order, with bid_count as the only int, in fifth place.
     * Inserting or moving a field on one side only would shift every later read.
     */
    protected TimedAuctionBidEntry(Parcel in) {
        id = in.readString();
        amount = in.readString();
        percentage_amount = in.readString();
        customer_id = in.readString();
        bid_count = in.readInt();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(amount);
        dest.writeString(percentage_amount);
        dest.writeString(customer_id);
        dest.writeInt(bid_count);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimedAuctionBidEntry> CREATOR = new Creator<TimedAuctionBidEntry>() {
        @Override
        public TimedAuctionBidEntry createFromParcel(Parcel in) {
            return new TimedAuctionBidEntry(in);
        }

        @Override
        public TimedAuctionBidEntry[] newArray(int size) {
            return new TimedAuctionBidEntry[size];
        }
    };

    public String getId() {
        return id;
    }

    /** The percentage form when the auction uses percentage bidding. */
    public String getAmount(boolean percentageBidding) {
        // Both forms are stored side by side and chosen on each call: getAmount(false) returns
        // amount and getAmount(true) returns percentage_amount. Either is null when it was never
        // set.
        return percentageBidding ? percentage_amount : amount;
    }

    public String getCustomerId() {
        return customer_id;
    }

    public int getBidCount() {
        return bid_count;
    }
}
