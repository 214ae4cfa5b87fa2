/*
 * Holds one auction registration as parsed from the user profile.
 * UserController.getAuctionRegistration finds it by auction id.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.annotations.SerializedName;

/** The signed-in user's registration to one auction, with the bids placed there. */
public class RegistrationEntry {

    /**
     * SerializedName maps the server's lower-case strings to these constants, and Gson leaves the
     * field null for any other value.
     */
    public enum PendingRegistrationState {
        @SerializedName("approved") APPROVED,
        @SerializedName("pending") PENDING,
        @SerializedName("declined") DECLINED
    }

    protected String auction_id;
    protected PendingRegistrationState pending_registration_state;
    protected String max_spendable;
    /**
     * Timed-auction bids and live-auction bids are kept in separate arrays. The getters return
     * these arrays themselves, not copies.
     */
    protected BidEntry[] bids;
    protected BidEntry[] live_bids;
    protected EitherOrEntry either_or;

    public String getAuctionId() {
        return auction_id;
    }

    public PendingRegistrationState getPendingRegistrationState() {
        return pending_registration_state;
    }

    /** Null means no spending limit. */
    public String getMaxSpendable() {
        return max_spendable;
    }

    public BidEntry[] getBids() {
        return bids;
    }

    public BidEntry[] getLiveBids() {
        return live_bids;
    }

    public EitherOrEntry getEitherOr() {
        return either_or;
    }
}
