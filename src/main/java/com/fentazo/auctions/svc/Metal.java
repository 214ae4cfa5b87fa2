/*
 * A Parcelable holder of a metal name, a price and a currency code, all kept as strings, so it can
 * travel inside Bundles and Intents.
 */
package com.fentazo.auctions.svc;

import android.os.Parcel;
import android.os.Parcelable;

/** A metal spot price shown with an auction. */
public class Metal implements Parcelable {

    protected String metal;
    protected String price;
    protected String currency_code;

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing the order in
     * only one of the two scrambles the fields.
     */
    protected Metal(Parcel in) {
        metal = in.readString();
        price = in.readString();
        currency_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metal);
        dest.writeString(price);
        dest.writeString(currency_code);
    }

    @Override
    public int describeContents() {
        // It holds no file descriptors, so it reports no special content flags.
        return 0;
    }

    public static final Creator<Metal> CREATOR = new Creator<Metal>() {
        @Override
        public Metal createFromParcel(Parcel in) {
            return new Metal(in);
        }

        @Override
        public Metal[] newArray(int size) {
            return new Metal[size];
        }
    };
}
