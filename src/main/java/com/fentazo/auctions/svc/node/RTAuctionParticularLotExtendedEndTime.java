/*
 * Models a realtime message that carries per-lot updates for an auction. Gson fills auctionLots
 * from the "auction_lots" array, and each element becomes an AuctionLot holding the row id,
 * status, extended end time, timed bid and sold price under the keys named by @SerializedName.
 * @Expose marks these fields for use with a Gson instance that skips fields without it.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RTAuctionParticularLotExtendedEndTime extends RTMessage {

    @SerializedName("auction_lots")
    @Expose
    private List<AuctionLot> auctionLots = null;

    public List<AuctionLot> getAuctionLots() {
        return auctionLots;
    }

    public class AuctionLot {

        @SerializedName("row_id")
        @Expose
        private String rowId;

        @SerializedName("status")
        @Expose
        private String status;

        @SerializedName("extended_end_time")
        @Expose
        private String extendedEndTime;

        @SerializedName("timed_auction_bid")
        @Expose
        private TimedAuctionBidEntry timedAuctionBid;

        @SerializedName("sold_price")
        @Expose
        private String soldPrice;

        public String getRowId() {
            return rowId;
        }

        public String getStatus() {
            return status;
        }

        /**
         * status is the only field with a setter, so callers can overwrite it after parsing.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getExtendedEndTime() {
            return extendedEndTime;
        }

        public TimedAuctionBidEntry getTimedAuctionBid() {
            return timedAuctionBid;
        }

        public String getSoldPrice() {
            return soldPrice;
        }
    }
}
