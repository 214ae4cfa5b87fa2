/*
 * Carries one lot image, a thumbnail URL and a full-size URL, so lot screens can pass images in a
 * Parcel and rebuild them through CREATOR.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of a lot: thumbnail and full-size URLs. */
public class LotImageRecord implements Parcelable {

    protected String thumbnail_url;
    protected String url;

    /**
     * Both values are strings, so a swapped order would not fail. It would instead exchange the
     * thumbnail and full-size URLs without notice, so keep this order in step with writeToParcel.
     */
    protected LotImageRecord(Parcel in) {
        thumbnail_url = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail_url);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LotImageRecord> CREATOR = new Creator<LotImageRecord>() {
        @Override
        public LotImageRecord createFromParcel(Parcel in) {
            return new LotImageRecord(in);
        }

        @Override
        public LotImageRecord[] newArray(int size) {
            return new LotImageRecord[size];
        }
    };

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public String getUrl() {
        return url;
    }
}
