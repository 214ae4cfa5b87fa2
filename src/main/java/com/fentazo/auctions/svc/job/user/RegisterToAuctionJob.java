package com.fentazo.auctions.svc.job.user;

/**
 * Registers the user to bid in an auction, then reloads the profile that lists the
 * registration (UserProfileRefreshedEvent, or UserProfileRefreshErrorEvent on any failure).
 */
public class RegisterToAuctionJob extends RefreshUserProfileJob {

    private final String mAuctionId;

    public RegisterToAuctionJob(String auctionId) {
        mAuctionId = auctionId;
    }

    @Override
    public void onRun() throws Throwable {
        getApiService().registerToAuction(mAuctionId);
        super.onRun();
    }
}
