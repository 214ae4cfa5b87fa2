/*
 * Holds the lot list's view mode, bid filter, sort order and wine filters as mutable fields next
 * to a fixed auction, and carries them between screens as a Parcelable. The private Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them, so a new field
 * has to go at the same position in both. The auction is read only by the status getters at the
 * end, each of which answers false or 0 when it is null.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The lot list filters of the filter screen, for the auction they were made for (may be null).
 * viewMode: 0 list, 1 grid, 2 live. viewType: 0 all, 1 my bids, 2 watched. sortBy: 0-9, 0 = lot number.
 */
public class SearchFilterParameters implements Parcelable {

    /**
     * Fixed at construction; it travels inside the parcel as a nested Parcelable, so
     * AuctionSummaryEntry's own parceling has to round-trip as well.
     */
    private final AuctionSummaryEntry mAuction;
    private int mViewMode;
    private int mViewType;
    private int mSortBy;
    private ArrayList<CategorySummaryEntry> mCategories;
    private String mBottleType;
    private boolean mIncludeMixedLots;
    private boolean mCardboardOnlyLots;
    private boolean mSingleBottleLots;
    private String mMinVintageYear;
    private String mMaxVintageYear;
    private boolean mWinesWithNoVintage;

    public SearchFilterParameters() {
        this((AuctionSummaryEntry) null);
    }

    public SearchFilterParameters(AuctionSummaryEntry auction) {
        mAuction = auction;
    }

    private SearchFilterParameters(Parcel in) {
        mAuction = in.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        mViewMode = in.readInt();
        mViewType = in.readInt();
        mSortBy = in.readInt();
        // A null category list is written by writeTypedList as a negative count and read back here
        // as null, so null and empty stay distinct across the parcel.
        mCategories = in.createTypedArrayList(CategorySummaryEntry.CREATOR);
        mBottleType = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any other byte reads back
        // as false.
        mIncludeMixedLots = in.readByte() == 1;
        mCardboardOnlyLots = in.readByte() == 1;
        mSingleBottleLots = in.readByte() == 1;
        mMinVintageYear = in.readString();
        mMaxVintageYear = in.readString();
        mWinesWithNoVintage = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAuction, flags);
        dest.writeInt(mViewMode);
        dest.writeInt(mViewType);
        dest.writeInt(mSortBy);
        dest.writeTypedList(mCategories);
        dest.writeString(mBottleType);
        dest.writeByte((byte) (mIncludeMixedLots ? 1 : 0));
        dest.writeByte((byte) (mCardboardOnlyLots ? 1 : 0));
        dest.writeByte((byte) (mSingleBottleLots ? 1 : 0));
        dest.writeString(mMinVintageYear);
        dest.writeString(mMaxVintageYear);
        dest.writeByte((byte) (mWinesWithNoVintage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this CREATOR; newArray only sizes the array and leaves
     * its slots null.
     */
    public static final Creator<SearchFilterParameters> CREATOR = new Creator<SearchFilterParameters>() {
        @Override
        public SearchFilterParameters createFromParcel(Parcel in) {
            return new SearchFilterParameters(in);
        }

        @Override
        public SearchFilterParameters[] newArray(int size) {
            return new SearchFilterParameters[size];
        }
    };

    public boolean isViewModeList() {
        return mViewMode == 0;
    }

    public boolean isViewModeGrid() {
        return mViewMode == 1;
    }

    public boolean isViewModeLive() {
        return mViewMode == 2;
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public int getSortBy() {
        return mSortBy;
    }

    public void setSortBy(int sortBy) {
        mSortBy = sortBy;
    }

    public List<CategorySummaryEntry> getCategories() {
        // Returns the internal list itself, so a caller that changes it changes these filters
        // directly.
        return mCategories;
    }

    public void setCategories(List<CategorySummaryEntry> categories) {
        // Stores a copy, so later changes to the caller's list do not leak in; null clears the
        // filter.
        mCategories = categories == null ? null : new ArrayList<>(categories);
    }

    public String getBottleType() {
        return mBottleType;
    }

    public boolean isIncludeMixedLots() {
        return mIncludeMixedLots;
    }

    public boolean isCardboardOnlyLots() {
        return mCardboardOnlyLots;
    }

    public boolean isSingleBottleLots() {
        return mSingleBottleLots;
    }

    public String getMinVintageYear() {
        return mMinVintageYear;
    }

    public void setMinVintageYear(String year) {
        mMinVintageYear = year;
    }

    public String getMaxVintageYear() {
        return mMaxVintageYear;
    }

    public void setMaxVintageYear(String year) {
        mMaxVintageYear = year;
    }

    public boolean isWinesWithNoVintage() {
        return mWinesWithNoVintage;
    }

    public void setWinesWithNoVintage(boolean winesWithNoVintage) {
        mWinesWithNoVintage = winesWithNoVintage;
    }

    /** True when no filter or sort differs from the defaults; the view mode does not count. */
    public boolean hasDefaultValues() {
        // The vintage bounds count as default only when null, so an empty string set through
        // setMinVintageYear or setMaxVintageYear makes this false, while the bottle type counts as
        // default when null or empty.
        return mViewType == 0 && mSortBy == 0 && (mCategories == null || mCategories.isEmpty())
                && TextUtils.isEmpty(mBottleType) && !mIncludeMixedLots && !mCardboardOnlyLots
                && !mSingleBottleLots && mMinVintageYear == null && mMaxVintageYear == null
                && !mWinesWithNoVintage;
    }

    /**
     * Each auction-status getter answers false when no auction was given, as after the no-argument
     * constructor.
     */
    public boolean isTimedAuction() {
        return mAuction != null && mAuction.isTimedAuction();
    }

    public boolean isExtendByAuction() {
        return mAuction != null && mAuction.isExtendByAuction();
    }

    public boolean isAuctionStarted() {
        return mAuction != null && mAuction.isStarted();
    }

    /** 0 without an auction. */
    public long getAuctionTimeLeftInMillis() {
        return mAuction == null ? 0 : mAuction.getTimeLeftInMillis();
    }
}
