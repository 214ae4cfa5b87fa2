/*
 * Holds a lot's YouTube video, with its id, title and URL, and passes it between screens as a
 * Parcelable rebuilt through CREATOR.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A YouTube video attached to a lot. */
public class YoutubeVideoEntry implements Parcelable {

    protected String id;
    protected String title;
    protected String url;

    /**
     * Reads three strings in writeToParcel's order. Since all are strings, a mismatched order
     * would not fail but would mix up the id, title and URL.
     */
    protected YoutubeVideoEntry(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<YoutubeVideoEntry> CREATOR = new Creator<YoutubeVideoEntry>() {
        @Override
        public YoutubeVideoEntry createFromParcel(Parcel in) {
            return new YoutubeVideoEntry(in);
        }

        @Override
        public YoutubeVideoEntry[] newArray(int size) {
            return new YoutubeVideoEntry[size];
        }
    };
}
