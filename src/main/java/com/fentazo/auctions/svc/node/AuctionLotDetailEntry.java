/*
 * Holds the full detail record of an auction lot, adding printing, medium, provenance, literature,
 * location, tasting notes, categories and 360-degree images to the summary record it extends. Gson
 * fills the fields from JSON. The record travels between Android components as a Parcelable:
 * writeToParcel writes the parent's fields and then its own in a fixed order, and the Parcel
 * constructor reads them back in that same order, so both must be changed together.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AuctionLotDetailEntry extends AuctionLotSummaryEntry {

    /**
     * The JSON key begins with a digit and can't be a Java field name, so it is mapped onto
     * images_360.
     */
    @SerializedName("360_images")
    protected
    Lot360ImagesRecord[] images_360;
    protected String printer;
    @Override
    public String getCondition() {
        return condition;
    }

    protected String medium;
    protected String signature;
    protected String provenance;
    protected String exhibited;

    protected String literature;
    protected String lot_location;
    protected String tasting_notes;
    protected String changelog;
    protected ArrayList<CategorySummaryEntry> categories;
    protected String nda;

    /**
     * Not supported by the detail record; always throws.
     */
    @Override
    public String getTruncatedDescription() {
        // Code holding a summary-typed reference to a detail instance gets this exception at
        // runtime if it calls this method.
        throw new UnsupportedOperationException("Detail record doesn't hold the truncated description");
    }

    /**
     * Get the lot description
     * @return the description, or an empty string if there is none
     */

    public String getDetails(){

        // A null or empty description yields "", never null.
        StringBuilder builder = new StringBuilder();

        if(!TextUtils.isEmpty(description))
            builder.append(description);

        return builder.toString();
    }
    public Lot360ImagesRecord[] get360ImagesRecords() {
        // An empty array is turned into null, so callers test only for null; a JSON "360_images":
        // [] gives null here.
        return (images_360 == null || images_360.length == 0)?null:images_360;
    }

    public String getPrinter() {
        return printer;
    }

    public String getMedium() {
        return medium;
    }

    public String getSignature() {
        return signature;
    }

    public String getProvenance(){ return provenance;}

    public String getExhibited() {
        return exhibited;
    }

    public String getLiterature() {
        return literature;
    }

    public ArrayList<CategorySummaryEntry> getCategories() {
        return categories;
    }

    @Override
    public String getWatchUrl() {
        return watch_url;
    }
    @Override
    public String getDesignation() {
        return designation;
    }
    public String getLotLocation() {
        return lot_location;
    }
    public String getTastingNotes() {
        return tasting_notes;
    }
    public String getChangelog() {
        return changelog;
    }
    public String getNda() {
        return nda;
    }

    /*
    * @return Null if no youtube videos!
    * */
    @Override
    public List<YoutubeVideoEntry> getYoutubeVideos() {
        return youtube_videos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first because the Parcel constructor calls super(in) before
        // reading this class's fields.
        super.writeToParcel(dest, flags);
        // A null array is written as a marker that createTypedArray reads back as null.
        dest.writeTypedArray(this.images_360, flags);
        dest.writeString(this.printer);
        dest.writeString(this.medium);
        dest.writeString(this.signature);
        dest.writeString(this.provenance);
        dest.writeString(this.exhibited);
        dest.writeString(this.literature);
        dest.writeString(this.lot_location);
        dest.writeString(this.tasting_notes);
        dest.writeString(this.changelog);
        dest.writeTypedList(this.categories);
        dest.writeString(this.nda);
        // youtube_videos is inherited but written here, last, matching its read position in the
        // Parcel constructor.
        dest.writeTypedList(this.youtube_videos);
    }

    /**
     * Leaves every field null until they are set, for example by JSON deserialization.
     */
    public AuctionLotDetailEntry() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding, removing or moving a field on one
     * side only shifts every later read.
     */
    protected AuctionLotDetailEntry(Parcel in) {
        super(in);
        this.images_360 = in.createTypedArray(Lot360ImagesRecord.CREATOR);
        this.printer = in.readString();
        this.medium = in.readString();
        this.signature = in.readString();
        this.provenance = in.readString();
        this.exhibited = in.readString();
        this.literature = in.readString();
        this.lot_location = in.readString();
        this.tasting_notes = in.readString();
        this.changelog = in.readString();
        // A null list written by writeTypedList comes back as null, so categories may stay null.
        this.categories = in.createTypedArrayList(CategorySummaryEntry.CREATOR);
        this.nda = in.readString();
        this.youtube_videos = in.createTypedArrayList(YoutubeVideoEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero: the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparcelling; it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AuctionLotDetailEntry> CREATOR = new Parcelable.Creator<AuctionLotDetailEntry>() {
        @Override
        public AuctionLotDetailEntry createFromParcel(Parcel source) {
            return new AuctionLotDetailEntry(source);
        }

        @Override
        public AuctionLotDetailEntry[] newArray(int size) {
            return new AuctionLotDetailEntry[size];
        }
    };
}
