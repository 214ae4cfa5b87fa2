/*
 * Carries one 360-degree image set of a lot across screens as a Parcelable, which CREATOR
 * rebuilds.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A 360-degree image set of a lot: its URL and number of frames. */
public class Lot360ImagesRecord implements Parcelable {

    protected String url;
    protected int frame_count;

    /**
     * Reads url before frame_count, as writeToParcel writes them. Swapping either side would read
     * the string and the int at the wrong places and misread any later values in the same parcel.
     */
    protected Lot360ImagesRecord(Parcel in) {
        url = in.readString();
        frame_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(frame_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Lot360ImagesRecord> CREATOR = new Creator<Lot360ImagesRecord>() {
        @Override
        public Lot360ImagesRecord createFromParcel(Parcel in) {
            return new Lot360ImagesRecord(in);
        }

        @Override
        public Lot360ImagesRecord[] newArray(int size) {
            return new Lot360ImagesRecord[size];
        }
    };
}
