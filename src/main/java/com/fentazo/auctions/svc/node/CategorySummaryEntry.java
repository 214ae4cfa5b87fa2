/*
 * Holds one lot category and carries it between screens inside a Parcel: writeToParcel writes it,
 * and the Parcel constructor reads it back through CREATOR.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A lot category, used by the filters and lot details. */
public class CategorySummaryEntry implements Parcelable {

    protected String id;
    protected String name;
    protected int lot_count;

    /**
     * Reads in the exact order writeToParcel writes: id, name, then lot_count. A new field must go
     * at the same place on both sides.
     */
    protected CategorySummaryEntry(Parcel in) {
        id = in.readString();
        name = in.readString();
        lot_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(lot_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field, which Android looks up by name to rebuild entries.
     */
    public static final Creator<CategorySummaryEntry> CREATOR = new Creator<CategorySummaryEntry>() {
        @Override
        public CategorySummaryEntry createFromParcel(Parcel in) {
            return new CategorySummaryEntry(in);
        }

        @Override
        public CategorySummaryEntry[] newArray(int size) {
            return new CategorySummaryEntry[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
