/*
 * Holds one bid of the signed-in user as plain strings and supplies BidComparator, which sorts
 * bids so that bids of the same group sit together. The only declared constructor reads a Parcel,
 * so it and writeToParcel must list the nine fields in the same order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/** A bid the signed-in user placed on a lot. */
public class BidEntry implements Parcelable {

    protected String id;
    protected String lot_id;
    protected String auction_id;
    protected String amount;
    protected String max_bid;
    protected String percentage_max_bid;
    protected String group_id;
    protected String status;
    protected String created;

    protected BidEntry(Parcel in) {
        id = in.readString();
        lot_id = in.readString();
        auction_id = in.readString();
        amount = in.readString();
        max_bid = in.readString();
        percentage_max_bid = in.readString();
        group_id = in.readString();
        status = in.readString();
        created = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lot_id);
        dest.writeString(auction_id);
        dest.writeString(amount);
        dest.writeString(max_bid);
        dest.writeString(percentage_max_bid);
        dest.writeString(group_id);
        dest.writeString(status);
        dest.writeString(created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BidEntry> CREATOR = new Creator<BidEntry>() {
        @Override
        public BidEntry createFromParcel(Parcel in) {
            return new BidEntry(in);
        }

        @Override
        public BidEntry[] newArray(int size) {
            return new BidEntry[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getLotId() {
        return lot_id;
    }

    public String getAmount() {
        return amount;
    }

    /** The percentage form when the auction uses percentage bidding. */
    public String getMaxBid(boolean percentageBidding) {
        // Picks which stored string is returned; neither is parsed, and either can be null.
        return percentageBidding ? percentage_max_bid : max_bid;
    }

    public String getGroupId() {
        return group_id;
    }

    /** Orders by group id (ungrouped bids last), then by creation time. */
    public static class BidComparator implements Comparator<BidEntry> {
        @Override
        public int compare(BidEntry a, BidEntry b) {
            // Group first: bids in groups "g1" and "g2" sort g1 before g2, and a bid with a group
            // comes before one without.
            int c = compareNullLast(a.group_id, b.group_id);
            // Within a group, or among ungrouped bids, created strings compare lexically, so the
            // order is chronological only as far as the text sorts that way; two nulls compare
            // equal.
            return c != 0 ? c : compareNullLast(a.created, b.created);
        }

        private static int compareNullLast(String x, String y) {
            if (x == null) {
                // Null sorts after any string and two nulls are equal, so swapping the arguments
                // flips the sign of the result.
                return y == null ? 0 : 1;
            }
            return y == null ? -1 : x.compareTo(y);
        }
    }
}
