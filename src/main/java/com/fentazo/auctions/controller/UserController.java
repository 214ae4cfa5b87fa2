package com.fentazo.auctions.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.svc.job.user.LoginJob;
import com.fentazo.auctions.svc.job.user.RefreshUserProfileJob;
import com.fentazo.auctions.svc.job.user.RegisterToAuctionJob;
import com.fentazo.auctions.svc.job.user.UpdatePaymentProcessorJob;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.UserProfileEntry;
import com.fentazo.auctions.util.JsonParser;
import com.path.android.jobqueue.JobManager;

/**
 * The signed-in user's profile and registrations, and the stored branding entry.
 */
public class UserController {

    private static final String PREFS_NAME = "user_controller";
    private static final String KEY_BRANDING_ENTRY = "branding_entry";

    private final Context mContext;
    private final JobManager mJobManager;
    // The branding saved by the last BrandingController.init before the current branding request;
    // null on the first, and until updatePaymentProcessorInformation reads it.
    private volatile BrandingResponse mBrandingEntry;
    private volatile UserProfileEntry mUserProfile;

    public UserController(Context context, JobManager jobManager) {
        mContext = context;
        mJobManager = jobManager;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Posts LoginSuccessEvent or LoginErrorEvent. */
    public void login(String username, String password) {
        mJobManager.addJobInBackground(new LoginJob(username, password));
    }

    /** Posts UserProfileRefreshedEvent or UserProfileRefreshErrorEvent. */
    public void refreshUserProfile() {
        mJobManager.addJobInBackground(new RefreshUserProfileJob());
    }

    /** Registers to bid, then refreshes the profile (UserProfileRefreshedEvent / ...ErrorEvent). */
    public void registerToAuction(String auctionId) {
        mJobManager.addJobInBackground(new RegisterToAuctionJob(auctionId));
    }

    public UserProfileEntry getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfileEntry userProfile) {
        mUserProfile = userProfile;
    }

    public RegistrationEntry getAuctionRegistration(String auctionId) {
        UserProfileEntry profile = mUserProfile;
        if (profile == null || profile.getRegistrations() == null) {
            return null;
        }
        for (RegistrationEntry registration : profile.getRegistrations()) {
            if (registration.getAuctionId().equals(auctionId)) {
                return registration;
            }
        }
        return null;
    }

    public boolean isRegisteredToAuction(String auctionId) {
        return getAuctionRegistration(auctionId) != null;
    }

    /**
     * Fetches the payment processor tokens in a job; with downloadBranding the job then downloads
     * the branding and posts BrandingDownloadSuccessEvent or BrandingDownloadErrorEvent.
     */
    public void updatePaymentProcessorInformation(Activity activity, boolean downloadBranding) {
        // Each start compares the answer with what the previous init stored, also within one process.
        String json = getPreferences().getString(KEY_BRANDING_ENTRY, null);
        mBrandingEntry = json != null ? JsonParser.getInstance().fromJson(json, BrandingResponse.class) : null;
        mJobManager.addJobInBackground(new UpdatePaymentProcessorJob(downloadBranding));
    }

    public BrandingResponse getBrandingEntry() {
        return mBrandingEntry;
    }

    /** Stores the branding for the next start (called by BrandingController.init). */
    public void saveBrandingEntry(BrandingResponse response) {
        getPreferences().edit().putString(KEY_BRANDING_ENTRY, JsonParser.getInstance().toJson(response)).apply();
    }

    public static class LoginSuccessEvent {
    }

    public static class LoginErrorEvent {
        private final Throwable mError;

        public LoginErrorEvent(Throwable error) {
            mError = error;
        }

        public Throwable getError() {
            return mError;
        }
    }
}
